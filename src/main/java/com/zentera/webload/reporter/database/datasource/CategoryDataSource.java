/*
 * Collects a chart's values into a table of named series by named categories, filled from an
 * IDataSource by createCategoryDataSource or directly by addDataItem. Each new series or category
 * name gets the next index in the order it is first seen. The sorted maps only turn names into
 * those indices, so readers look up a name's index and then call getDataItemByIndex. The axis list
 * runs parallel to the series indices. With "Average" or "Sum" aggregation, values landing in the
 * same cell are merged. Call reset before refilling.
 */
package com.zentera.webload.reporter.database.datasource;

import com.zentera.webload.reporter.model.statistics.MeasurementElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryDataSource  {
	/**
	 * Maps each series name to its row in seriesArray. TreeMap iteration is alphabetical, not
	 * index order.
	 */
	private SortedMap<String, Integer> seriesMap = new TreeMap<String, Integer>();
	private int lastSeries;
	/**
	 * One row per series, indexed by category index. Rows are padded with nulls to reach a
	 * category, so rows can differ in length and hold null cells.
	 */
	private List<List<Double>> seriesArray = new ArrayList<List<Double>>();

	/**
	 * Maps each category name to its column index, counted by lastCategory.
	 */
	private SortedMap<String, Integer> categoryMap = new TreeMap<String, Integer>();
	private int lastCategory;

	/**
	 * Axis name for each series, by series index; only the axis given with a series' first item is
	 * kept.
	 */
	private List<String> axisList = new ArrayList<String>();

	// Number of values merged into each averaged cell, keyed by "seriesIdx:categoryIdx".
	private Map<String, Integer> averageCountMap = new HashMap<String, Integer>();

	public CategoryDataSource() {

	}

	/**
	 * Clears every structure and both counters so the next fill numbers series and categories from
	 * 0 again.
	 */
	public void reset() {
		categoryMap.clear();
		seriesMap.clear();
		seriesArray.clear();
		axisList.clear();
		averageCountMap.clear();
		lastSeries = lastCategory = 0;
	}

	/**
	 * Turns the value stored at x 0.0 of each checked, visible series into one cell. The axis mode
	 * and regression flag decide which text becomes the series name and which the category name.
	 * Unchecked or hidden series are skipped. An unknown axis in regression mode throws
	 * IllegalArgumentException.
	 */
	public void createCategoryDataSource(IDataSource dataSource, boolean isRegression, String sessionAggregation) {
		boolean orderChanged = dataSource.getSeriesList().isOrderChanged();
		String series, category, axis;
		for (int i = 0; i < dataSource.getNumberOfSeries(); i++) {
			DataSourceSeries dataSourceSeries = dataSource.getSeries(i);

			if (!dataSourceSeries.getMeasurement().isCheck() || dataSourceSeries.getMeasurement().isHidden())
				continue;
			
			MeasurementElement measurement = dataSourceSeries.getMeasurement();
			String measurementName = measurement.getMeasurementName();
			String matchName = measurement.getMatchName();
			axis = measurement.getAxisName();
			String agendaPrefix;
			// An agenda named "Total" adds no prefix, so its names stay bare.
			if(measurement.getAgendaName().equals("Total"))
				agendaPrefix = "";
			else
				agendaPrefix = measurement.getAgendaName() + ", ";
			String sessionName;
			if (!isRegression) {
				String aggregation = null, measurementValue = null;
				// Uses the first parser that matches the group and series name. If none matches,
				// the names come from the measurement instead.
				for (int j = 0; j < MeasurementParser.matcherArray.length; ++j) {
					MeasurementParser next = MeasurementParser.matcherArray[j];
					if (next.matches(measurement.getGroupName(), dataSourceSeries.getMeasurementName())) {
						aggregation = agendaPrefix + next.getMeasurementType();
						measurementValue = next.getMeasurementValue();
						break;
					}
				}
				if (dataSource.getAxis().equals(MeasurementElement.GROUP_BY_SERIES)) {
					if (aggregation != null && measurementValue != null) {
						series = aggregation;
						category = measurementValue;
					} else {
						// Unparsed measurements in series grouping carry no axis name.
						axis = "";
						series = dataSourceSeries.getMeasurement().getAgendaName();
						category = measurementName;
					}
				} else {
					if (aggregation != null && measurementValue != null) {
						series = measurementValue;
						category = aggregation;
					} else {
						series = measurementName;
						category = dataSourceSeries.getMeasurement().getAgendaName();
					}
				}
			} else { // regression
				// In regression, the aggregation label replaces the agenda prefix. Any other value
				// keeps the agenda prefix.
				if ("Average".equals(sessionAggregation)) {
					agendaPrefix = "Average, ";
				} else if ("Sum".equals(sessionAggregation)) {
					agendaPrefix = "Sum, ";
				}
				sessionName = dataSourceSeries.getSesionName();
				if(dataSource.getAxis().equals(MeasurementElement.SESSION_OVER_MEASUREMENT)) {
					series = sessionName;
					category = agendaPrefix + measurementName;
				} else if(dataSource.getAxis().equals(MeasurementElement.MEASUREMENT_OVER_SESSION) || dataSource.getAxis().equals(MeasurementElement.MEASUREMENT_OVER_SESSION_DESCENDING)) {
					series = measurementName;
					category = agendaPrefix + sessionName;
				} else if(dataSource.getAxis().equals(MeasurementElement.NAME_OVER_SESSION)) {
					series = agendaPrefix;
					if (matchName != null)
						series += matchName;
					category = sessionName;
				} else if(dataSource.getAxis().equals(MeasurementElement.SESSION_OVER_NAME)) {
					series = sessionName;
					category = agendaPrefix;
					if (matchName != null)
						category += matchName;
				} else {
					throw new IllegalArgumentException("Unexpected axis type:" + dataSource.getAxis());
				}
			}
			int index = i;
			// Data columns are laid out in creation order, so after a reorder a series' values are
			// read by its original index.
			if(orderChanged)
				index = dataSource.getSeries(i).getOriginalIndex();
			Double value = dataSource.get(index, 0.0);
			if(value != null)
				addDataItem(series, category, axis, value, sessionAggregation);
		}
	}

	/**
	 * Finds or creates the series row and category index, pads the row with nulls up to that
	 * column, then writes the value. Without aggregation a later value overwrites the cell. With
	 * "Sum" it is added to the cell. With "Average" it becomes a running mean.
	 */
	public void addDataItem(String series, String category, String axis, double value, String sessionAggregation) {
		if (!seriesMap.containsKey(series)) {
			seriesMap.put(series, lastSeries);
			axisList.add(axis);
			seriesArray.add(lastSeries, new ArrayList<Double>());
			lastSeries++;
		}
		int seriesIdx = seriesMap.get(series);
		if (!categoryMap.containsKey(category)) {
			categoryMap.put(category, lastCategory);
			lastCategory++;
		}
		int categoryIdx = categoryMap.get(category);

		List<Double> l = seriesArray.get(seriesIdx);
		while (l.size() <= categoryIdx) {
			l.add(null);
		}
		
		if("Average".equals(sessionAggregation)) {
			Double currentVal = l.get(categoryIdx);
			if(currentVal != null) {
				String countKey = seriesIdx + ":" + categoryIdx;
				Integer count = averageCountMap.get(countKey);
				// The first write to a cell records no count, so a missing count means one value.
				// Example: cell 10, add 20 gives (10*1+20)/2 = 15 with count 2; then 30 gives
				// (15*2+30)/3 = 20 with count 3.
				int n = (count == null) ? 1 : count;
				value = (currentVal * n + value)/(n + 1);
				averageCountMap.put(countKey, n + 1);
			}
		} else if("Sum".equals(sessionAggregation)) {
			Double currentVal = l.get(categoryIdx);
			if(currentVal != null)
				value += currentVal;
		}
		
		l.set(categoryIdx, value);
	}

	public int getNumberOfSeries() {
		return lastSeries;
	}

	public int getCategoryCount() {
		return lastCategory;
	}

	public Map<String, Integer> getSeriesMap() {
		return seriesMap;
	}

	public Map<String, Integer> getCategoryMap() {
		return categoryMap;
	}

	public List<String> getAxisList() {
		return axisList;
	}

	/**
	 * True for any cell inside the padded row, even when the cell holds null.
	 */
	public boolean hasDataItemByIndex(int seriesIdx, int categoryIdx) {
		if ((seriesIdx < seriesArray.size()) && (categoryIdx < seriesArray.get(seriesIdx).size()))
			return true;
		else
			return false;
	}

	/**
	 * Returns null both for cells outside the row and for null padding cells.
	 */
	public Double getDataItemByIndex(int seriesIdx, int categoryIdx) {
		if (hasDataItemByIndex(seriesIdx, categoryIdx))
			return seriesArray.get(seriesIdx).get(categoryIdx);
		else
			return null;
	}

	/**
	 * Shows the status pattern split: group 0 is the whole name, group 1 the "HTTP Response
	 * Status" text and group 2 the rest, here "200".
	 */
	public static void main(String[] args) {
		String group = "HTTP Response Statuses";
		String name = "HTTP Response Status 200";
		if (group.equals("HTTP Response Statuses")) {
			Pattern p = Pattern.compile("(HTTP Response Status) (.*)");
			Matcher matcher = p.matcher(name);
			
			if (matcher.matches()) {
				System.out.println(matcher.group());
				System.out.println(matcher.groupCount());
				System.out.println(matcher.group(0));
				System.out.println(matcher.group(1));
				System.out.println(matcher.group(2));
			}
			
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> e : seriesMap.entrySet()) {
			sb.append(e.getKey() + "=>" + e.getValue() + ", ");
		}
		sb.append("\n");
		for (Map.Entry<String, Integer> e : categoryMap.entrySet()) {
			sb.append(e.getKey() + "=>" + e.getValue() + ", ");
		}
		sb.append("\n");
		for (List<Double> l : seriesArray) {
			for (Double d : l) {
				sb.append(d + ",");
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
