/*
 * Groups the Measurement children of one Generator under a category given by a
 * MeasurementGroupEnum, forming the IStatistic tree level between the generator and its
 * measurements. addMeasurement builds each Measurement with this group as its parent and appends
 * it. getMeasurementByName finds a child again by its display name. Equality depends on the
 * generator and category only, not on the children.
 */
package com.zentera.webload.reporter.model.statistics;

import com.zentera.webload.reporter.enums.MeasurementGroupEnum;
import com.zentera.webload.reporter.model.interfaces.IStatistic;

import java.util.ArrayList;

public class MeasurementGroup implements IStatistic{
	private final Generator generator;
	private final MeasurementGroupEnum groupEnum;
	/**
	 * Returned directly by getChildren, so callers that add to that list change this group's
	 * contents.
	 */
	private ArrayList<IStatistic> measurements;
	
	public MeasurementGroup(Generator generator,MeasurementGroupEnum groupEnum) {
		this.generator=generator;
		this.groupEnum=groupEnum;
		measurements=new ArrayList<IStatistic>();
	}
	@Override
	public ArrayList<IStatistic> getChildren() {
		return measurements;
	}

	@Override
	public IStatistic getParent() {	
		return generator;
	}

	@Override
	public boolean hasChildren() {
		// Reports true even while the list is empty.
		return true;
	}

	/**
	 * Linear scan returning the first child whose toString equals the name, or null; every child
	 * is cast to Measurement, so a non-Measurement added through getChildren raises
	 * ClassCastException.
	 */
	public IStatistic getMeasurementByName(String measurementName) {
		for (IStatistic iStatistic : measurements) {
			if (((Measurement)iStatistic).toString().equals(measurementName))
				return iStatistic;
		}
		return null;
	}

	public void addMeasurement(int measurementid,String measurementName, String measurementType,int id) {
		Measurement measurement = new Measurement(this, measurementid, measurementName, measurementType,id);
		measurements.add(measurement);
	}

	@Override
	public String toString() {
		return groupEnum.getDisplayName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((generator == null) ? 0 : generator.hashCode());
		result = prime * result
				+ ((groupEnum == null) ? 0 : groupEnum.hashCode());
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
		MeasurementGroup other = (MeasurementGroup) obj;
		if (generator == null) {
			if (other.generator != null)
				return false;
		} else if (!generator.equals(other.generator))
			return false;
		if (groupEnum == null) {
			if (other.groupEnum != null)
				return false;
		} else if (!groupEnum.equals(other.groupEnum))
			return false;
		return true;
	}
	
	
	
}
