/*
 * Accumulates the summary statistics of one calculated series for one group. The expression engine
 * passes each finite result to addValue, and calcSummeryValues later copies max, min, average and
 * sample standard deviation into a DataSourceSeries. Equality rests on the template and group
 * alone, so the mapping, the series index and the running totals play no part in equals or
 * hashCode.
 */
package com.zentera.webload.reporter.model.measurement;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;

import java.util.Map;

public class CalculatedMeasurement {

	private final TemplateCalculated templateCalculated;
	private final String group;
	private final Map<String, Integer> mapping;
	
	/**
	 * Index in the data source's series where each evaluated value is stored; CalculatedResults
	 * sets it to the index that dataSource.addSeries returns for the new output series.
	 */
	private int seriesIndex;
	
	//Summery values for the series of points
	private double sum;
	private double max;
	/**
	 * Starts at Double.MAX_VALUE to mark that no point has been added yet; calcSummeryValues turns
	 * it into 0 in that case.
	 */
	private double min = Double.MAX_VALUE;
	private double stdS;
	private double stdM;
	private int numOfPoints;
	
	public CalculatedMeasurement(TemplateCalculated templateCalculated, String group, Map<String, Integer> mapping, int seriesIndex) {
		this.templateCalculated = templateCalculated;
		this.group = group;
		this.mapping = mapping;
		this.seriesIndex = seriesIndex;
	}
	
	public TemplateCalculated getTemplateCalculated() {
		return templateCalculated;
	}
	
	public Map<String, Integer> getMapping() {
		return mapping;
	}
	
	public String getGroup() {
		return group;
	}

	public int getSeriesIndex() {
		return seriesIndex;
	}

	public void addValue(Double value) {
		numOfPoints++;
		sum += value;
		if (value > max) {
			max = value;
		}
		if (value < min) {
			min = value;
		}
		
		// Running mean and sum of squared deviations, updated one point at a time. For values 2
		// then 4, stdM goes 2 then 3 and stdS goes 0 then (4-2)*(4-3) = 2, so the deviation is
		// sqrt(2/1) ≈ 1.414.
		double tmpM = stdM;
		stdM += (value - tmpM)/numOfPoints;
		stdS += (value - tmpM)*(value - stdM);
	}
	
	public void calcSummeryValues(DataSourceSeries series) {
		series.setMax(max);
		
		if (min == Double.MAX_VALUE) {
			min = 0;
		}
		series.setMin(min);
		
		double average = 0d;
		if (numOfPoints > 0) {
			average = sum/numOfPoints;
		}
		
		series.setAverage(average);
		
		double std = 0d;
		// The sample deviation divides by n - 1, so it needs at least two points; with fewer it is
		// reported as 0.
		if (numOfPoints > 1) {
			std = Math.sqrt(stdS/(numOfPoints - 1));
		}
		
		series.setStdAverage(std);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(templateCalculated.toString());
		if (group != null) {
			sb.append(", ");
			sb.append(group);
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((group == null) ? 0 : group.hashCode());
		result = prime
				* result
				+ ((templateCalculated == null) ? 0 : templateCalculated.hashCode());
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
		CalculatedMeasurement other = (CalculatedMeasurement) obj;
		if (group == null) {
			if (other.group != null)
				return false;
		} else if (!group.equals(other.group))
			return false;
		if (templateCalculated == null) {
			if (other.templateCalculated != null)
				return false;
		} else if (!templateCalculated.equals(other.templateCalculated))
			return false;
		return true;
	}
}
