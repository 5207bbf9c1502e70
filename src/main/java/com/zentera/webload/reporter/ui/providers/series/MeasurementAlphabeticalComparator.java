/*
 * Orders series by the measurement's full name with case-sensitive String comparison, reversed
 * unless setAccending(true) has been called, since the flag starts false.
 */
package com.zentera.webload.reporter.ui.providers.series;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;

public class MeasurementAlphabeticalComparator implements MeasurementComparator {

	private boolean isAccending;

	@Override
	public int compare(DataSourceSeries first, DataSourceSeries second) {
		
		int result = first.getMeasurement().getFullName().compareTo(second.getMeasurement().getFullName());
		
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
