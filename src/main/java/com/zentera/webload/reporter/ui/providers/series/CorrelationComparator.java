/*
 * Orders series by correlation value, descending unless setAccending(true) has been called.
 */
package com.zentera.webload.reporter.ui.providers.series;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;

public class CorrelationComparator implements MeasurementComparator {

	private boolean isAccending;

	@Override
	public int compare(DataSourceSeries first, DataSourceSeries second) {
		int result = 0;
		if (first.getCorrelationValue() < second.getCorrelationValue()) {
			result = -1;
		} else if (first.getCorrelationValue() > second.getCorrelationValue()) {
			result = 1;
		}
		
		if (!isAccending) {
			// With the flag at its default of false, values 0.2 and 0.8 first give -1, which flips
			// to 1, so 0.8 sorts first.
			result = -result;
		}
		
		return result;
	}

	@Override
	public void setAccending(boolean isDescending) {
		isAccending = isDescending;
	}

}
