/*
 * Holds a time window over a test session as offsets in seconds from the session start (cutFirst,
 * cutLast), together with the session's absolute start time and its duration in seconds. The cut
 * setters store an offset, fire a "TimeFilterChange" event, then recompute whether the window is
 * narrower than the whole session and fire "SessionFilterChange" through the inherited
 * ChangeNotifier. The window is turned into labels (relative offsets or formatted dates),
 * timestamps, SQL conditions on t1.Time, and an XML "timerange" element with "from" and "to"
 * children. setSessionTimes has to run before offsets are compared with the duration, because
 * sessionDuration starts at zero.
 */
package com.zentera.webload.reporter.model.session;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.utils.ChangeNotifier;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.beans.PropertyChangeEvent;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FilterTimeRange extends ChangeNotifier implements XmlSerializable {
	private Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * True when the window leaves out part of the session; recomputed by updateActiveState, but
	 * also raised directly by setSessionTimes.
	 */
	private boolean active;
	/**
	 * Absolute session start in milliseconds since the epoch; offsets are multiplied by 1000 and
	 * added to it.
	 */
	private long startTime;
	private int cutFirst;
	/**
	 * Upper bound as seconds from the start, not from the end; 0 is read as unset by
	 * setSessionTimes and setSessionDuration, which replace it with the full duration.
	 */
	private int cutLast;
	/**
	 * Stored, persisted and announced only; getQuery and the active state do not consult it.
	 */
	private boolean isTimeFilterEnable = true;
	private int sessionDuration;
	private boolean isRelativeTime;

	public String getModelElementId() {
		return null;
	}

	public boolean isTimeFilterActive() {
		return active;
	}

	public boolean isTimeFilterEnable() {
		return isTimeFilterEnable;
	}

	private void updateActiveState() {
		boolean oldValue = active;
		// With a duration of 600, cutFirst 0 and cutLast 600 make the filter inactive, while
		// cutFirst 30 or cutLast 500 make it active; a cutLast above the duration also counts as
		// active.
		if (cutFirst <= 0 && cutLast == sessionDuration) {
			active = false;
		} else {
			active = true;
		}

		// The old active flag goes in as the old value and the new value is null, so listeners
		// must call isTimeFilterActive to learn the new state.
		PropertyChangeEvent event = new PropertyChangeEvent(this,
				"SessionFilterChange", oldValue, null);
		notifyChanged(event);
	}

	/**
	 * This method defines display format for the time labels
	 * 
	 * @param relativeTime boolean
	 */
	public void setRelativeTime(boolean relativeTime) {

		// Only changes how getFromString and getToString render; no event is fired.
		isRelativeTime = relativeTime;
	}

	public void setTimeFilterEnable(boolean isTimeFilterEnable) {
		this.isTimeFilterEnable = isTimeFilterEnable;
		// Both values are null, so listeners have to read isTimeFilterEnable themselves.
		PropertyChangeEvent event = new PropertyChangeEvent(this,
				"SessionFilterEnabled", null, null);
		notifyChanged(event);
	}

	public int getSessinDuration() {
		return sessionDuration;
	}

	public void setSessionDuration(int sessionDuration) {
		int oldDuration = this.sessionDuration;
		this.sessionDuration = sessionDuration;
		// A cutLast of 0 is taken as unset and a cutLast at the old full duration covers the whole
		// session, so both follow the duration; a narrower cutLast set explicitly earlier is kept
		// even when it exceeds the new duration.
		if (cutLast == 0 || cutLast == oldDuration) {
			setCutLast(sessionDuration);
		} else {
			updateActiveState();
		}
	}

	/**
	 * Each setter fires its own TimeFilterChange and SessionFilterChange, so listeners see four
	 * events, and between the two calls the filter can still report itself active.
	 */
	public void reset() {
		setCutFirst(0);
		setCutLast(sessionDuration);
	}

	public String getFromString() {
		// Relative mode hands the bare seconds offset to TemplateUtils.calcTime; absolute mode
		// adds it to the start, e.g. cutFirst 90 gives a date 90000 ms after startTime, formatted
		// as short date and medium time in the default locale.
		if (isRelativeTime)
			return TemplateUtils.calcTime(cutFirst);
		else {		
			Date from = new Date(startTime + cutFirst * 1000);	
			return DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.MEDIUM).format(from);
		}
		
	}
	public Timestamp getFromDate() {
		return new Timestamp(startTime + cutFirst * 1000);
	}
	public int getCutFirst() {
		return cutFirst;
	}

	public void setCutFirst(int cutFirst) {
		this.cutFirst = cutFirst;
		PropertyChangeEvent event = new PropertyChangeEvent(this,
				"TimeFilterChange", null, new Integer(cutFirst).toString());
		notifyChanged(event);
		updateActiveState();
	}

	public String getToString() {
		if (isRelativeTime)
			return TemplateUtils.calcTime(cutLast);
		else {
			Date to = new Date(startTime + cutLast * 1000);
			return DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.MEDIUM).format(to);
		}
	}
	
	public Timestamp getToDate() {
		return  new Timestamp(startTime + cutLast * 1000);
	}

	public int getCutLast() {
		return cutLast;
	}

	public void setCutLast(int cutLast) {
		this.cutLast = cutLast;
		PropertyChangeEvent event = new PropertyChangeEvent(this,
				"TimeFilterChange", new Integer(cutLast).toString(), null);
		notifyChanged(event);
		updateActiveState();
	}

	public void setSessionTimes(long startTimestamp, long endTimestamp) {
		startTime = startTimestamp;
		// Integer division drops the milliseconds: a session running 330900 ms gets a duration of
		// 330 seconds.
		Long longDuration = (endTimestamp - startTimestamp) / 1000;
		sessionDuration = longDuration.intValue();
		// Fields are assigned directly here, so no change events are fired.
		if (cutLast == 0) {
			cutLast = sessionDuration;
		}
		// This only raises the flag and never clears it, so a flag set earlier stays true.
		if (cutFirst > 0 || cutLast != sessionDuration) {
			active = true;
		}
	}

	// Implementation of the XmlSerializable interface
	@Override
	public String getCollectionXmlTag() {
		return null;
	}

	@Override
	public String getXmlTag() {
		return "timerange";
	}

	@Override
	public void loadFromXml(Element element) throws LoadException {
		// Fields are assigned directly without events and without recomputing active;
		// setSessionTimes is expected to follow and size the window. An absent "enable" attribute
		// yields an empty string and keeps the current setting.
		if (!element.getNodeName().equals(getXmlTag()))
			throw new LoadException("Incorrect XML format in time filter");
		String enable = element.getAttribute("enable");
		if (enable.length() > 0) {
			isTimeFilterEnable = Boolean.parseBoolean(enable);
		}
		// getElementsByTagName searches all descendants, and exactly one "from" and one "to" must
		// be found or loading fails.
		NodeList elements = element.getElementsByTagName("from");
		if (elements.getLength() != 1)
			throw new LoadException(
					"Incorrect XML format in time filter \"from\"");
		Element fromElement = (Element) elements.item(0);
		String cutFromString = fromElement.getAttribute("cut");
		try {
			cutFirst = Integer.parseInt(cutFromString);
		} catch (NumberFormatException e) {
			throw new LoadException(
					"Incorrect integer format in time filter \"from\" element"
							+ e.getMessage(), e);
		}
		log.debug("Filter from time = " + cutFirst);

		elements = element.getElementsByTagName("to");
		if (elements.getLength() != 1)
			throw new LoadException(
					"Incorrect XML format in time filter \"to\" ");
		Element toElement = (Element) elements.item(0);
		String cutToString = toElement.getAttribute("cut");
		try {
			cutLast = Integer.parseInt(cutToString);
		} catch (NumberFormatException e) {
			throw new LoadException(
					"Incorrect integer format in time filter \"to\" element"
							+ e.getMessage(), e);
		}
		log.debug("Filter to time = " + cutLast);
	}

	@Override
	public void serializeToXml(Element parent, Document document) {
		Element filter = document.createElement(getXmlTag());
		filter.setAttribute("enable", Boolean.toString(isTimeFilterEnable));

		Element fromElement = document.createElement("from");
		fromElement.setAttribute("cut", Integer.toString(cutFirst));
		filter.appendChild(fromElement);
		Element toElement = document.createElement("to");
		toElement.setAttribute("cut", Integer.toString(cutLast));
		filter.appendChild(toElement);
		parent.appendChild(filter);
	}

	/**
	 * Appends only the bounds that actually narrow the window, so a full window (cutFirst 0,
	 * cutLast equal to the duration) adds nothing; each piece starts with AND, so the builder must
	 * already hold a condition to extend.
	 */
	public void getQuery(StringBuilder sb) {
		if (cutFirst > 0) {
			sb.append("\n AND t1.Time >= " + cutFirst);
		}
		if (cutLast != sessionDuration) {
			sb.append("\n AND t1.Time <= " + cutLast);
		}
	}

	/**
	 * This method sets the time filter, defined by the report template
	 * 
	 * @param from
	 *            Time in seconds from the start of the session
	 * @param to
	 *            Time in seconds before the end of the session
	 */
	public void setTemplateFilter(int from, int to, boolean useRelativeTime) {
		// The display mode is applied even when the rest of the template window is ignored below.
		isRelativeTime = useRelativeTime;
		// A window already set by the user wins over the template, and a template that would leave
		// no time is dropped. With a duration of 600, from 60 and to 120 give cutFirst 60 and
		// cutLast 480, while from 300 and to 300 are ignored.
		if (active || from + to >= sessionDuration)
			return;
		// Direct assignment, so only the SessionFilterChange from updateActiveState is fired, not
		// TimeFilterChange.
		cutFirst = from;
		cutLast = sessionDuration - to;
		updateActiveState();
		return;
	}

	/**
	 * Sets beginning of session scope
	 * 
	 * @param from
	 *            String - text of value in seconds defining beginning of scope
	 */
	public void setTemplateStart(String from) {
		if (from == null)
			return;
		// Non-numeric text makes the Integer constructor throw NumberFormatException, which is not
		// caught here.
		Integer fromInt = new Integer(from);
		int val = fromInt.intValue();
		// A start at or after the current end is rejected with a warning and replaced by the
		// session start.
		if (val >= cutLast) {
			MessageUtils.showWarning(Messages.FilterTimeRange_10);
			val = 0;
		}
		setCutFirst(val);
	}

	/**
	 * Sets time from the end of session to which data is loaded for the
	 * template scope
	 * 
	 * @param from
	 *            String - text of value in seconds defining ending of scope
	 */
	public void setTemplateEnd(String from) {
		if (from == null)
			return;
		// The value is counted back from the session end: with a duration of 600, "100" gives
		// cutLast 500.
		int val = sessionDuration - new Integer(from).intValue();
		// An end at or before the current start is rejected with a warning and widened to the full
		// duration.
		if (val <= cutFirst) {
			MessageUtils.showWarning(Messages.FilterTimeRange_11);
			val = sessionDuration;
		}
		setCutLast(val);
	}
}
