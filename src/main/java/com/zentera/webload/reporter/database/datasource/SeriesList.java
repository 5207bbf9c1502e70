/*
 * Holds DataSourceSeries objects in insertion order and serves them to JasperReports as a
 * rewindable data source. next() walks the list and skips any series whose measurement is
 * unchecked or hidden. getFieldValue() then reads the current series through columnNamesMap, which
 * must be set first. When next() reaches the end it calls moveFirst() itself, so a later pass
 * starts over without an explicit rewind. splitSeriesArray, with attributeToSplit and
 * findDuplicateVarName, separately groups series whose measurements share a match name by the
 * first attribute that tells them apart.
 */
package com.zentera.webload.reporter.database.datasource;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.model.statistics.MeasurementElement.Attributes;
import com.zentera.webload.reporter.validation.ValidationEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

/**
 * The Class SeriesList.
 */
public class SeriesList implements JRRewindableDataSource, Iterable<DataSourceSeries> {

	/**
	 * Report field name answered with the series color image, but only when the name has no entry
	 * in columnNamesMap.
	 */
	private static final String COLOR_IMAGE = "color_image";
	private ArrayList<DataSourceSeries> seriesArray = new ArrayList<DataSourceSeries>();
	/**
	 * Index of the next series next() will inspect, not of currentSeries; after a successful
	 * next() it is one past the current series.
	 */
	private int currentIdx;

	/**
	 * Null after moveFirst() until next() returns true, and getFieldValue dereferences it, so
	 * fields are only readable after next() has returned true.
	 */
	private DataSourceSeries currentSeries;
	private boolean orderChanged;

	/**
	 * Counts calls to addHiddenMeasurement; toArray reads it only to decide whether to filter, so
	 * at zero it returns every series without checking isHidden.
	 */
	private int hiddenMeasurementNum;

	/**
	 * Maps report field names to Messages column labels; null until setColumnNamesMap is called,
	 * and getFieldValue needs it.
	 */
	private Map<String, String> columnNamesMap;

	/**
	 * Gets the series.
	 * 
	 * @param seriesIdx
	 *            the series idx
	 * @return the dataSourceSeries
	 */
	public DataSourceSeries get(final int seriesIdx) {
		// Negative indexes pass this check and reach ArrayList.get, which throws its own
		// IndexOutOfBoundsException.
		if (seriesIdx >= this.seriesArray.size()) {
			throw new IndexOutOfBoundsException("Series list only has "
					+ this.seriesArray.size() + " elements, cannot get series "
					+ seriesIdx);
		}
		return this.seriesArray.get(seriesIdx);
	}

	/**
	 * Adds the series.
	 * 
	 * @param dataSourceSeries
	 *            the data source series
	 */
	public void add(final DataSourceSeries dataSourceSeries) {
		this.seriesArray.add(dataSourceSeries);
	}

	/**
	 * Gets the series array.
	 * 
	 * @return the series array
	 */
	public List<DataSourceSeries> getSeriesArray() {
		// Returns the backing list itself, so changes made through it change what next() and
		// toArray see.
		return this.seriesArray;
	}

	/**
	 * Gets the column names map.
	 * 
	 * @return the column names map
	 */
	public Map<String, String> getColumnNamesMap() {
		return columnNamesMap;
	}

	/**
	 * Sets the column names map.
	 * 
	 * @param columnNames
	 *            the columnNames to set
	 */
	public void setColumnNamesMap(final Map<String, String> columnNames) {
		this.columnNamesMap = columnNames;
	}

	/**
	 * Checks if is order changed.
	 * 
	 * @return the orderChanged
	 */
	public boolean isOrderChanged() {
		return orderChanged;
	}

	/**
	 * Sets the order changed.
	 * 
	 * @param orderChanged
	 *            the orderChanged to set
	 */
	public void setOrderChanged(final boolean orderChanged) {
		this.orderChanged = orderChanged;
	}

	/**
	 * Adds the hidden measurement.
	 */
	public void addHiddenMeasurement() {
		this.hiddenMeasurementNum++;
	}

	/**
	 * Gets the hidden measurement num.
	 * 
	 * @return the hiddenMeasurementNum
	 */
	public int getHiddenMeasurementNum() {
		return hiddenMeasurementNum;
	}

	/**
	 * Gets the checked count.
	 * 
	 * @return the checked count
	 */
	public int getCheckedCount() {
		int checkedCount = 0;
		for (int i = 0; i < size(); i++) {
			// Counts checked series even if hidden, so this can exceed the number of rows next()
			// yields.
			if (seriesArray.get(i).getMeasurement().isCheck()) {
				checkedCount++;
			}
		}
		return checkedCount;
	}

	/**
	 * Size.
	 * 
	 * @return the int
	 */
	public int size() {
		return this.seriesArray.size();
	}

