/*
 * Gives regression table text with the session name in column 2, shifting the other
 * SeriesLabelProvider columns one place right up to scale in column 8; other columns get null.
 */
package com.zentera.webload.reporter.ui.providers.series;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;

public class RegressionLabelProvider extends SeriesLabelProvider {


	@Override
	public String getColumnText(Object element, int columnIndex) {
		DataSourceSeries series = (DataSourceSeries) element;

		switch (columnIndex) {
		case 2:
			return series.getSesionName();
		case 3:
			return series.getMeasurementName();
		case 4:
			// Summary mode shows the type name here instead of the minimum.
			if (isSummary) {
				return series.getTypeName();
			}
			return series.getMin(false);
		case 5:
			return series.getMaxFormated(false);
		case 6:
			return series.getAverageFormated(false);
		case 7:
			return series.getStdAverage(false);
		case 8:
			return series.getScale();
		}

		return null;
	}

}
