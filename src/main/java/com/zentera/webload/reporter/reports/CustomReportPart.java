/*
 * Builds and holds the chart data for one custom report section. resetCustomReportPart reads the
 * report's template, fills a DataSource from the database, orders its series, decides which series
 * start checked and, for summary x-axes, evaluates calculated measurements and builds a
 * CategoryDataSource. The list of unchecked measurements ties saving and display together:
 * loadFromXml restores it, setChecked applies it after each reset, setCheck updates it while
 * remembering is on, and serializeToXml writes the unchecked series back out. serializeToXml reads
 * dataSource, so a reset must run before saving.
 */
package com.zentera.webload.reporter.reports;

import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.database.datasource.CategoryDataSource;
import com.zentera.webload.reporter.database.datasource.DataSource;
import com.zentera.webload.reporter.database.datasource.DataSourceSeries;
import com.zentera.webload.reporter.database.datasource.IDataSource;
import com.zentera.webload.reporter.enums.ChartReturnValue;
import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.gallery.ParameterList;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.model.measurement.CalculatedMeasurement;
import com.zentera.webload.reporter.model.measurement.CalculatedResults;
import com.zentera.webload.reporter.model.measurement.ExpressionEngine;
import com.zentera.webload.reporter.model.measurement.TemplateCalculated;
import com.zentera.webload.reporter.model.measurement.TemplateRule;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.providers.series.CorrelationComparator;
import com.zentera.webload.reporter.ui.providers.series.MeasurementAlphabeticalComparator;
import com.zentera.webload.reporter.ui.providers.series.MeasurementAverageComparator;
import com.zentera.webload.reporter.ui.providers.series.MeasurementComparator;
import com.zentera.webload.reporter.ui.providers.series.SessionComparator;
import com.zentera.webload.reporter.ui.providers.series.SummaryComparator;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.XmlUtils;
import com.zentera.webload.reporter.validation.ValidationResults;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CustomReportPart implements XmlSerializable {
	private File chartImageFile;
	/**
	 * Rebuilt on every reset and null until the first one; serializeToXml walks its series
	 * directly.
	 */
	private IDataSource dataSource;
	// Holds measurement elements that should stay unchecked when the
	// datasource is created.
	private List<MeasurementElement> unmarkedMeasurementsList;
	/**
	 * Assigned only when the x-axis statistic is SUMMARY; other resets leave the earlier value or
	 * null in place.
	 */
	private CategoryDataSource categoryDataSource;
	private ValidationResults validationResults;
	/**
	 * Replaced only when the template has a calculated-measurement list; otherwise the value from
	 * an earlier reset stays.
	 */
	private CalculatedResults calculatedResults;
	private boolean isDetailedValidation;
	/**
	 * Set to true by setChecked when no top-results limit is given; no shown code sets it back to
	 * false.
	 */
	private boolean isRememberUnchecked;

	public CustomReportPart() {

	}

	/**
	 * Restores only the unchecked list and the validation flag; dataSource stays null until
	 * resetCustomReportPart runs.
	 */
	public CustomReportPart(Element customElement) throws LoadException {
		loadFromXml(customElement);
	}

	public void setChartImageFile(File chartImageFile) {
		this.chartImageFile = chartImageFile;
	}

	public File getChartImageFile() {
		return chartImageFile;
	}

	/**
	 * @return the dataSource
	 */
	public IDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * @return the isDetailedValidation
	 */
	public boolean isDetailedValidation() {
		return isDetailedValidation;
	}

	/**
	 * @param isDetailedValidation
	 *            the isDetailedValidation to set
	 */
	public void setDetailedValidation(boolean isDetailedValidation) {
		this.isDetailedValidation = isDetailedValidation;
	}

	public CategoryDataSource getCategoryDataSource() {
		return categoryDataSource;
	}

	/**
	 * @return the validationResults
	 */
	public ValidationResults getValidationResults() {
		return validationResults;
	}

	/**
	 * @return the calculatedResults
	 */
	public CalculatedResults getCalculatedResults() {
		return calculatedResults;
	}

	@Override
	public void serializeToXml(Element parent, Document document) {
		Element customElement = document.createElement(getXmlTag());
		List<MeasurementElement> unmarked = new ArrayList<MeasurementElement>();
		// Only unchecked series are written, so a reload can uncheck the same measurements again;
		// setSaveSesssion changes the live measurement before it is serialized.
		for (int i = 0; i < dataSource.getNumberOfSeries(); i++) {
			MeasurementElement element = dataSource.getSeries(i)
					.getMeasurement();
			// get all unchecked measurements and persist them only.
			if (!element.isCheck()) {
				element.setSaveSesssion(true);
				unmarked.add(element);
			}
		}
		XmlUtils.serializeList(unmarked, customElement, document);
		customElement.setAttribute("isDetailedValidation",
				Boolean.toString(isDetailedValidation));
		// With no parent the element is adopted into the document but not attached anywhere.
		if (parent != null) {
			parent.appendChild(customElement);
		} else {
			document.adoptNode(customElement);
		}
	}

	@Override
	public String getCollectionXmlTag() {
		// A null collection tag means this part is written as a single element with no wrapper.
		return null;
	}

	@Override
	public String getXmlTag() {
		return "customReport";
	}

	@Override
	public void loadFromXml(Element element) throws LoadException {
		// The loaded result replaces any earlier list; when it is non-null, setChecked applies it
		// instead of the top-results rule.
		unmarkedMeasurementsList = XmlUtils
				.loadList(element, MeasurementElement.class);
		String enable = element.getAttribute("isDetailedValidation");
		// DOM getAttribute gives an empty string for a missing attribute, so the current value is
		// kept, which is false on a new object.
		if (enable.length() > 0) {
			isDetailedValidation = Boolean.parseBoolean(enable);
		}
	}

	public ChartReturnValue resetCustomReportPart(Report report) {
		// Returns CHART_FAILED for a null measurement list, a null x-axis or an SQL error, and
		// CHART_NO_DATA_FAILED when no rows came back for visible series; in the no-data case
		// ordering and checking still run.
		ChartReturnValue returnValue = ChartReturnValue.CHART_OK;

		Template template = report.getTemplate();
		boolean isCorrelation = template.isCorrelation();
		MeasurementElement xAxis = template.getCustomMeasurements()
				.getXAxisMeasurement();
		StatisticsEnum aggregationFunction = template.getCustomMeasurements()
				.getAggregationFunction();
		// SUM_AVERAGE is the fallback SQL aggregation when the template names no function.
		String aggregation = StatisticsEnum.SUM_AVERAGE
				.getSqlAggregationFunction();
		ParameterList parameterList = report.getTemplate().getParameterList();
		if (aggregationFunction != null) {
			aggregation = aggregationFunction.getSqlAggregationFunction();
		}

		List<MeasurementElement> measurementList = report
				.getAllMeasurementElements();
		if (measurementList == null) {
			LoggerFactory.getLogger(getClass()).error(
					"Measurement List is null");
			return ChartReturnValue.CHART_FAILED;
		}
		if (xAxis == null) {
			LoggerFactory.getLogger(getClass()).error("X Axis is null");
			return ChartReturnValue.CHART_FAILED;
		}
		MeasurementElement correlationMeasurement = null;
		if (isCorrelation) {
			correlationMeasurement = report.getTemplate()
					.getCustomMeasurements().getCorrelationMeasurement();
		}

		// create data source
		dataSource = new DataSource(xAxis);
		// Series are added in the report's measurement order, and each hidden one also raises the
		// series list's hidden count.
		for (MeasurementElement measurement : measurementList) {
			dataSource.addSeries(measurement);
			if (measurement.isHidden()) {
				dataSource.getSeriesList().addHiddenMeasurement();
			}
		}
		// Create all calculated measurements before getting data from database
		List<TemplateCalculated> templateCalculatedList = report.getTemplate()
				.getCustomMeasurements().getTemplateCalculatedListList();

		// null might happen if template doesn't have calculated measurements.
		if (templateCalculatedList != null) {
			// Built from dataSource after all measurement series are added, so calculated series
			// follow the plain ones.
			calculatedResults = new CalculatedResults(dataSource,
					templateCalculatedList, report.getTemplate());
		}
		int rounding = 1;

		// For a load-size x-axis the rounding parameter becomes the session index: rounding 1
		// gives index 0, and rounding 10 gives index 10. Any other x-axis keeps rounding 1, so the
		// last-entry correction below is skipped.
		if (xAxis.equals(MeasurementElement.TOTAL_LOADSIZE_MEASUREMENT)) {
			rounding = parameterList.getParamValue(
					Constants.ReportParameterName.LOAD_SIZE_ROUNDING.name(), 1);
			if (rounding == 1) {
				xAxis.setSessionIndex(0);
			} else {
				xAxis.setSessionIndex(rounding);
			}
		}

		try {
			// The series count passed is measurementList.size(), which excludes calculated
			// measurements; the correlation measurement is null unless the template is a
			// correlation.
			ServiceLocator
					.getDatabaseServiceProvider()
					.getDatabase()
					.fillDataSource(xAxis, dataSource, measurementList.size(),
							report.createFilterString(),
							correlationMeasurement, aggregation);
			if (rounding != 1) {
				dataSource.correctLoadSizeLastEntry();
			}
		} catch (SQLException e) {
			MessageUtils.showError(
					"Database error while retrieving report data", e);
			return ChartReturnValue.CHART_FAILED;
		}

		// A result counts as empty only when at least one series is not hidden.
		if (dataSource.size() == 0 && dataSource.getNotHiddenNum() > 0) {
			returnValue = ChartReturnValue.CHART_NO_DATA_FAILED;
		}
		// set data source order and top-results
		List<DataSourceSeries> seriesArray = dataSource.getSeriesList()
				.getSeriesArray();
		String orderBy = parameterList.getParamValue(
				Constants.ReportParameterName.MEASUREMENT_ORDER_BY.name(),
				"None");
		// An explicit order parameter takes precedence over the regression session grouping below.
		if (!"None".equals(orderBy)) {
			dataSource.getSeriesList().setOrderChanged(true);
			MeasurementComparator measurementComparator = null;
			if ("Order by Value".equals(orderBy)) {
				if (isCorrelation) {
					measurementComparator = new CorrelationComparator();
				} else if (StatisticsEnum.SUMMARY.equals(xAxis
						.getStatistics())) {
					measurementComparator = new SummaryComparator();
				} else {
					measurementComparator = new MeasurementAverageComparator();
				}
			} else if ("Alphabetical order".equals(orderBy)) {
				measurementComparator = new MeasurementAlphabeticalComparator();
			}
			// Ascending only when the parameter equals 1, which is the default; any other value
			// sorts descending.
			boolean isAccending = (1 == parameterList.getParamValue(
					Constants.ReportParameterName.MEASUREMENT_ORDER_ACCENDING
							.name(), 1));
			measurementComparator.setAccending(isAccending);
			Collections.sort(seriesArray, measurementComparator);
			// The correlation series is found through indexOf with a probe series built from the
			// correlation measurement and moved to the front. Index 0 is already first, and -1
			// (not found) leaves the order alone.
			if (isCorrelation) {
				DataSourceSeries correlationSeries = new DataSourceSeries(
						correlationMeasurement, 0);
				int correlationIndex = seriesArray.indexOf(correlationSeries);
				if (correlationIndex > 0) {
					DataSourceSeries moveToTop = seriesArray
							.remove(correlationIndex);
					seriesArray.add(0, moveToTop);
				}
			}
		} else if (report.getTemplate().isRegression()) {
			// Collections.sort is stable, so for the session axes this first sort decides the
			// order among series that the descending session sort below treats as equal.
			if (xAxis.equals(MeasurementElement.MEASUREMENT_OVER_SESSION)
					|| xAxis.equals(MeasurementElement.NAME_OVER_SESSION)
					|| xAxis.equals(MeasurementElement.MEASUREMENT_OVER_SESSION_DESCENDING)) {
				SessionComparator comparator = new SessionComparator();
				if (xAxis.equals(MeasurementElement.NAME_OVER_SESSION)
						|| xAxis.equals(MeasurementElement.MEASUREMENT_OVER_SESSION))
					comparator.setAccending(true);
				Collections.sort(seriesArray, comparator);
			}
			SessionComparator comparator = new SessionComparator();
			comparator.setAccending(false);
			Collections.sort(seriesArray, comparator);

			dataSource.getSeriesList().setOrderChanged(true);
			List<MeasurementElement> existMeasurement = new ArrayList<MeasurementElement>();

			// group series of the same measurement next to each other
			for (int i = 0; i < seriesArray.size(); i++) {
				MeasurementElement compareMeasurement = new MeasurementElement(
						seriesArray.get(i).getMeasurement());
				if (existMeasurement.contains(compareMeasurement)) {
					continue;
				}
				existMeasurement.add(compareMeasurement);
				int insertionPoint = i + 1;
				for (int index = i + 1; index < seriesArray.size(); index++) {
					DataSourceSeries dataSourceSeries = seriesArray.get(index);
					MeasurementElement compareTo = new MeasurementElement(
							dataSourceSeries.getMeasurement());
					if (compareMeasurement.equals(compareTo)) {
						seriesArray.remove(index);
						seriesArray.add(insertionPoint, dataSourceSeries);
						insertionPoint++;
					}
				}
			}
		}
		// top x results
		int numToCheck = parameterList.getParamValue(
				Constants.ReportParameterName.TOP_RESULTS.name(), 0);
		// Runs after ordering, so a top-N limit counts from the sorted front.
		setChecked(seriesArray, numToCheck);

		// Calculated values and category data are built only for summary x-axes.
		if (xAxis.getStatistics().equals(StatisticsEnum.SUMMARY)) {
			if (calculatedResults != null
					&& !calculatedResults.getCalcMeasurementList().isEmpty()) {
				ExpressionEngine expressionEngine = new ExpressionEngine(
						calculatedResults.getCalcMeasurementList());

				// Each entry maps an x value to its row of series values, and the engine is given
				// the whole row.
				for (Map.Entry<Double, Double[]> entry : dataSource) {
					Double[] values = entry.getValue();
					expressionEngine.calculate(values);
				}

				// Calculates summary values for all calculated measurements
				for (CalculatedMeasurement calcMeasurement : calculatedResults
						.getCalcMeasurementList()) {
					// Summary values for a calculated measurement are taken from the series at the
					// index it recorded in CalculatedResults.
					int seriesIndex = calcMeasurement.getSeriesIndex();
					DataSourceSeries currSeries = dataSource.getSeries(seriesIndex);
					calcMeasurement.calcSummeryValues(currSeries);
				}
			}

			String sessionAggregation = parameterList.getParamValue(
					Constants.ReportParameterName.SESSION_AGGREGATION.name(),
					"None");
			categoryDataSource = new CategoryDataSource();
			categoryDataSource.createCategoryDataSource(dataSource, report
					.getTemplate().isRegression(), sessionAggregation);
		}

		// Analysis is on unless the parameter is set to something other than 1.
		boolean performAnalsis = (1 == parameterList.getParamValue(
				Constants.ReportParameterName.PERFORM_ANALYSIS.name(), 1));
		List<TemplateRule> templateRules = report.getTemplate()
				.getCustomMeasurements().getTemplateRules();

		// Clearing validationResults otherwise keeps results from an earlier reset from being
		// shown for this one.
		if (performAnalsis && templateRules != null && !templateRules.isEmpty()) {
			validationResults = new ValidationResults(report.getSession()
					.getSessionData().getStartTime().getTime());
		} else {
			validationResults = null;
		}

		return returnValue;
	}

	/**
	 * A known unchecked list wins: listed measurements are unchecked and every other series keeps
	 * its current state. Without a list, the first numToCheck series are checked and the rest
	 * unchecked; for example, 5 with 8 series checks indexes 0 to 4 and unchecks 5 to 7.
	 */
	private void setChecked(List<DataSourceSeries> seriesArray, int numToCheck) {
		// Without a top-results limit, remember what the user unchecks
		if (numToCheck == 0) {
			isRememberUnchecked = true;
		}
		if (unmarkedMeasurementsList != null) {
			for (int index = 0; index < seriesArray.size(); index++) {
				if (unmarkedMeasurementsList.contains(seriesArray.get(index)
						.getMeasurement())) {
					seriesArray.get(index).getMeasurement().setCheck(false);
				}
			}
			return;
		}
		if (numToCheck == 0) {
			// Zero means no limit, so up to 1000 series are checked.
			numToCheck = 1000;
		}
		for (int index = 0; index < seriesArray.size(); index++) {
			seriesArray.get(index).getMeasurement()
					.setCheck((index < (numToCheck)));
		}

	}

	/**
	 * Always updates the measurement. The unchecked list changes only after a reset ran with no
	 * top-results limit, and it is created on first use. Membership and removal use
	 * MeasurementElement equality.
	 */
	public void setCheck(MeasurementElement measurement, boolean isCheck) {
		measurement.setCheck(isCheck);
		if (isRememberUnchecked) {
			if (unmarkedMeasurementsList == null) {
				unmarkedMeasurementsList = new ArrayList<MeasurementElement>();
			}
			if (!isCheck) {
				unmarkedMeasurementsList.add(measurement);
			} else {
				unmarkedMeasurementsList.remove(measurement);
			}
		}
	}
}
