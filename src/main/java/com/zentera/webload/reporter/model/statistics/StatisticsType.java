/*
 * Represents a leaf in the statistics tree: one StatisticsEnum under one StatisitcGroup. The
 * isDefault flag only changes the display text, and identity depends on the group and the enum
 * alone.
 */
package com.zentera.webload.reporter.model.statistics;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.interfaces.IStatistic;

import java.util.ArrayList;

public class StatisticsType implements IStatistic
{
	private StatisitcGroup statisitcGroup;
	private StatisticsEnum statisticsEnum;
	/**
	 * Not part of equals or hashCode, so a default and a non-default instance with the same group
	 * and enum count as equal.
	 */
	private boolean isDefault;

	public StatisticsType(StatisitcGroup statisitcGroup, StatisticsEnum statisticsEnum) {
		super();
		this.statisitcGroup = statisitcGroup;
		this.statisticsEnum = statisticsEnum;
	}
	
	/**
	 * Returns null, not an empty list, so callers should check hasChildren() before they iterate.
	 */
	@Override
	public ArrayList<IStatistic> getChildren() {
		return null;
	}

	@Override
	public IStatistic getParent() {
		return statisitcGroup;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}
	
	@Override
	public String toString() {
		String displayName = statisticsEnum.getDisplayName();
		
		if (isDefault) {
			// The default marker is added to the enum's display name each time, so the stored enum
			// name is never changed.
			displayName += Messages.StatisticsType_0;
		}
		return displayName;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public StatisticsEnum getStatisticsEnum() {
		return statisticsEnum;
	}

	/**
	 * Uses the same two fields as equals; if either method gains a field, the other must gain it
	 * too, or hash-based collections break.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((statisitcGroup == null) ? 0 : statisitcGroup.hashCode());
		result = prime * result + ((statisticsEnum == null) ? 0 : statisticsEnum.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StatisticsType other = (StatisticsType) obj;
		if (statisitcGroup == null) {
			if (other.statisitcGroup != null)
				return false;
		} else if (!statisitcGroup.equals(other.statisitcGroup))
			return false;
		if (statisticsEnum == null) {
			if (other.statisticsEnum != null)
				return false;
		} else if (!statisticsEnum.equals(other.statisticsEnum))
			return false;
		return true;
	}
}
