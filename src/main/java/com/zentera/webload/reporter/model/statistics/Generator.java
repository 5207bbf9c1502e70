package com.zentera.webload.reporter.model.statistics;

import com.zentera.webload.reporter.enums.MeasurementGroupEnum;
import com.zentera.webload.reporter.model.interfaces.IStatistic;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Top level below the StatisticDefinition: one agenda (or "Total") of a session. Its children are
 * the MeasurementGroups that hold its measurements, kept in MeasurementGroupEnum order.
 */
public class Generator implements IStatistic {
	private final String name;
	private final StatisticDefinition statisticDefinition;
	private ArrayList<IStatistic> measurementGroups = new ArrayList<IStatistic>();
	/**
	 * Maps each kind to its group. measurementGroups holds the same groups, sorted by enum
	 * ordinal.
	 */
	private EnumMap<MeasurementGroupEnum, MeasurementGroup> groupsByEnum = new EnumMap<MeasurementGroupEnum, MeasurementGroup>(MeasurementGroupEnum.class);

	/**
	 * A detached generator, used where only the name matters (agenda lists, equality checks).
	 */
	public Generator(String name) {
		this(name, null);
	}

	public Generator(String name, StatisticDefinition parent) {
		this.name = name;
		this.statisticDefinition = parent;
	}

	@Override
	public ArrayList<IStatistic> getChildren() {
		return measurementGroups;
	}

	@Override
	public IStatistic getParent() {
		return statisticDefinition;
	}

	@Override
	public boolean hasChildren() {
		return !measurementGroups.isEmpty();
	}

	/**
	 * Adds the measurement to the group its name and type belong to, creating the group on first
	 * use.
	 */
	public void addMeasurement(int measurementid, String measurementName, String measurementType, int id) {
		MeasurementGroupEnum groupEnum = resolveGroup(measurementName, measurementType);
		MeasurementGroup group = groupsByEnum.get(groupEnum);
		if (group == null) {
			// The insert position is the number of existing groups with a lower ordinal. For
			// example, with groups at ordinals 0 and 3, a new group of ordinal 2 goes to index 1,
			// which keeps the list in enum order.
			int index = 0;
			for (MeasurementGroupEnum existing : groupsByEnum.keySet()) {
				if (existing.ordinal() < groupEnum.ordinal())
					index++;
			}
			group = new MeasurementGroup(this, groupEnum);
			groupsByEnum.put(groupEnum, group);
			measurementGroups.add(index, group);
		}
		group.addMeasurement(measurementid, measurementName, measurementType, id);
	}

	/**
	 * Status, transaction and rate types go to their own groups; the built-in WebLOAD statistics,
	 * load size and server monitors are Performance; anything else is User defined.
	 */
	private static MeasurementGroupEnum resolveGroup(String measurementName, String measurementType) {
		// The order of these checks matters. A name in the provider's measurement list goes to
		// Performance before the rate types are tried, so it never lands in TPS.
		if ("HTTPResponseStatusCounter".equals(measurementType))
			return MeasurementGroupEnum.HTTP_STATUSES;
		if ("TransactionTimer".equals(measurementType))
			return MeasurementGroupEnum.TRANSACTION_RESPONSE_TIMES;
		if ("TransactionCounter".equals(measurementType) || "TransactionReasonCounter".equals(measurementType))
			return MeasurementGroupEnum.TRANSACTION_COUNTERS;
		// The provider's list is consulted on every add that reaches this check.
		if ("LoadSize".equals(measurementType) || "NTPerformance".equals(measurementType)
				|| ServiceLocator.getDatabaseServiceProvider().getMeasurements().contains(measurementName))
			return MeasurementGroupEnum.PERFORMANCE;
		if ("CounterPerSec".equals(measurementType) || "AccumulatorPerSec".equals(measurementType))
			return MeasurementGroupEnum.TPS;
		return MeasurementGroupEnum.USER_DEFINED;
	}

	/**
	 * Looks through every group; returns the first measurement with that name, or null.
	 */
	public IStatistic getMeasurementByName(String measurementName) {
		for (IStatistic group : measurementGroups) {
			// The cast holds because addMeasurement only ever adds MeasurementGroups.
			IStatistic measurement = ((MeasurementGroup) group).getMeasurementByName(measurementName);
			if (measurement != null)
				return measurement;
		}
		return null;
	}

	/**
	 * groupName is a regular expression matched against the whole display name of each group;
	 * null means every group and returns the live internal list.
	 */
	public ArrayList<IStatistic> findMeasurementGroups(String groupName) {
		if (groupName == null)
			return measurementGroups;
		ArrayList<IStatistic> found = new ArrayList<IStatistic>();
		for (IStatistic group : measurementGroups) {
			// matches needs the whole display name to fit. For example "HTTP.*" matches any name
			// starting with HTTP, while "HTTP" alone matches only that exact name. An invalid
			// pattern throws PatternSyntaxException.
			if (group.toString().matches(groupName))
				found.add(group);
		}
		return found;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Identity is the name only, so a new Generator("Total") equals the one in any tree.
	 */
	@Override
	public int hashCode() {
		// The parent is ignored, so same-named generators from different definitions are equal.
		return (name == null) ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Generator other = (Generator) obj;
		return (name == null) ? other.name == null : name.equals(other.name);
	}
}
