/*
 * Builds the calculated measurements for a report. For each template expression it gathers the
 * data source series whose match names the expression references and splits them into groups. For
 * each group that supplies every referenced name, it appends a new output series to the data
 * source. Each result pairs the expression and group with a map from match name to source series
 * index and with the index of the new series. The expression engine reads and writes those indexes
 * for each row.
 */
package com.zentera.webload.reporter.model.measurement;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;
import com.zentera.webload.reporter.database.datasource.IDataSource;
import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.model.statistics.MeasurementMatch;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalculatedResults {

	private final List<CalculatedMeasurement> calcMeasurementList;
	private Logger log = LoggerFactory.getLogger(CalculatedResults.class);
	
	public CalculatedResults(IDataSource dataSource, List<TemplateCalculated> templateExpressionMeasurement, Template template) {
		calcMeasurementList = new ArrayList<CalculatedMeasurement>(2);
		// The template's match list is used only to find readable names for log messages.
		for (final TemplateCalculated expressionMeasurement : templateExpressionMeasurement) {
			//Create map of series
			addFromExpressionMeasurement(expressionMeasurement, dataSource, template.getCustomMeasurements().getMatchList());
		}
	}
	
	public List<CalculatedMeasurement> getCalcMeasurementList() {
		return calcMeasurementList;
	}
	
	private void addFromExpressionMeasurement(TemplateCalculated expressionMeasurement, IDataSource dataSource, List<MeasurementMatch> matchList) {
		
		// get series array related to current expression measurement
		final List<DataSourceSeries> varSeriesArray = new ArrayList<DataSourceSeries>();
		// A null reference list, or a null match name in it, drops the whole expression, and no
		// group gets a calculated measurement.
		if (expressionMeasurement.getReferencedMeasurementList() == null) {
			MessageUtils.showError("Invalid ExpressionMeasurement, no ReferencedMeasurementList defined. ExpressionMeasurement will be ignored " + expressionMeasurement.toString());
			return;
		}
		
		for (final ReferencedMeasurement referencedMeasurement : expressionMeasurement.getReferencedMeasurementList()) {
			final String matchName = referencedMeasurement.getMatchName(); 
			if (matchName == null) {
				MessageUtils.showError("Invalid expressionMeasurement, referencedMeasurement missing matchName. expressionMeasurement will be ignored " + referencedMeasurement.toString());
				return;
			}

			for (final DataSourceSeries dss : dataSource.getSeriesList().getSeriesArray()) {
				if (matchName.equals(dss.getMeasurement().getMatchName())) {
					varSeriesArray.add(dss);
				}
			}
		}
		
		final Map<String, List<DataSourceSeries>> groupedSeries = dataSource.getSeriesList().splitSeriesArray(varSeriesArray);
		
		for (final Map.Entry<String, List<DataSourceSeries>> e : groupedSeries.entrySet()) {
			final String group = e.getKey();
			final List<DataSourceSeries> dataSourceSeries = e.getValue();
			// Maps each match name to the series' original index, which is the slot holding its
			// value in a row of values. If a group holds two series with the same match name, the
			// later one wins.
			final Map<String, Integer> mapping = new HashMap<String, Integer>(dataSource.getSeriesList().getSeriesArray().size());
			
			for (final DataSourceSeries dss : dataSourceSeries) {
				mapping.put(dss.getMeasurement().getMatchName(), dss.getOriginalIndex());
			}
			
			// A group is used only if every referenced name, required or not, is present. For
			// names a and b, a group with a at index 3 and b at index 5 gets {a=3, b=5}, while a
			// group with only a is skipped.
			boolean addToList = true;
			for (final ReferencedMeasurement requiredMatch :  expressionMeasurement.getReferencedMeasurementList()) {
				final String matchName = requiredMatch.getMatchName();
				if (!mapping.containsKey(matchName)) {
					addToList = false;
					
					if (requiredMatch.isRequired()) {
						final String message = requiredMatch.getMessage();
						
						// A log line is written only for a missing required name whose message is
						// blank. The display name falls back to the match name when no entry in
						// the match list carries it.
						if (StringUtils.isBlank(message)) {
							String displayName = matchName;
							for (final MeasurementMatch measurementMatch : matchList) {
								if (matchName.equals(measurementMatch.getMatchName())) {
									displayName = measurementMatch.getMeasurementName();
									break;
								}
							}
							
							log.info(String.format("'%s' measurement not collected. " +
									"ExpressionMeasurement will not be used - %s", displayName, expressionMeasurement));
						}
					}
				}
			}
			
			if (addToList) {
				//Add all points
				final MeasurementElement me = new MeasurementElement("Total", expressionMeasurement.getName(), StatisticsEnum.NO_DATA);
				me.setDefault(true);
				
				if (!dataSourceSeries.isEmpty()) {
					me.setSessionName(dataSourceSeries.get(0).getSesionName());
				}
				
				// The new series receives the computed values, and its index is kept so the engine
				// knows where to write each result.
				final int seriesIndex = dataSource.addSeries(me);
				
				calcMeasurementList.add(new CalculatedMeasurement(expressionMeasurement, group, mapping, seriesIndex));
			}
		}
	}
}
