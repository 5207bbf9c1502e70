package com.zentera.webload.reporter.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class ChartWidgetUtilTest {

	/** A leap year's leap day counts from March on: 1 Jan 2000 is day 36526, 1 Mar 2000 day 36586. */
	@Test
	void oleDateCountsTheLeapDayFromMarch() {
		// Midnight gives a whole day number; the 12:00 time adds half a day, giving 36586.5. The 0
		// delta demands exact values.
		assertEquals(36526, ChartWidgetUtil.getOleDate(new GregorianCalendar(2000, Calendar.JANUARY, 1).getTime()), 0);
		assertEquals(36586.5, ChartWidgetUtil.getOleDate(new GregorianCalendar(2000, Calendar.MARCH, 1, 12, 0).getTime()), 0);
	}
}
