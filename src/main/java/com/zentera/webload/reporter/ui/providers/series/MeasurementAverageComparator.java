/*
 * Orders series by average value, with equal averages returning 0.
 */
package com.zentera.webload.reporter.ui.providers.series;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;

/**
 * Compares two series according to their Average attribute
 *
 */
public class MeasurementAverageComparator implements MeasurementComparator {

	private boolean isAccending;

	
	@Override
	public int compare(DataSourceSeries first, DataSourceSeries second) {
		
		int result = 0;
		if (first.getAverage() < second.getAverage()) {
			result = -1;
		} else if (first.getAverage() > second.getAverage()) {
			result = 1;
		}
		
		// The flag starts false, so averages 3 and 5 give -1, which flips to 1, and 5 sorts first
		// until setAccending(true) is called.
		if (!isAccending) {
			result = -result;
		}
		
		return result;
	}

	@Override
	public void setAccending(boolean isAccending) {
		this.isAccending = isAccending;
	}

}
