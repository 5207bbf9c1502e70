/*
 * Checks that CategoryDataSource averages every value added under one category with the "Average"
 * aggregation: a lone 9 stays 9, and the three values 1, 2 and 6 give (1 + 2 + 6) / 3 = 3.
 */
package com.zentera.webload.reporter.database.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CategoryDataSourceTest {

	/** Each session counts alike in the average, in any category of the table. */
	@Test
	void averageAggregationOfSessionsIsTheirMean() {
		CategoryDataSource table = new CategoryDataSource();
		table.addDataItem("Response Time", "Average, Login", "Response Time", 9, "Average");
		for (double value : new double[] {1, 2, 6}) {
			table.addDataItem("Response Time", "Average, Logout", "Response Time", value, "Average");
		}
		assertEquals(9, table.getDataItemByIndex(0, 0), 1e-9);
		assertEquals(3, table.getDataItemByIndex(0, 1), 1e-9);
	}
}
