/*
 * Checks how a filter list turns its filters into SQL that is appended to an existing query. The
 * test uses a generator built in memory with two measurements, whose ids 12 and 13 show up in the
 * expected sub-selects.
 */
package com.zentera.webload.reporter.model.gallery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.statistics.Generator;
import com.zentera.webload.reporter.model.statistics.Measurement;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.utils.Operators;

import org.junit.jupiter.api.Test;

class FilterListTest {

	/**
	 * Builds a filter from a measurement element, an operator and a value; the value is null for
	 * IS_NULL.
	 */
	private static Filter filter(MeasurementElement measurement, Operators operator, Float value) {
		Filter filter = new Filter();
		filter.setFilterData(measurement, operator, value);
		return filter;
	}

	/**
	 * Resolved filters are joined with the connector; a filter whose measurement is not in the
	 * session yet is left out; IS NULL takes no value.
	 */
	@Test
	void buildsTheQueryWithTheConnector() {
		Generator total = new Generator("Total");
		total.addMeasurement(4, "Hits Per Second", "CounterPerSec", 12);
		total.addMeasurement(5, "Response Time", "Timer", 13);
		Measurement hits = (Measurement) total.getMeasurementByName("Hits Per Second");
		Measurement time = (Measurement) total.getMeasurementByName("Response Time");

		FilterList filterList = new FilterList();
		filterList.addFilter(filter(new MeasurementElement(hits, hits.getStatisticsType(StatisticsEnum.CURR_SUM)), Operators.GREATER_OR_EQUAL, 2.5f));
		filterList.addFilter(filter(new MeasurementElement("Total", "Not imported", StatisticsEnum.CURR_MAX), Operators.LESS, 1f));
		filterList.addFilter(filter(new MeasurementElement(time, time.getStatisticsType(StatisticsEnum.SUM_AVERAGE)), Operators.IS_NULL, null));
		// The connector is written verbatim between the sub-selects, so its trailing space is what
		// separates OR from the following t1.Time.
		filterList.setConnector("OR ");

		StringBuilder query = new StringBuilder(" AND t1.Time >= 10");
		filterList.getQuery(query);

		// The kept filters are appended after a newline as one parenthesised group, each as a
		// sub-select on sessionstatdata by measurement id. CURR_SUM maps to the column lastsum,
		// SUM_AVERAGE maps to sessionaverage, and 2.5f prints as 2.5.
		assertEquals(" AND t1.Time >= 10\n AND (t1.Time IN (SELECT time FROM sessionstatdata WHERE id = 12 AND lastsum >= 2.5)"
				+ " OR t1.Time IN (SELECT time FROM sessionstatdata WHERE id = 13 AND sessionaverage IS NULL))", query.toString());
	}
}
