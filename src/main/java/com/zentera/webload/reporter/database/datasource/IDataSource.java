/*
 * Defines the contract for multi-series x/y data: series registration, point storage and lookup by
 * x, key bounds, and reset. Iterating yields each x with its per-series value array.
 */
package com.zentera.webload.reporter.database.datasource;

import com.zentera.webload.reporter.model.statistics.MeasurementElement;

import java.sql.SQLException;
import java.util.Map;

public interface IDataSource extends Iterable<Map.Entry<Double, Double[]>> {
	
	public void add(int series, Double x, Double y);

	public int addSeries(MeasurementElement measurement);

	public Double get(int series, Double x);

	public MeasurementElement getAxis();

	public DataSourceSeries getSeries(int series);

	public int getNumberOfSeries();

	public SeriesList getSeriesList();

	public int size();

	public Double firstKey();

	public Double lastKey();

	public int getNotHiddenNum();

	public void reset();

	public void correctLoadSizeLastEntry() throws SQLException;
}
