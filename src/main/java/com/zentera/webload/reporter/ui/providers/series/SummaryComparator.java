/*
 * Orders series by maximum value, descending until setAccending(true) is called.
 */
package com.zentera.webload.reporter.ui.providers.series;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;

public class SummaryComparator implements MeasurementComparator {

	private boolean isAccending;

	
	@Override
	public int compare(DataSourceSeries first, DataSourceSeries second) {
		int result = 0;
		if (first.getMax() < second.getMax()) {
			result = -1;
		} else if (first.getMax() > second.getMax()) {
			result = 1;
		}
		
		if (!isAccending) {
			// With the flag false, maxima 10 and 20 give -1, which flips to 1, so 20 sorts first.
			result = -result;
		}
		
		return result;
	}

	@Override
	public void setAccending(boolean isAccending) {
		this.isAccending = isAccending;
	}
	
}
