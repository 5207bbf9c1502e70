package com.zentera.webload.reporter.model.gallery;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.utils.ChangeNotifier;
import com.zentera.webload.reporter.utils.Operators;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The statistics filters of a template, joined by one connector ("AND " or "OR "). Each filter
 * keeps the session times at which its measurement statistic meets the condition.
 */
public class FilterList extends ChangeNotifier implements XmlSerializable, PropertyChangeListener {

	private final List<Filter> filters = new ArrayList<Filter>();
	/**
	 * The trailing space lets getQuery append the connector as it is; the XML stores it trimmed,
	 * as "AND" or "OR".
	 */
	private String connector = "AND ";
	private boolean statFilterEnable = true;

	public FilterList() {
	}

	/**
	 * The copies report to this list, not to the source list, so their changes reach only this
	 * list's listeners.
	 */
	public FilterList(FilterList filterList) {
		for (Filter filter : filterList.filters) {
			Filter newFilter = new Filter(filter);
			newFilter.addListener(this);
			filters.add(newFilter);
		}
		connector = filterList.connector;
		statFilterEnable = filterList.statFilterEnable;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public void addFilter(Filter filter) {
		filters.add(filter);
		filter.addListener(this);
		notifyChanged("ReportFilterChange", null, filter);
	}

	public void removeFilter(int index) {
		// An index outside the list throws before anything is detached or notified.
		Filter filter = filters.remove(index);
		filter.removeListener(this);
		notifyChanged("ReportFilterChange", filter, null);
	}

	public void reset() {
		for (Filter filter : filters) {
			filter.removeListener(this);
		}
		filters.clear();
		notifyChanged("ReportFilterChange", null, null);
	}

	/**
	 * Removes the filters on any of the given measurements.
	 */
	public void removeFilters(List<MeasurementElement> measurements) {
		// Matched with contains(), so by the measurement's equals(); an event fires only if
		// something was removed.
		if (filters.removeIf(filter -> measurements.contains(filter.getMeasurementElement()))) {
			notifyChanged("ReportFilterChange", null, null);
		}
	}

	public String getConnector() {
		return connector;
	}

	public void setConnector(String connector) {
		this.connector = connector;
		notifyChanged("ReportFilterChange", null, connector);
	}

	public boolean isStatFilterEnable() {
		return statFilterEnable;
	}

	public void setStatFilterEnable(boolean statFilterEnable) {
		this.statFilterEnable = statFilterEnable;
		notifyChanged("ReportFilterEnabled", null, statFilterEnable);
	}

	/**
	 * True when there is at least one filter, whether or not filtering is enabled.
	 */
	public boolean isFilterActive() {
		return !filters.isEmpty();
	}

	/**
	 * True when filtering is enabled and there is at least one filter.
	 */
	public boolean isActive() {
		return statFilterEnable && isFilterActive();
	}

	/**
	 * The measurements of the filters themselves (not copies), so resolving them resolves the
	 * filters.
	 */
	public ArrayList<MeasurementElement> getMeasurementsList() {
		ArrayList<MeasurementElement> measurements = new ArrayList<MeasurementElement>(filters.size());
		for (Filter filter : filters) {
			measurements.add(filter.getMeasurementElement());
		}
		return measurements;
	}

	/**
	 * Appends the condition on t1.Time, e.g. "\n AND (t1.Time IN (SELECT time FROM sessionstatdata
	 * WHERE id = 7 AND sessionaverage > 2.5))". Values are numbers, never text. Filters whose
	 * measurement is not resolved yet are left out.
	 */
	public void getQuery(StringBuilder sb) {
		StringBuilder conditions = new StringBuilder();
		for (Filter filter : filters) {
			MeasurementElement measurement = filter.getMeasurementElement();
			// Such filters are skipped with a warning, so the query can still run without them.
			if (measurement.getId() < 0) {
				LoggerFactory.getLogger(getClass()).warn("Filter measurement not resolved, filter ignored: " + measurement);
				continue;
			}
			// The connector goes only between conditions, e.g. "...) AND t1.Time IN (..."; a
			// single condition gets none.
			if (conditions.length() > 0) {
				conditions.append(' ').append(connector);
			}
			conditions.append("t1.Time IN (SELECT time FROM sessionstatdata WHERE id = ").append(measurement.getId())
					.append(" AND ").append(measurement.getStatistics().getSqlFiled()).append(' ')
					.append(filter.getOperator().sqlOperator());
			// IS NULL and IS NOT NULL take no operand; every other operator needs a non-null value
			// here.
			if (filter.getOperator() != Operators.IS_NULL && filter.getOperator() != Operators.IS_NOT_NULL) {
				// Appended as Float.toString prints it, e.g. "2.5", or "1.0E10" for large values.
				conditions.append(' ').append(filter.getValue().floatValue());
			}
			conditions.append(')');
		}
		// With no usable filter nothing is appended, and the caller's query is left unchanged.
		if (conditions.length() > 0) {
			// The outer parentheses keep an OR connector from combining with the conditions
			// already in sb.
			sb.append("\n AND (").append(conditions).append(')');
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Passes the filter's event on unchanged, so the list's listeners still see the filter as
		// the source.
		notifyChanged(event);
	}

	@Override
	public String getCollectionXmlTag() {
		return null;
	}

	@Override
	public String getXmlTag() {
		return "filters";
	}

	/**
	 * Replaces the filters by those of the "filters" element under the given element; without one
	 * the list is emptied.
	 */
	@Override
	public void loadFromXml(Element element) throws LoadException {
		NodeList filtersNodes = element.getElementsByTagName(getXmlTag());
		// This check runs before anything is cleared, so a document with several "filters"
		// elements leaves the current filters in place.
		if (filtersNodes.getLength() > 1) {
			throw new LoadException(Messages.FilterList_IncorrectXmlFormat);
		}
		for (Filter filter : filters) {
			filter.removeListener(this);
		}
		filters.clear();
		// Defaults are restored first, so attributes missing from the XML never keep values from
		// an earlier load. Loading fires no change event.
		connector = "AND ";
		statFilterEnable = true;
		if (filtersNodes.getLength() == 1) {
			Element filtersElement = (Element) filtersNodes.item(0);
			// Any value other than "OR" after trimming, including none, means AND.
			if (filtersElement.getAttribute("connector").trim().equals("OR")) {
				connector = "OR ";
			}
			String enable = filtersElement.getAttribute("enable");
			// A missing enable attribute keeps filtering on; any text other than "true" in any
			// case turns it off.
			if (!enable.isEmpty()) {
				statFilterEnable = Boolean.parseBoolean(enable);
			}
			NodeList filterNodes = filtersElement.getElementsByTagName("filter");
			for (int i = 0; i < filterNodes.getLength(); i++) {
				Filter filter = new Filter();
				// When a filter fails to load, the filters before it stay in the list.
				filter.loadFromXml((Element) filterNodes.item(i));
				filter.addListener(this);
				filters.add(filter);
			}
		}
	}

	@Override
	public void serializeToXml(Element parent, Document document) {
		Element filtersElement = document.createElement(getXmlTag());
		// Trimmed, so "AND " is written as "AND"; loadFromXml adds the space back.
		filtersElement.setAttribute("connector", connector.trim());
		filtersElement.setAttribute("enable", Boolean.toString(statFilterEnable));
		for (Filter filter : filters) {
			filter.serializeToXml(filtersElement, document);
		}
		parent.appendChild(filtersElement);
	}
}
