/*
 * Supplies text and colours for a table of DataSourceSeries rows: column 1 shows only the series
 * colour as its background, columns 2 to 7 show measurement values as text, and no column has an
 * image or foreground colour. The summary flag, set through setSummary, switches column 3 from the
 * minimum to the type name, and subclasses read the same flag.
 */
package com.zentera.webload.reporter.ui.providers.series;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for viewing series in the table viewer
 *
 */
public class SeriesLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

	/**
	 * False by default, so column 3 shows the minimum until setSummary(true) is called.
	 */
	protected boolean isSummary;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public void setSummary(boolean isSummary) {
		this.isSummary = isSummary;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Every row must be a DataSourceSeries, or this cast fails.
		DataSourceSeries series = (DataSourceSeries) element;

		switch (columnIndex) {
		case 2:
			return series.getMeasurementName();
		case 3:
			if (isSummary) {
				return series.getTypeName();
			}
			return series.getMin(false);
		case 4:
			return series.getMaxFormated(false);
		case 5:
			return series.getAverageFormated(false);
		case 6:
			return series.getStdAverage(false);
		case 7:
			return series.getScale();
		}

		// Columns 0 and 1, and any column beyond 7, have no text.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableColorProvider#getBackground(java.lang.Object, int)
	 */
	@Override
	public Color getBackground(Object element, int columnIndex) {

		if (columnIndex != 1) {
			return null;
		}

		DataSourceSeries series = (DataSourceSeries) element;
		return series.getColor();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableColorProvider#getForeground(java.lang.Object, int)
	 */
	@Override
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}


}
