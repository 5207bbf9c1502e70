/*
 * Gives correlation table text for columns 2 to 7 (measurement, correlation, direction, average,
 * maximum and scale) and null for other columns; the column 1 colour comes from
 * SeriesLabelProvider.
 */
package com.zentera.webload.reporter.ui.providers.series;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;

public class CorrelationLabelProvider extends SeriesLabelProvider {

	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		DataSourceSeries series = (DataSourceSeries) element;
		
		switch (columnIndex) {
		case 2:
			return series.getMeasurementName();
		case 3:
			return series.getCorrelationFormated(false);
		case 4:
			return series.getCorrelationDirection();
		case 5:
			return series.getAverageFormated(false);
		case 6:
			return series.getMaxFormated(false);
		case 7:
			return series.getScale();
		}
		
		return null;	
	}

}