	/**
	 * Gets the series as an array, without the hidden measurements.
	 * 
	 * @return the series array
	 */
	public Object[] toArray() {
		if (this.hiddenMeasurementNum > 0) {
			final List<DataSourceSeries> notHiddenArray = new ArrayList<DataSourceSeries>(
					this.seriesArray);
			for (final DataSourceSeries dss : this) {
				if (dss.getMeasurement().isHidden()) {
					// List.remove drops the first element equal to dss; only the copy shrinks, so
					// iterating this list while removing is unaffected.
					notHiddenArray.remove(dss);
				}
			}
			return notHiddenArray.toArray();
		}
		return this.seriesArray.toArray();
	}

	/**
	 * Dispose.
	 */
	public void dispose() {
		for (final DataSourceSeries dataSourceSeries : seriesArray) {
			dataSourceSeries.dispose();
		}
	}

	/**
	 * @see net.sf.jasperreports.engine.JRRewindableDataSource#moveFirst()
	 */
	@Override
	public void moveFirst() throws JRException {
		currentIdx = 0;
		currentSeries = null;
	}

	/**
	 * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
	 */
	@Override
	public Object getFieldValue(final JRField jrField) throws JRException {
		final String jrName = jrField.getName();
		final String name = columnNamesMap.get(jrName);

		if (name == null && COLOR_IMAGE.equals(jrName)) {
			return currentSeries.getColorImage();
		} else if (name == null) {
			return null;
		}
		// Any mapped label not matched below ends in a JRException; Max and Total both return
		// getMaxFormated.
		if (Messages.Chart_Measurement_Name.equals(name)) {
			return currentSeries.getMeasurementName();
		} else if (Messages.Chart_Min.equals(name)) {
			return currentSeries.getMin(true);
		} else if (Messages.Chart_Max.equals(name)
				|| Messages.Chart_Total.equals(name)) {
			return currentSeries.getMaxFormated(true);
		} else if (Messages.Chart_Average.equals(name)) {
			return currentSeries.getAverageFormated(true);
		} else if (Messages.Chart_StDev.equals(name)) {
			return currentSeries.getStdAverage(true);
		} else if (Messages.Chart_Scale.equals(name)) {
			return currentSeries.getScale();
		} else if (Messages.Chart_Session.equals(name)) {
			return currentSeries.getSesionName();
		} else if (Messages.Chart_Direction.equals(name)) {
			return currentSeries.getCorrelationDirection();
		} else if (Messages.Chart_Correlation.equals(name)) {
			return currentSeries.getCorrelationFormated(true);
		} else if (Messages.Chart_Type.equals(name)) {
			return currentSeries.getTypeName();
		}
		throw new JRException("Unknown field name:" + name);
	}

	/**
	 * @see net.sf.jasperreports.engine.JRDataSource#next()
	 */
	@Override
	public boolean next() throws JRException {
		// Example: three series with the first and third unchecked; the first call skips index 0
		// and returns index 1 with currentIdx at 2, and the second call skips index 2, hits size
		// 3, rewinds and returns false. An empty list returns false at once.
		if (currentIdx == seriesArray.size()) {
			moveFirst();
			return false;
		}
		do {
			if (!seriesArray.get(currentIdx).getMeasurement().isCheck()
					|| seriesArray.get(currentIdx).getMeasurement().isHidden()) {
				currentIdx++;
				if (currentIdx == seriesArray.size()) {
					moveFirst();
					return false;
				}
				continue;
			}
			currentSeries = seriesArray.get(currentIdx);
			currentIdx++;
			return true;
		} while (true);
	}

	/**
	 * @see java.lang.Iterable#iterator()
	 */
	public Iterator<DataSourceSeries> iterator() {
		return seriesArray.iterator();
	}

