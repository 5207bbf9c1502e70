package com.zentera.webload.reporter.model.statistics;

import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.interfaces.IStatistic;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.util.ArrayList;

/**
 * One measurement (a sessionstatdef row) in a MeasurementGroup. Its children are the current slice
 * and the test summary statistic groups.
 */
public class Measurement implements IStatistic {
	private MeasurementGroup measurementGroup;
	/** -1 while its data is not imported yet. */
	private int measurementid;
	private String measurementName;
	private String measurementType;
	/** The sessionstatdef id, which sessionstatdata rows refer to. */
	private int id;
	/**
	 * The main constructor fills this with the current group and then the summary group, in that
	 * order; the severity constructor leaves it empty.
	 */
	private ArrayList<IStatistic> statisitcGroups = new ArrayList<IStatistic>(2);
	private StatisitcGroup currentGroup;
	private StatisitcGroup summaryGroup;

	/**
	 * The statistic that is the default for the measurement type is marked as default.
	 */
	public Measurement(MeasurementGroup measurementGroup, int measurementid, String measurementName, String measurementType, int id) {
		this.measurementGroup = measurementGroup;
		this.measurementid = measurementid;
		this.measurementName = measurementName;
		this.measurementType = measurementType;
		this.id = id;
		currentGroup = new StatisitcGroup(this, StatisticsEnum.ScopeEnum.CURRENT);
		summaryGroup = new StatisitcGroup(this, StatisticsEnum.ScopeEnum.SUMMARY);
		statisitcGroups.add(currentGroup);
		statisitcGroups.add(summaryGroup);
		// The lookup goes through the groups, so they must exist before it runs.
		StatisticsType defaultType = getDefaultStatType();
		if (defaultType != null)
			defaultType.setDefault(true);
	}

	/**
	 * Stand-in for a session's log files: outside any tree, not imported yet, and its id carries
	 * the log severity already imported, which the importer receives in place of the ids.
	 */
	public Measurement(Integer minSeverity) {
		this.measurementid = -1;
		// For example, new Measurement(2) gives getId() 2 and getMeasurementId() -1.
		this.id = minSeverity;
	}

	@Override
	public ArrayList<IStatistic> getChildren() {
		return statisitcGroups;
	}

	@Override
	public IStatistic getParent() {
		return measurementGroup;
	}

	@Override
	public boolean hasChildren() {
		return !statisitcGroups.isEmpty();
	}

	public int getId() {
		return id;
	}

	public int getMeasurementId() {
		return measurementid;
	}

	public void setMeasurementid(int measurementid) {
		this.measurementid = measurementid;
	}

	public String getMeasurementName() {
		return measurementName;
	}

	public String getMeasurementType() {
		return measurementType;
	}

	public StatisitcGroup getSummaryGroup() {
		return summaryGroup;
	}

	/**
	 * Looks in the group of the statistic's scope; null for hidden statistics or a measurement
	 * outside the tree.
	 */
	public StatisticsType getStatisticsType(StatisticsEnum statistics) {
		if (statistics == null)
			return null;
		// The groups are null only for the severity constructor, which always gets null here.
		if (statistics.getScope() == StatisticsEnum.ScopeEnum.CURRENT && currentGroup != null)
			return currentGroup.getStatisticsType(statistics);
		if (statistics.getScope() == StatisticsEnum.ScopeEnum.SUMMARY && summaryGroup != null)
			return summaryGroup.getStatisticsType(statistics);
		return null;
	}

	/**
	 * The statistic DatabaseServiceProvider names for this type; null for an unknown type.
	 */
	public StatisticsType getDefaultStatType() {
		return getStatisticsType(ServiceLocator.getDatabaseServiceProvider().getMeasurementDefault(measurementType));
	}

	@Override
	public String toString() {
		return measurementName;
	}

	/**
	 * Identity is the parent group (generator and group kind) and the name, so equal
	 * measurements of two loads of the same session match.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// measurementid and id are left out, so an imported measurement and one not yet imported
		// are equal when group and name match.
		result = prime * result + ((measurementGroup == null) ? 0 : measurementGroup.hashCode());
		result = prime * result + ((measurementName == null) ? 0 : measurementName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Measurement other = (Measurement) obj;
		if (measurementGroup == null) {
			if (other.measurementGroup != null)
				return false;
		} else if (!measurementGroup.equals(other.measurementGroup))
			return false;
		if (measurementName == null)
			return other.measurementName == null;
		return measurementName.equals(other.measurementName);
	}
}
