/*
 * Orders series by their measurement's session index, descending until setAccending(true) is
 * called.
 */
package com.zentera.webload.reporter.ui.providers.series;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;

public class SessionComparator implements MeasurementComparator {

	private boolean isAccending;

	@Override
	public void setAccending(boolean isAccending) {
		this.isAccending = isAccending;
	}

	@Override
	public int compare(DataSourceSeries first, DataSourceSeries second) {
		// The difference itself gives the sign: indices 2 and 5 give -3.
		int result = first.getMeasurement().getSessionIndex() - second.getMeasurement().getSessionIndex();
		if (!isAccending) {
			result = -result;
		}
		return result;
	}

}