	/**
	 * Split series array.
	 * 
	 * @param seriesArray
	 *            the series array
	 */
	public Map<String, List<DataSourceSeries>> splitSeriesArray(
			final List<DataSourceSeries> seriesArray) {
		// Starts with one group keyed "" holding the whole list; each pass splits every group for
		// which attributeToSplit finds an attribute, appending its value to the group key with ",
		// ", and a pass that splits nothing ends the loop. Example: two series matching the same
		// name from sessions A and B end up under keys "A" and "B".
		Map<String, List<DataSourceSeries>> groupedSeries = new HashMap<String, List<DataSourceSeries>>();

		groupedSeries.put("", seriesArray);
		Attributes attributeToSplit;
		boolean needSplit = true;
		while (needSplit) {
			needSplit = false;
			Map<String, List<DataSourceSeries>> newGroupedSeries = new HashMap<String, List<DataSourceSeries>>();
			for (Entry<String, List<DataSourceSeries>> e : groupedSeries
					.entrySet()) {
				String group = e.getKey();
				List<DataSourceSeries> seriesList = e.getValue();
				// Each pass creates fresh lists for split groups, so groups left unsplit keep the
				// same list object and the caller's list may be returned as a value.
				attributeToSplit = attributeToSplit(seriesList);
				if (attributeToSplit != null) {
					needSplit = true;
					for (DataSourceSeries dss : seriesList) {
						MeasurementElement measurement = dss.getMeasurement();
						String newGroup = group;
						String attribute = measurement
								.getAttribute(attributeToSplit);
						// A null or empty attribute keeps the series under its parent key.
						if (attribute != null && !attribute.equals("")) {
							if (group.equals("")) {
								newGroup = attribute;
							} else {
								newGroup = group + ", " + attribute;
							}
						}
						List<DataSourceSeries> list = newGroupedSeries
								.get(newGroup);
						if (list == null) {
							list = new ArrayList<DataSourceSeries>();
							newGroupedSeries.put(newGroup, list);
						}
						list.add(dss);
					}
				} else {
					// A group with no duplicate match name, or none that can be told apart, is
					// carried over unchanged.
					newGroupedSeries.put(group, seriesList);
				}
			}
			groupedSeries = newGroupedSeries;
		}

		return groupedSeries;
	}

	/**
	 * returns null if there is no attribute to split.
	 */
	private Attributes attributeToSplit(final List<DataSourceSeries> seriesArray) {
		// Compares the measurements that share the first duplicate match name
		// and returns the first attribute whose value differs, checked in the
		// order session, agenda, RPM host, unique name, measurement name.
		String duplicateVarName = findDuplicateVarName(seriesArray);
		// All match names in the group are distinct, so there is nothing to separate.
		if (duplicateVarName == null) {
			return null;
		}
		MeasurementElement firstMeasurement = null, m2;
		String s1 = null, a1 = null, m1 = null, r1 = null, r2 = null;
		// Only series with the duplicated match name take part; the first becomes the reference,
		// and the first later one decides the result.
		for (DataSourceSeries dss : seriesArray) {
			if (!dss.getMeasurement().getMatchName()
					.equals(duplicateVarName)) {
				continue;
			}
			m2 = dss.getMeasurement();
			if (firstMeasurement == null) {
				firstMeasurement = dss.getMeasurement();
				s1 = firstMeasurement
						.getAttribute(Attributes.SESSION_NAME);
				a1 = firstMeasurement
						.getAttribute(Attributes.AGENDA_NAME);
				m1 = firstMeasurement
						.getAttribute(Attributes.MEASUREMENT_NAME);
				r1 = firstMeasurement
						.getAttribute(Attributes.UNIQUE_NAME);
				r2 = firstMeasurement
						.getAttribute(Attributes.RPM_HOST);
				continue;
			}
			// Only the session value is compared through defaultString, so a null session on m2
			// counts as ""; the other attributes compare directly, and a non-null reference value
			// against null counts as different.
			if (s1 != null
					&& !s1.equals(StringUtils.defaultString(m2
							.getAttribute(Attributes.SESSION_NAME)))) {
				return Attributes.SESSION_NAME;
			}
			if (a1 != null
					&& !a1.equals(m2
							.getAttribute(Attributes.AGENDA_NAME))) {
				return Attributes.AGENDA_NAME;
			}
			if (r2 != null
					&& !r2.equals(m2
							.getAttribute(Attributes.RPM_HOST))) {
				return Attributes.RPM_HOST;
			}
			if (r1 != null
					&& !r1.equals(m2
							.getAttribute(Attributes.UNIQUE_NAME))) {
				return Attributes.UNIQUE_NAME;
			}
			if (m1 != null
					&& !m1.equals(m2
							.getAttribute(Attributes.MEASUREMENT_NAME))) {
				return Attributes.MEASUREMENT_NAME;
			}
			// All five attributes equal for the first pair, so the group cannot be split and is
			// left as is.
			LoggerFactory.getLogger(ValidationEngine.class).warn(
					"Could not find attribute to split measurements by {}, {}",
					firstMeasurement, m2);
			return null;
		}
		LoggerFactory.getLogger(ValidationEngine.class).warn(
				"Could not find 2 measurements to split by var name {}",
				duplicateVarName);
		return null;
	}

	/**
	 * Returns the first match name that occurs more than once, or null if all
	 * match names are distinct.
	 */
	private String findDuplicateVarName(
			final List<DataSourceSeries> seriesArray) {

		// A duplicated null match name is returned as null and reads the same as no duplicate.
		Set<String> vars = new HashSet<String>();
		for (DataSourceSeries dss : seriesArray) {
			// HashSet.add returns false on a repeat, so the result is the first name in list order
			// seen a second time.
			if (!vars.add(dss.getMeasurement().getMatchName())) {
				return dss.getMeasurement().getMatchName();
			}
		}
		return null;
	}
}
