/*
 * Writes a data source out as CSV: a header row of quoted series names, then one row per time
 * point with the relative time and each series value. writeField, writeDouble and endLine append
 * to an in-memory buffer, tracking whether a comma is needed and whether unwritten text remains.
 * flush copies the buffer to the file. writeData flushes every 500 rows but not after the last
 * one, so callers must flush or close to write the tail.
 */
package com.zentera.webload.reporter.utils;

import com.zentera.webload.reporter.database.datasource.IDataSource;
import com.zentera.webload.reporter.model.measurement.CalculatedMeasurement;
import com.zentera.webload.reporter.model.measurement.CalculatedResults;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class CSVFileWriter extends FileWriter {
	
	private StringBuilder buf = new StringBuilder(1000);
	boolean flushed=true;
	boolean firstField=true;
	
	private static final char COMMA = ',';
	private static final char QUOTE = '"';

	public CSVFileWriter(File f, boolean isAppend) throws IOException {
		super(f, isAppend);
	}
	
	public void writeData(IDataSource series, CalculatedResults calcResults) throws IOException {
		writeField(series.getAxis().getMeasurementName());
		//Iterating over series, for each series iterate over all the results
		int n = series.getNumberOfSeries();
		int i;
		// skip[i] stays false for every series when calcResults is null or has no calculated
		// measurements.
		boolean[] skip = new boolean[n];

		//Iterate over all series; calculated measurements get no header column
		for (i=0;i<n;i++){

			MeasurementElement meas = series.getSeries(i).getMeasurement();
			boolean isCalc = false;
			if (calcResults != null && !calcResults.getCalcMeasurementList().isEmpty()) {
				String serieName = meas.getMeasurementName();
				for (CalculatedMeasurement calcMeas : calcResults.getCalcMeasurementList()) {
					if (calcMeas.getTemplateCalculated().getName().equals(serieName)) {
						isCalc = true;
					}
				}
				// Calculated measurements are skipped in the header and in the data rows, so
				// header and row widths stay equal.
				skip[i] = isCalc;
				if (isCalc)
					continue;
			}
			String displayName = meas.getFullName();
			writeField(displayName);
		}
		endLine();
		
		boolean isOrderChanged = series.getSeriesList().isOrderChanged();
	
		int cntTotalResultCount=0;
		// Each entry is one time point: its key is the relative time, and its value array is
		// indexed by original series position when the order has changed.
		for (Map.Entry<Double, Double[]> entry : series) {
			Double relTime = entry.getKey();
			writeDouble(relTime);
  
			Double[] values = entry.getValue();
			
			for(i=0;i<n;i++)
			{
				if (skip[i])
					continue;
				int index=i;
				// After reordering, display position i reads the array slot the series had
				// originally, so values stay under the right header.
				if (isOrderChanged)
					index = series.getSeries(i).getOriginalIndex();

				Double value = values[index];
				writeDouble(value);
			}  
			endLine();
			
			cntTotalResultCount++;
			int flushLimit=500;
			if(cntTotalResultCount==flushLimit)
			{
				cntTotalResultCount=0;
				// flush writes the buffer only when flushed is false, and replacing the buffer
				// afterwards keeps rows already written from being written again.
				flush();
				buf = new StringBuilder(1000);
			}
		}
	}
			


	private void writeField(String s) {

		if (!firstField)
			buf.append(COMMA);
		firstField = false;

		// Embedded quotes are doubled, so He said "hi" becomes "He said ""hi""".
		String escaptedString = s.replace("\"", "\"\"");
		
		buf.append(QUOTE);
		buf.append(escaptedString);
		buf.append(QUOTE);
		
		flushed = false;
	}

	private void writeDouble(Double d) {

		if (!firstField)
			buf.append(COMMA);
		firstField = false;

		// A null value leaves an empty field, as in 1.5,,2.0.
		if (d!=null)
			buf.append(d.toString());
		flushed = false;
	}

	private void endLine() {

		buf.append("\n");
		firstField = true;
		flushed = false;
	}

	
	@Override
	public void flush() throws IOException {
		if (!flushed) {
			super.write(buf.toString());
			super.flush();

			flushed = true;
		}
	}
	
	@Override
	public void close() throws IOException {
		flush();
		super.close();
	}
	
}
