/*
 * Builds, for one Measurement and one scope, the StatisticsType children for each StatisticsEnum
 * constant whose scope equals that scope, in enum declaration order. It forms the tree level
 * between a measurement and its statistics types. getStatisticsType finds a child by its enum.
 * Equality and hashing use only the scope and the owning measurement.
 */
package com.zentera.webload.reporter.model.statistics;

import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.interfaces.IStatistic;

import java.util.ArrayList;

public class StatisitcGroup implements IStatistic {
	private ArrayList<IStatistic> statisitcTypes=new ArrayList<IStatistic>();
	private Measurement measurement;
	private StatisticsEnum.ScopeEnum groupName;

	public StatisitcGroup(Measurement measurement, StatisticsEnum.ScopeEnum scopeEnum) {	
		this.groupName=scopeEnum;
		this.measurement=measurement;
		// Replaces the list from the field initializer with one sized for all constants, though
		// only those of the matching scope are added; scopeEnum must be non-null or the equals
		// call throws NullPointerException.
		statisitcTypes= new ArrayList<IStatistic>(StatisticsEnum.values().length);
		for (int i=0;i<StatisticsEnum.values().length;i++){
			if (groupName.equals(StatisticsEnum.values()[i].getScope())){
				StatisticsType statisticsType = new StatisticsType(this, StatisticsEnum.values()[i]);
				statisitcTypes.add(statisticsType);
			}
		}
	}

	public StatisticsEnum.ScopeEnum getGroupName() {
		return groupName;
	}
	
	@Override
	public ArrayList<IStatistic> getChildren() {
		return statisitcTypes;
	}

	@Override
	public IStatistic getParent() {
		return measurement;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public String toString() {
		// SUMMARY displays as "Test Summary"; every other scope displays as "Current slice".
		if (groupName.equals(StatisticsEnum.ScopeEnum.SUMMARY))
			return "Test Summary";
		return "Current slice";
	}

	/**
	 * Linear scan returning the first child with the given enum, or null when that enum belongs to
	 * another scope.
	 */
	public StatisticsType getStatisticsType(StatisticsEnum statistics) {
		for (IStatistic iStatistic : statisitcTypes) {
			if (((StatisticsType)iStatistic).getStatisticsEnum().equals(statistics))
				return (StatisticsType) iStatistic;
		}
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((groupName == null) ? 0 : groupName.hashCode());
		result = prime * result
				+ ((measurement == null) ? 0 : measurement.hashCode());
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
		StatisitcGroup other = (StatisitcGroup) obj;
		if (groupName == null) {
			if (other.groupName != null)
				return false;
		} else if (!groupName.equals(other.groupName))
			return false;
		if (measurement == null) {
			if (other.measurement != null)
				return false;
		} else if (!measurement.equals(other.measurement))
			return false;
		return true;
	}

	
}
