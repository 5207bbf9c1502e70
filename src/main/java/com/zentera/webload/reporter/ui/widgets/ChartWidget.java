/*
 * Plots a report's data source on an OLE chart control, either as per-series X/Y lines or, for
 * SUMMARY statistics, as a category chart built from the report's category data source. showChart
 * drives the whole build: it picks a Y-axis scaling mode, binds series to axes, fills values while
 * running the calculated-measurement and validation engines, draws threshold bands or lines,
 * imports sanitised XML chart settings, and applies visibility and colours. Validation failures
 * are kept in two structures, sectionMap for X-axis sections per failing row and
 * seriesToFailurePoints for per-point markers, which the re-mark, highlight and dim methods later
 * restyle. hookListeners feeds chart events and the series check table back into this state, and
 * its handlers read the data source and scale type that showChart sets, so a build must come
 * first.
 */
package com.zentera.webload.reporter.ui.widgets;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.database.datasource.CategoryDataSource;
import com.zentera.webload.reporter.database.datasource.DataSourceSeries;
import com.zentera.webload.reporter.database.datasource.IDataSource;
import com.zentera.webload.reporter.database.datasource.SeriesList;
import com.zentera.webload.reporter.enums.DashStyle;
import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.gallery.ParameterList;
import com.zentera.webload.reporter.model.measurement.CalculatedMeasurement;
import com.zentera.webload.reporter.model.measurement.CalculatedResults;
import com.zentera.webload.reporter.model.measurement.ExpressionEngine;
import com.zentera.webload.reporter.model.measurement.TemplateRule;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.chart.Axis;
import com.zentera.webload.reporter.ui.chart.AxisTitle;
import com.zentera.webload.reporter.ui.chart.ChartControl;
import com.zentera.webload.reporter.ui.chart.ChartFont;
import com.zentera.webload.reporter.ui.chart.Command;
import com.zentera.webload.reporter.ui.chart.CommandBar;
import com.zentera.webload.reporter.ui.chart.ConstantLine;
import com.zentera.webload.reporter.ui.chart.ConstantLineCollection;
import com.zentera.webload.reporter.ui.chart.PointAttributes;
import com.zentera.webload.reporter.ui.chart.SectionCollection;
import com.zentera.webload.reporter.ui.chart.SectionInfo;
import com.zentera.webload.reporter.ui.chart.Sections;
import com.zentera.webload.reporter.ui.chart.SeriesAttributes;
import com.zentera.webload.reporter.ui.chart.ToolBar;
import com.zentera.webload.reporter.ui.chart.ValueFormat;
import com.zentera.webload.reporter.utils.ChartElements;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.XmlUtils;
import com.zentera.webload.reporter.validation.ValidationEngine;
import com.zentera.webload.reporter.validation.ValidationResults;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Owns one chart control created on the given sash form and rebuilds it from the report on each
 * showChart call. The maps and flags below are recomputed during that build and then read by the
 * event handlers and the highlight methods, so they always describe the most recent build.
 */
@SuppressWarnings("nls")
public class ChartWidget {

	/**
	 * First axis index for the hidden per-series axes in auto-scale mode: series n is bound to
	 * axis n + 3, which keeps these axes above indexes 0 to 2.
	 */
	private static final int AXIS_OFFSET = 3;
	/**
	 * Divisor in markValidationSections: each started block of 100 data rows adds one point gap to
	 * a section's width, so 250 rows give ceil(2.5) = 3 gaps.
	 */
	private static final int MAX_CONSOLIDATE_Y_AXIS = 100;
	/**
	 * Converts second-based X keys into the day fractions used by OLE dates, so 3600 s becomes
	 * 3600 / 86400 ≈ 0.0417 days.
	 */
	private static final int SECONDS_IN_DAY = 60 * 60 * 24;
	/**
	 * Used in three ways: above this many rows the series markers are switched off, failure point
	 * pictures are recorded only below it, and it caps the number of validation sections, after
	 * which fillData drops all of them.
	 */
	private static final int MAX_POINT = 1000;
	/**
	 * Ceiling for the shared pictureNum count; once the count passes it, markFailurePoint stops
	 * recording and fillData discards this widget's failure point map.
	 */
	private static final int MAX_POINT_PICTURE = 10000;
	/** number of failure point pictures currently marked */
	private static int pictureNum = 0;
	private Logger log = LoggerFactory.getLogger(ChartWidget.class);
	private SashForm form;
	private ChartControl chart;
	
	/**
	 * Series index to Y-axis index. It is filled by setAxis calls that carry an axis name and by
	 * series that reuse a consolidated axis; series on unnamed or auto-scale axes are absent, so
	 * lookups can return null. checkSettingsFile uses it to decide which axis and series items
	 * survive.
	 */
	private Map<Integer, Integer> seriesToAxisMap = new HashMap<Integer, Integer>();
	/**
	 * Legend text per series index, written while the axes are built (the ratio text in auto-scale
	 * mode) and reapplied whenever a series is re-checked, because hidden series get an empty
	 * legend.
	 */
	private Map<Integer, String> seriesToNameMap = new HashMap<Integer, String>();
	/**
	 * Validation sections keyed by the raw data key of the failing row (seconds on time axes,
	 * before the OLE date shift). It is null when no row failed or when more than MAX_POINT rows
	 * failed.
	 */
	private Map<Double, SectionInfo> sectionMap;
	/** Map: series index to list of pairs of (point index, severity) */
	private HashMap<Integer, List<Map.Entry<Integer, Integer>>> seriesToFailurePoints;
	
	/**
	 * Series data of the current build, assigned at the start of showChart; the handlers added by
	 * hookListeners use it.
	 */
	private IDataSource dataSource;
	private Report report;

	private Observer chartObserver;
	/**
	 * One of the AXES_SCALE strings chosen by calculateScaleType; any value not matched by the
	 * axis builders falls to their last branch, which puts every series on axis 0.
	 */
	private String scaleType;
	/**
	 * Mirrors the CONTINUOUS_LINE parameter, but it is switched off for gallery types 2, 20, 12
	 * and 7 so that fillData keeps null points in their own row slots.
	 */
	private boolean continuousLine;
	/**
	 * True when the X-axis statistic is SUMMARY. The chart is then drawn from the category data
	 * source and its series do not match table rows one to one, so colour sync and per-series
	 * visibility are skipped.
	 */
	private boolean summaryChart;
	/**
	 * Series check table given to hookListeners; syncColors repaints its rows when a series colour
	 * changes.
	 */
	private CheckboxTableViewer tableViewer;
	/**
	 * Primary Y range in auto-scale mode, as a percentage of each series' scale ratio.
	 * recalculateAxis compares the chart's current range against these two values to detect an
	 * edit by the user.
	 */
	private double maxAutoScaleYaxis = 100;
	private double minAutoScaleYaxis = 0;
	/**
	 * Set when the imported settings contain a STACKED element; showChart then asks the chart to
	 * recalculate its scale after the import.
	 */
	private boolean isStacked;
	/**
	 * Last value passed to markValidationSections; a Property Change event re-marks sections only
	 * while it is true.
	 */
	private boolean isValidationMarked;
	/**
	 * Gap between data rows, taken from the session's report resolution in seconds, or in days
	 * when the X axis is a date or time. It is assigned only when validation rules and results
	 * exist.
	 */
	private Double pointDiff;
	/**
	 * True while the chart gallery is 2, 20, 12 or 7; in that state sections are placed by row
	 * position instead of by X value.
	 */
	private boolean isGalleryBarType;
	/**
	 * True while the per-session comparison colour table is applied; it is cleared when the user
	 * changes a colour or the palette.
	 */
	private boolean isRegressionColor;
	/**
	 * Set once any Editor Change event arrives; exportChartImage then leaves the data editor as
	 * the user left it.
	 */
	private boolean isChartEditorChanged;

	/**
	 * Only creates the chart control inside the form; nothing is plotted until showChart runs.
	 */
	public ChartWidget(Report report, SashForm form) {
		this.form = form;
		this.report = report;
		chart = new ChartControl(form);

	}

	public ChartControl getChart() {
		return chart;
	}

	/**
	 * Connects chart events and the series table's check boxes to this widget. It keeps the table
	 * for syncColors, registers one observer on the chart, and adds one check-state listener to
	 * the table.
	 */
	public void hookListeners(CheckboxTableViewer tableViewer) {
        this.tableViewer = tableViewer;
        
        
		// Chart events arrive as strings, and each branch handles one event name. Work that reads
		// or changes the chart again is posted with asyncExec, so it runs on the display thread
		// after the current notification has returned.
		chartObserver = new java.util.Observer() {

			public void update(Observable observable, Object value) {
				if (!(value instanceof String)) {
					return;
				}
				String arg = (String) value;

				// A user colour edit overrides the comparison palette. COMPARISON_COLORS is
				// therefore saved as 0, so the next full showChart keeps the user's colours
				// instead of running regressionChart again.
				if ("Pallete Changed".equals(arg) || "Color Changed".equals(arg)) {
					if (isRegressionColor) {
						isRegressionColor = false;
						report.getTemplate().getParameterList().findParameter(Constants.ReportParameterName.COMPARISON_COLORS.name()).setValue("0");
					}
					form.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							syncColors();
						}
					});
				} else if ("Editor Change".equals(arg)) {
					// The flag is recorded for exportChartImage. With a continuous line, showChart
					// has turned the data editor off; if it is still off, the user gets an info
					// message and the event stops here, without the dirty-flag call at the end.
					isChartEditorChanged = true;
					if (continuousLine && !chart.isDataEditor()) {
						MessageUtils.showInfo(Messages.ChartWidget_10);
						return;
					}
				} else if ("Zoom".equals(arg) && chart.getGallery() == 2) {
					form.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							zoom();
						}
					});

				} else if ("Highlighted".equals(arg)) {
					// Highlight changes only restyle failure-point markers and return before the
					// dirty-flag call.
					onHighlight();
					return;
				} else if ("Property Change".equals(arg)) {
					// In auto-scale mode the user may have edited the primary Y range, so the
					// hidden per-series axes are rescaled to match it. Sections are redrawn in
					// case the edit changed the gallery type.
					if (scaleType.equals("Auto scale to a single Y-Axis")) {
						recalculateAxis();
					}
					if (isValidationMarked) {
						form.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								remarkValidation();
							}
						});
					}
				}
				// Reached for every string event except those that return early above.
				report.setCustomPartDirty(false);

			}

			
		};
		chart.addObserver(chartObserver);
		
		
		// Applies a check-box change in the series table to the report and the chart. It refuses
		// to hide the last visible series and rebuilds summary charts completely.
		tableViewer.addCheckStateListener(new ICheckStateListener() { 
			public void checkStateChanged(CheckStateChangedEvent event) { 
		        if (!(event.getElement() instanceof DataSourceSeries)) {
                        return;
                }
		
		        DataSourceSeries dataSourceSeries = (DataSourceSeries)event.getElement();
		        boolean isCheck = event.getChecked();        
		        
	        	// Unchecking is refused for the last visible series. The count reads the
	        	// measurements before setCheck below updates them, so the series being unchecked
	        	// is still counted; counting stops at 2 because only "exactly one" matters.
	        	if (!isCheck) {
					int visibaleCount = 0;
					for (int i = 0; i < dataSource.getNumberOfSeries(); i++) {
						boolean visibaleSer = dataSource.getSeries(i).getMeasurement().isCheck();

						if (visibaleSer)
							visibaleCount++;

						if (visibaleCount > 1)
							break;
					}
					if (visibaleCount == 1) { 
						MessageUtils.showInfo(form.getShell(), Messages.ChartWidget_11);
						
						// The tick is put back in the table; the measurement was never changed, so
						// there is nothing else to undo.
						tableViewer.setChecked(dataSourceSeries, true);
				        return;
					}
	        	}

		        log.debug("interactive chart checked :" + event.getElement() + " : " + isCheck); //$NON-NLS-1$ //$NON-NLS-2$
		        report.getCustomReportPart().setCheck(dataSourceSeries.getMeasurement(), isCheck);
				
		        // The colour event listener is detached while series visibility changes, so the
		        // chart does not send events back for changes this code makes.
		        chart.removeListeners(ChartControl.COLOR_EVENT);
		        
		        // A summary chart aggregates the checked series into categories, so the category
		        // data is rebuilt from scratch and the whole summary chart redrawn instead of
		        // toggling one series.
		        if(summaryChart){
		        	// recreate summary chart data from updated ds
		        	report.getCustomReportPart().getCategoryDataSource().reset();
		        	String sessionAggregation  = report.getTemplate().getParameterList().getParamValue(Constants.ReportParameterName.SESSION_AGGREGATION.name(), "None");
		        	report.getCustomReportPart().getCategoryDataSource().createCategoryDataSource(
		        			dataSource, report.getTemplate().isRegression(),sessionAggregation);
		        	
		        	showSummaryChart();
		        
		        }else{
		        	
			        // Chart series share positions with the data source's series array, so the
			        // table element's position in that array is its chart index.
			        int seriesIndex = dataSource.getSeriesList().getSeriesArray().indexOf(dataSourceSeries); 
			        
			        SeriesAttributes series = chart.getSeries(seriesIndex);
			        
			        series.setVisible(isCheck);
			        
			        // Every SeriesAttributes, Axis, Sections or similar wrapper taken from the
			        // chart is closed right after use, here and throughout the class.
			        series.close();
			        
			        if (isCheck) {
			        	// The legend entry is emptied while the series is hidden and restored from
			        	// seriesToNameMap, which holds the ratio text in auto-scale mode.
			        	chart.setSerLeg(seriesIndex, seriesToNameMap.get(seriesIndex));
			        } else {
			        	chart.setSerLeg(seriesIndex, "");
			        	
			        }
		        }
		        chart.addListeners(21);		        
		        report.setCustomPartDirty(false);
			
			}
		    
		}
		);
	}

	/**
	 * Runs after a property change while sections are marked, and checks whether the gallery moved
	 * into or out of types 2, 20, 12 and 7, which place sections differently. If it did not move,
	 * or there are no sections, it does nothing.
	 */
	private void remarkValidation() {
		boolean galleryTypeChanged =false;
		int galleryType = chart.getGallery();
		if(galleryType == 2 ||
				galleryType == 20 ||
				galleryType == 12 ||
				galleryType == 7){
			// Entering the group with a continuous line: showChart reads CONTINUOUS_LINE itself,
			// so the parameter must read 0 during the rebuild for null points to stay in their own
			// slots. Both the parameter and the field go back to 1 afterwards, and the rebuild has
			// already recreated the sections, so the method returns.
			if(!isGalleryBarType){
				isGalleryBarType = true;
				galleryTypeChanged = true;
				if(continuousLine){
					continuousLine = false;
					report.getTemplate().getParameterList().findParameter(Constants.ReportParameterName.CONTINUOUS_LINE.name()).setValue("0");
					showChart(null, true);
					report.getTemplate().getParameterList().findParameter(Constants.ReportParameterName.CONTINUOUS_LINE.name()).setValue("1");
					continuousLine = true;
					return;
				}
				
			}
		}else{
			// Leaving the group with a continuous line: the chart is refilled with the parameter
			// still at 1, so null points are packed at the end again and the sections are rebuilt.
			if(isGalleryBarType){
				isGalleryBarType = false;
				galleryTypeChanged = true;	
				if(continuousLine){
					showChart(null, true);
					return;
				}
			}
		}
			
		// Otherwise only the section geometry depends on the gallery, so the sections are cleared
		// and redrawn at the positions that isGalleryBarType now selects.
		if(!galleryTypeChanged || sectionMap == null ||sectionMap.isEmpty())
			return;
		markValidationSections(false);
		markValidationSections(true);
		
	}

	/** Resets the X axis position after zooming a bar chart */
	private void zoom() {
		Axis axisX = chart.getAxisX();
		axisX.setPosition(0);
		axisX.close();
	}

	/**
	 * Copies each chart series colour into the matching data-source series and repaints its table
	 * row. The chart and the data source must have the same series count, otherwise
	 * IllegalArgumentException is thrown; summary charts never meet that rule, so they return
	 * first.
	 */
	@SuppressWarnings("boxing")
	private void syncColors() {
		if (summaryChart)
			return;
		
		int numOfSeries = chart.getNumSeries();
		
		if (numOfSeries != dataSource.getNumberOfSeries())
			throw new IllegalArgumentException("Cannot syncronize chart colors to series table. Chart has " +
					numOfSeries + " series, while the table has " +
					dataSource.getNumberOfSeries() );
		
		for (int i = 0; i < numOfSeries; i++) {
			
			
			SeriesAttributes seriesAttributes = chart.getSeries(i);
			DataSourceSeries dataSourceSeries = dataSource.getSeries(i);
			
			float floatColor = seriesAttributes.getColor();
			
			seriesAttributes.close();
			
			RGB rgb = ChartWidgetUtil.getRGBObject(floatColor);
			
			// setColorByRGB reports whether the colour changed, so only changed rows are
			// repainted.
			if (dataSourceSeries.setColorByRGB(form.getDisplay(), rgb)) {
				tableViewer.update(dataSourceSeries, null);
			}
			
			
		}
	}

	/**
	 * Rebuilds the chart from the report's current data source. With refreshOnly only the data is
	 * cleared, and settings import, toolbar trimming and comparison colours are skipped; otherwise
	 * all chart data is cleared and settings come from chartSettingsFile, or from the report's or
	 * the default settings when it is null. Returns false when there is no data source or when
	 * importSettings reports a force-zero X axis, and true otherwise.
	 */
	public boolean showChart(File chartSettingsFile, boolean refreshOnly ) {
		boolean importSuccess = true;
		dataSource = report.getCustomReportPart().getDataSource();

		if (dataSource == null) {
			log.error("No datasource set for : " + report.getName()); //$NON-NLS-1$
			return false;
		}
		int numOfSeries = dataSource.getNumberOfSeries();

		// Chart listeners are detached for the whole rebuild so the observer does not react to
		// these changes; they are reattached near the end.
		chart.removeListeners(0);
		
		if (refreshOnly) {
			chart.clearData(ChartControl.ClearDataFlag_Data);
		} else {
			chart.clearData(ChartControl.ClearDataFlag_All_Data);
		}

		// The parameter is read on every build, so remarkValidation can steer a rebuild by
		// changing it temporarily.
		continuousLine = (1 == report.getTemplate().getParameterList().getParamValue(Constants.ReportParameterName.CONTINUOUS_LINE.name(), 0));
		String timeType = "";
		summaryChart = dataSource.getAxis().getStatistics().equals(StatisticsEnum.SUMMARY);
		if(summaryChart){
			showSummaryChart();
			
		} else{

			
			int points = dataSource.size();
			
			// For example, 1500 rows turn markers off and 800 rows keep them.
			if (points > MAX_POINT) { 
				chart.setMarkerShape(ChartControl.MarkerShape_None);
				log.debug("more then " + MAX_POINT + " points for series in chart image.use MarkerShape_None" );
			} else { 
				chart.setMarkerShape(ChartControl.MarkerShape_Many);
			}
			 
			// Both the value buffer and the X-value buffer are sized series × rows; fillData
			// writes one slot per row in each series.
			chart.openData(ChartControl.COD_Values, numOfSeries, points);
			
			chart.openData(ChartControl.COD_XValues, numOfSeries, points);
	
			// The scale type must be known before the axes are built and before createThreshold,
			// which rescales the threshold levels in auto-scale mode.
			scaleType = calculateScaleType(numOfSeries);
			
			//axies:
			createAxies(numOfSeries);
			
			//fill
			timeType = fillData (numOfSeries, points);
			
			//create threshold:
			createThreshold(numOfSeries);
		}
		
		// Settings are imported after the fill, so checkSettingsFile can rewrite series Y axes
		// from the seriesToAxisMap that createAxies has just built.
		if(!refreshOnly){
			importSuccess = importSettings(chartSettingsFile);
			
			if (isStacked) {
				chart.recalcScale(); 
			}
			
			// For gallery types 2, 20, 12 and 7 a continuous line is switched off in the field
			// only (the parameter stays at 1), and the data is refilled so null points keep their
			// row positions.
			int galleryType = chart.getGallery();
			if(galleryType == 2 ||
					galleryType == 20 ||
					galleryType == 12 ||
					galleryType == 7){
				isGalleryBarType =true;
				if(continuousLine && !summaryChart){
					continuousLine = false;
					timeType = fillData (numOfSeries, dataSource.size());
				}
			}
			
			// When the UI provider supports the chart toolbar, fixed toolbar entries and gallery
			// sub-commands are removed by position and by command id.
			if (ServiceLocator.getUIServiceProvider().isChartToolbarSupported()) {
				ToolBar toolBarObj = chart.getToolBarObj();
				toolBarObj.RemoveAt(0, 1);
				toolBarObj.RemoveAt(1, 1);

				CommandBar commands = chart.getCommands();
				Command galeryCommand = commands.getItem(29470);
				galeryCommand.removeSubCommand(10);
				galeryCommand.removeSubCommand(10);
				galeryCommand.removeSubCommand(10);
				galeryCommand.removeSubCommand(5);
				galeryCommand.close();
				commands.close();
				toolBarObj.close();

			}

			// Comparison colours apply to non-summary regression reports while COMPARISON_COLORS
			// is 1, which is also its default.
			if(report.getTemplate().isRegression() && !summaryChart){
				isRegressionColor = (1 == (int) report.getTemplate().getParameterList().getParamValue(Constants.ReportParameterName.COMPARISON_COLORS.name(), 1));
				
				if(isRegressionColor){					
					regressionChart(numOfSeries);
				}
			}	
		}
		
		// Runs for refresh and full builds alike; with no sections and no failure points it
		// changes nothing.
		createValidationSections(timeType);
		
		//check visibility 
		if (!summaryChart) {
			// A series is shown only when it is checked and not hidden, and a hidden series also
			// gets an empty legend so that it drops out of the legend.
			SeriesList seriesList = dataSource.getSeriesList();
			for (int i = 0; i < numOfSeries; i++) {

				boolean isCheck = seriesList.get(i).getMeasurement().isCheck()
						&& !seriesList.get(i).getMeasurement().isHidden();

				SeriesAttributes series = chart.getSeries(i);

				series.setVisible(isCheck);

				series.close();

				if (isCheck) {

					chart.setSerLeg(i, seriesToNameMap.get(i));
				} else {						
					
					chart.setSerLeg(i, "");
				}

			}
		}
		
		chart.addListeners(0);
		
		// Colours are read back after the settings import and the comparison colouring, so the
		// table shows what the chart actually draws.
		syncColors();
		
		// The data editor is offered only without a continuous line, where chart slot i holds data
		// row i.
		chart.setDataEditor( !continuousLine); 
		
		return importSuccess;
	}
	

	/**
	 * Puts the validation results of the last fill on the chart: it adjusts the X range for time
	 * axes and draws the X sections when sections exist, then gives each recorded failure point
	 * its severity picture.
	 */
	private void createValidationSections(String timeType) {
		
		
		if (!(sectionMap == null || sectionMap.isEmpty() ) ) {
			// On time-based X axes the range is set explicitly, with pointDiff × factor of slack
			// at the top. For example, 600 rows on an absolute date axis give factor 600 / 30 =
			// 20, while 3000 rows give 100, which is capped at 40; relative time keeps factor 1
			// and the fixed base 10000 that fillData also uses.
			if (!isGalleryBarType &&
					("Absolute Date yyyy-MM-dd HH:mm:ss".equals(timeType) ||
							"Absolute Date Vertical yyyy-MM-dd HH:mm:ss".equals(timeType) ||
							"Absolute Time H:mm:ss".equals(timeType) ||
							"Relative Time H:mm:ss".equals(timeType))
		        ) {
				Axis axisX = chart.getAxisX();
				int factor = 1;
				
				double oleDate = 10000;			
				if ("Absolute Date yyyy-MM-dd HH:mm:ss".equals(timeType) ||
						"Absolute Date Vertical yyyy-MM-dd HH:mm:ss".equals(timeType) ||
						"Absolute Time H:mm:ss".equals(timeType)) {
					Timestamp startTime = report.getSession().getSessionData().getStartTime();				
					oleDate = ChartWidgetUtil.getOleDate(startTime);
					if("Absolute Date Vertical yyyy-MM-dd HH:mm:ss".equals(timeType))
						axisX.setLabelAngle(90);
					factor = dataSource.size() / 30;
					if(factor >40)
						factor = 40;
				}
				// X values use the same mapping as fillData, base plus seconds / 86400. For
				// example, relative time with keys 0 to 3600 and pointDiff 5 / 86400 gives min
				// 10000 and max 10000 + 3605 / 86400 ≈ 10000.0417.
				axisX.setMin(oleDate + dataSource.firstKey() / SECONDS_IN_DAY );
				axisX.setMax(oleDate + dataSource.lastKey() / SECONDS_IN_DAY + pointDiff * factor);
				axisX.close();
			}
			markValidationSections(true);
		}
		
		// Failure points recorded during fillData get a severity picture, marker shape 11 and size
		// 4; dimHighlighted returns markers to this same size 4.
		if(!(seriesToFailurePoints == null || seriesToFailurePoints.isEmpty())){
			for(Integer seriesIndex : seriesToFailurePoints.keySet()){
				List<Entry<Integer, Integer>> failurePoints = seriesToFailurePoints.get(seriesIndex);
				if(failurePoints == null)
					continue;
				for(Entry<Integer, Integer> pointNum : failurePoints){
					PointAttributes point = chart.getPoint(seriesIndex, pointNum.getKey());
					point.setPicture(ChartWidgetUtil.getMarkerfFromSeverity(pointNum.getValue()));
					point.setMarkerShape(11);			
					point.setMarkerSize(4);
					point.close();
				}				
			}
		}
	}

	/**
	 * Draws the summary chart from the category data source: one chart series per series-map entry
	 * and one X position per category. It builds the axes, writes the values and sets legends and
	 * category labels.
	 */
	private void showSummaryChart() {
		log.debug("Summary Chart for : " + report.getName());  //$NON-NLS-1$
		
		
		// Summary charts carry no per-series scale, so any ratio text left on the data-source
		// series by an auto-scale build is cleared.
		for(int seriesID =0 ; seriesID < dataSource.getNumberOfSeries() ; seriesID++){
			dataSource.getSeries(seriesID).setScale("");
		}
		
		CategoryDataSource cds = report.getCustomReportPart().getCategoryDataSource();
		log.debug(cds.toString());
		int seriesCount = cds.getNumberOfSeries();
		int categoryCount = cds.getCategoryCount();
		
		//axies:
		scaleType = calculateScaleType(seriesCount);
		// createSummaryAxies returns false only for auto scale, which writes its own ratio
		// legends; the legend loop below would otherwise replace them with plain series names.
		boolean setSerLeg = createSummaryAxies(seriesCount);
		
		// createThreshold returns at once for a series count of 0, so this call draws no threshold
		// bands or lines and removes none that already exist.
		createThreshold(0);
		
		// fill some data
		chart.openData(ChartControl.COD_Values, seriesCount, categoryCount);
		for(int s = 0 ; s <seriesCount; s++){
			for(int c = 0 ; c < categoryCount ; c++){
				Double val = cds.getDataItemByIndex(s,c);
				// Missing category values are plotted with the chart's hidden value instead of
				// zero.
				if(val == null){
					chart.setValue(s, c, chart.Hidden());
				}else{
					chart.setValue(s, c, val);
				}
				
			}
		}
		chart.closeData(ChartControl.COD_Values);
		
		if(setSerLeg){
			for(Map.Entry<String, Integer> seriesEntry : cds.getSeriesMap().entrySet()){
				chart.setSerLeg(seriesEntry.getValue(),seriesEntry.getKey());
			}
		}
		
		//x axis Category lables
		Axis axisX = chart.getAxisX();
		// Each category gets its full label and a key label of at most 50 characters; a
		// 60-character name becomes its first 47 characters plus "...".
		for(Map.Entry<String, Integer> categoryEntry : cds.getCategoryMap().entrySet() ){
			
			String label = categoryEntry.getKey();
			String keyLabel = label;
			if (label.length() > 50) {
				// no more than 50 characters 
				keyLabel = label.substring(0, 47).concat("...");
				
				log.debug("concat measuremenet label from :{} to: {}", label, keyLabel);
			}
			
			axisX.setLabel(categoryEntry.getValue(), label);
			axisX.setKeyLabel(categoryEntry.getValue(), keyLabel);
		}
		
		// Category positions are neither numbers nor times, so the X label format and the title
		// left by a non-summary build are cleared.
		ValueFormat labelsFormat = axisX.getLabelsFormat();
		labelsFormat.setAxisFormat(ValueFormat.AxisFormat_None);
		labelsFormat.setCustomFormat("");
		labelsFormat.close();
		
		OleAutomation titleAutomation = axisX.getTitle();
		AxisTitle axisTitle = new AxisTitle(titleAutomation);
		axisTitle.setTitleText("");
		axisTitle.close();
		
		axisX.close();
	}
	
	/**
	 * Gives each series of a regression report a colour chosen by its measurement and a shade and
	 * line style chosen by its session, so the same measurement from different sessions can be
	 * told apart. It writes the line style to the chart and the matching DashStyle to the
	 * data-source series.
	 */
	private void regressionChart(int numOfSeries) {
		log.debug("regression Chart for : " + report.getName());  //$NON-NLS-1$

		Map<MeasurementElement, Integer> measurementToColor = new HashMap<MeasurementElement, Integer>();
		Map<String, Integer> sessionToNum = new HashMap<String, Integer>();

		// Rows select the colour set for one distinct measurement (six rows) and columns a shade
		// for one session (five columns).
		float[][] regressionColors = new float[][] {
				{ 0x00B33600, 0x00FF4C00, 0x00FF5E1A, 0x00CC3D00, 0x00E64500 },

				{ 0x0000B300, 0x0000FF00, 0x001AFF1A, 0x0000CC00, 0x0000E600 },

				{ 0x001700E6, 0x007566FF, 0x00A399FF, 0x001900FF, 0x004733FF },

				{ 0x0000CCCC, 0x0066FFFF, 0x001AFF1A, 0x0000E6E6, 0x0000FFFF },

				{ 0x00B3A100, 0x00FFF7B3, 0x00D9C300, 0x00FFE600, 0x00FFF066 },

				{ 0x00B30077, 0x00FFCCEE, 0x00D90090, 0x00FF99DD, 0x00FF00AA }

		};
		int measurementIndex = 0;
		for (int i = 0; i < numOfSeries; i++) {
			DataSourceSeries dataSourceSeries = dataSource.getSeries(i);
			MeasurementElement measurementElement = dataSourceSeries.getMeasurement();
			SeriesAttributes seriesAttributes = chart.getSeries(i);
			int sessionIndex;
			String sesionName = measurementElement.getSessionName();
			MeasurementElement compareMeasurement = new MeasurementElement(measurementElement);

			// Sessions are numbered in order of first appearance: the first distinct session name
			// is 0, the next 1, and so on.
			if (sessionToNum.containsKey(sesionName)) {
				sessionIndex = sessionToNum.get(sesionName);
			} else {
				sessionIndex = sessionToNum.size();
				sessionToNum.put(sesionName, sessionIndex);
			}
			float dcolor = seriesAttributes.getColor();
			ChartWidgetUtil.getRGBObject(dcolor);
			// get num of elements in array:
			sessionIndex = sessionIndex % 5;
			// The map key is a MeasurementElement built from the series' measurement, so series
			// whose keys compare equal share a colour row.
			Integer index = measurementToColor.get(compareMeasurement);
			if (index == null) {
				// Only the first six distinct measurements get a row; later ones keep their
				// current colour but still get the session's line style.
				if (measurementIndex < 6) {
					seriesAttributes.setColor(regressionColors[measurementIndex][sessionIndex]);
					measurementToColor.put(compareMeasurement, measurementIndex);
					measurementIndex++;
				}
			} else {
				if (index < 6)
					seriesAttributes.setColor(regressionColors[index][sessionIndex]);
			}
			seriesAttributes.setLineStyle(sessionIndex);
			dataSourceSeries.setDashStyle(DashStyle.values()[sessionIndex]);
			seriesAttributes.close();
		}
	}

	/**
	 * Fills the chart's value and X-value buffers row by row from the data source. It also formats
	 * the X axis, runs calculated measurements and validation on each row, and collects validation
	 * sections and failure points. Returns the TIME_FORMAT value for time axes and an empty string
	 * otherwise; createValidationSections relies on that value.
	 */
	private String fillData(int numOfSeries, int points) {
		Axis axisX = chart.getAxisX();

		MeasurementElement xAxisElement = dataSource.getAxis();

		OleAutomation titleAutomation = axisX.getTitle();
		AxisTitle axisTitle = new AxisTitle(titleAutomation);
		ValueFormat labelsFormat = axisX.getLabelsFormat();
		double oleDate = 10000;			
		boolean isTimeDate = false;	
		String timeType = "";
		//x axis titles	
		if(xAxisElement.equals(MeasurementElement.TIME_MEASUREMENT)){			
			timeType = report.getTemplate().getParameterList().getParamValue(Constants.ReportParameterName.TIME_FORMAT.name(), "Relative Time H:mm:ss");			
			log.debug("chart timeType : " + timeType);  //$NON-NLS-1$
			axisTitle.setTitleText(timeType);
			axisX.setStep(0);
			
			if ("Absolute Date yyyy-MM-dd HH:mm:ss".equals(timeType) ||
					"Absolute Date Vertical yyyy-MM-dd HH:mm:ss".equals(timeType) ||
					"Absolute Time H:mm:ss".equals(timeType)) {
				Timestamp startTime = report.getSession().getSessionData().getStartTime();
				oleDate = ChartWidgetUtil.getOleDate(startTime);
			}
		
			if ("Absolute Date Vertical yyyy-MM-dd HH:mm:ss".equals(timeType) ||
					"Absolute Date yyyy-MM-dd HH:mm:ss".equals(timeType) ) {
				labelsFormat.setAxisFormat(ValueFormat.AxisFormat_DateTime);
				if("Absolute Date Vertical yyyy-MM-dd HH:mm:ss".equals(timeType))
					axisX.setLabelAngle(90);
				else
					axisX.setLabelAngle(0);
				labelsFormat.setCustomFormat("yyyy-MM-dd HH:mm:ss");
				isTimeDate = true;
			}else if("Relative Time H:mm:ss".equals(timeType) || "Absolute Time H:mm:ss".equals(timeType)){
				labelsFormat.setAxisFormat(ValueFormat.AxisFormat_Time);
				axisX.setLabelAngle(0);
				labelsFormat.setCustomFormat("H:mm:ss");
				isTimeDate = true;
			}else{
				labelsFormat.setAxisFormat(ValueFormat.AxisFormat_Number);
				axisX.setLabelAngle(0);
				labelsFormat.setCustomFormat("");
			}			
		} else {
			
			log.debug("chart over Measurement Type : " + xAxisElement.getMeasurementName()); //$NON-NLS-1$
			
			// A measurement X axis with a narrow range gets a finer step and more decimals. For
			// example, a range of 4 gives step 0.4 and format 0.##, a range of 0.5 gives step 0.05
			// and 0.###, and a range of 10 or more leaves the step to the chart.
			double difference = dataSource.lastKey() - dataSource.firstKey();
			labelsFormat.setAxisFormat(ValueFormat.AxisFormat_None);
			axisX.setLabelAngle(0);
			
			if (difference < 10) {
				axisX.setStep(difference / 10);
				if (difference < 1) {
					labelsFormat.setCustomFormat("0.###");
				} else {
					labelsFormat.setCustomFormat("0.##");
				}
				
			} else {
				labelsFormat.setCustomFormat("");
				axisX.setStep(0);
			}
			
			axisTitle.setTitleText(xAxisElement.getMeasurementName());
		}
		//if we have calculated measurements
		CalculatedResults calculatedResults = report.getCustomReportPart().getCalculatedResults();
		ExpressionEngine expressionEngine = null;
		if(!(calculatedResults == null || calculatedResults.getCalcMeasurementList().isEmpty()) ){
			expressionEngine = new ExpressionEngine(calculatedResults.getCalcMeasurementList());
		}
		
		//point validation
		List<TemplateRule> templateRules = report.getTemplate().getCustomMeasurements().getTemplateRules();
		ValidationResults validationResults = report.getCustomReportPart().getValidationResults();
		ValidationEngine validationEngine = null;
		
		// Sections from the previous fill are erased from the chart and forgotten before new ones
		// are collected.
		if (sectionMap != null) {
			markValidationSections(false);
			sectionMap.clear();
		}
		
		// Validation runs only when both the template rules and the report's validation results
		// exist, and pointDiff is assigned only on this path.
		if (!(templateRules == null || validationResults == null ) ) {
			validationEngine = new ValidationEngine(validationResults);
			validationEngine.initValidationRules(dataSource, templateRules,timeType,report.getTemplate());
			pointDiff = new Double(report.getSession().getReportResolution());
			if(isTimeDate)
				pointDiff = pointDiff / SECONDS_IN_DAY ;
		}  
		
		//start fill
		boolean orderChanged =  dataSource.getSeriesList().isOrderChanged();
		log.debug("orderChanged == " + orderChanged); //$NON-NLS-1$
		int[] seriesIdx = new int[numOfSeries];
		int[] fillNullIdx = new int[numOfSeries];
		Double firstKey = null;
		
		// Continuous-line mode packs visible values at the front of each series and writes null
		// rows from the back as hidden points at the first X value. For example, 5 rows holding v,
		// null, v, null, v give visible slots 0, 1, 2 and hidden slots 4 and 3, so the drawn line
		// has no gaps.
		if (continuousLine) {
			chart.getDataEditorObj().setHideXValues(true);
			log.debug("continuousLine == true"); //$NON-NLS-1$
			for (int i = 0; i < fillNullIdx.length; i++) {
				fillNullIdx[i] = points - 1;
			}
			if(isTimeDate)
				firstKey = oleDate + dataSource.firstKey() / SECONDS_IN_DAY;
			else
				firstKey = dataSource.firstKey();
			
		} else {
			chart.getDataEditorObj().setHideXValues(false);
		}
		
		double entryIndex = 0;
		int sectionIndex = 0;
		boolean isExceedSectionLimit = false;
		// Failure points from the previous fill are taken off the shared pictureNum count before
		// new ones are added.
		if (seriesToFailurePoints != null) {
			clearSeriesToFailurePoints();
		}
		int[] pointSeverity = new int[dataSource.getNumberOfSeries()];
		Arrays.fill(pointSeverity, 0);
		
		for (Map.Entry<Double, Double[]> entry : dataSource) {
			Double x = entry.getKey();
			
			if (isTimeDate)
				x = oleDate + x / SECONDS_IN_DAY;
			Double[] values = entry.getValue();
			if (expressionEngine != null) {
				expressionEngine.calculate(values);
			}
			// The per-series severities are reset for each row. A positive row severity opens a
			// new X section keyed by the raw key, up to MAX_POINT sections; one more failing row
			// sets isExceedSectionLimit, and all sections are discarded after the loop.
			if (validationEngine != null) {
				Arrays.fill(pointSeverity, 0);
				int severity = validationEngine.validate(entry.getKey(),values, pointSeverity);
				if (severity > 0 && !isExceedSectionLimit) {
					if (sectionIndex == 0 && sectionMap == null)
						sectionMap = new HashMap<Double, SectionInfo>();
					
					// limit the number of validation sections
					if(sectionIndex < MAX_POINT){
						SectionInfo section = new SectionInfo(sectionIndex++,entryIndex,x,severity);
						sectionMap.put(entry.getKey(), section);
					}else{
						isExceedSectionLimit = true;
					}
				}
					
				// entryIndex counts every validated row and becomes the section position on
				// galleries that place sections by row.
				entryIndex++;
			}
				
			
			for (int series = 0; series < values.length; series++) {
				int index = series;

				if (orderChanged)
					index = dataSource.getSeries(series).getOriginalIndex();
				// Null values are written as hidden points, at the back of the series for a
				// continuous line and in their own slot otherwise.
				Double y = values[index];
				int pointSev = pointSeverity [index];
				if (y == null) {
					if (continuousLine) {
						chart.setValue(series, fillNullIdx[series], chart.Hidden());
						chart.setXValue(series, fillNullIdx[series], firstKey);
						fillNullIdx[series]--;					
					} else {
						chart.setValue(series, seriesIdx[series], chart.Hidden());
						chart.setXValue(series, seriesIdx[series], x);
						seriesIdx[series]++;
					}
				} else {
					chart.setValue(series, seriesIdx[series], y);
					chart.setXValue(series, seriesIdx[series], x);
					// Failure pictures are recorded only when there are fewer than MAX_POINT rows,
					// and only for values that the validation marked.
					if (pointSev > 0 && points < MAX_POINT) {					
						markFailurePoint(series, seriesIdx[series], pointSev);
					}
					seriesIdx[series]++;
				}
			}
		}

		chart.closeData(ChartControl.COD_Values);
		chart.closeData(ChartControl.COD_XValues);
		labelsFormat.close();
		axisTitle.close();
		axisX.close();
		
		// After the fill, createCalculateAxies sets the gallery and axes of each calculated series
		// from its filled values.
		if (expressionEngine != null )
			createCalculateAxies(calculatedResults.getCalcMeasurementList());
		
		if (sectionMap != null) {
			if (isExceedSectionLimit) {
				sectionMap.clear();
				sectionMap = null;
			} 
		}
		// When there are no sections to show, dataSource.reset() is called; a chart with sections
		// skips it.
		if(sectionMap == null)
			dataSource.reset();
		
		// If the shared count passed MAX_POINT_PICTURE during this fill, this widget drops all of
		// its failure points.
		if (seriesToFailurePoints != null  ) {
			if((pictureNum) > MAX_POINT_PICTURE) {
				seriesToFailurePoints.clear();
				seriesToFailurePoints = null;
			} 
		}
		
		return timeType;
	}

	/**
	 * Subtracts this widget's recorded points from the static pictureNum, which every ChartWidget
	 * instance shares, then empties the map. For example, lists of 3 and 5 points lower the count
	 * by 8.
	 */
	private void clearSeriesToFailurePoints() {
		int size = 0 ;
		for(Integer seriesIndex : seriesToFailurePoints.keySet()){
			List<Entry<Integer, Integer>> failurePoints = seriesToFailurePoints.get(seriesIndex);
			if(failurePoints == null)
				continue;
			size += failurePoints.size();
		}
		pictureNum = pictureNum - size;
		seriesToFailurePoints.clear();
	}

	/**
	 * Records one failure point as (chart slot, severity) under its series and increments the
	 * shared count. The limit is checked before the increment, so the count can reach
	 * MAX_POINT_PICTURE + 1, which fillData then detects.
	 */
	private void markFailurePoint(int series, int pointNum, int pointSev) {
		if(pictureNum> MAX_POINT_PICTURE)
			return;
		pictureNum++;
		
		if (seriesToFailurePoints == null)
			seriesToFailurePoints = new HashMap<Integer, List<Entry<Integer, Integer>>>(dataSource.getNumberOfSeries());
		
		List<Entry<Integer, Integer>>  failureList = seriesToFailurePoints.get(series);
		if(failureList == null){
			failureList =  new ArrayList<Entry<Integer, Integer>>();
			seriesToFailurePoints.put(series, failureList);
		}
		
		Entry<Integer, Integer> entry = new AbstractMap.SimpleEntry<Integer, Integer>(pointNum,pointSev);
		failureList.add(entry);
	}

	/**
	 * With mark true, draws each stored section on the X axis. On time or number axes a section is
	 * centred on its X value with half width ceil(rows / 100) × pointDiff / 2, so 250 rows and
	 * pointDiff 0.5 give 0.75 on each side; under isGalleryBarType it is centred on row position +
	 * 1 with half width 0.5. With mark false all X-axis sections are cleared. The flag is stored
	 * even when there is nothing to draw.
	 */
	@SuppressWarnings("boxing")
	public void markValidationSections(boolean mark) {
		isValidationMarked = mark;
		
		if (sectionMap == null ||sectionMap.isEmpty() || summaryChart)			
			return;
		Axis axisX = chart.getAxisX();
		if(mark){
			double maxEntryIndex = dataSource.size();
			double scale = 0.5;
			if(!isGalleryBarType){
				scale = Math.ceil(maxEntryIndex / MAX_CONSOLIDATE_Y_AXIS );
				scale = scale * pointDiff / 2;
			}
			for (Map.Entry<Double, SectionInfo> sectionEntry : sectionMap.entrySet()) {
				SectionInfo sectionInfo = sectionEntry.getValue();
	            Sections section = axisX.getSections(sectionInfo.getSectionIndex());
	            double xValue = sectionInfo.getXValue();
	            if(isGalleryBarType)
	            	xValue = sectionInfo.getEntryIndex() + 1;
	            section.setFrom(xValue - scale);
	            section.setTo(xValue  + scale);
	            int severity  =sectionInfo.getSeverity();
	            if(severity > 0)
	            	section.setBackColor(ChartWidgetUtil.getBackgroundColorfFromSeverity(severity));
	            section.close();
			}
		}else{
			SectionCollection sectionCollection = axisX.getSections();
            sectionCollection.clear();
            sectionCollection.close();
		}
		
		axisX.close();
		
	}

	/**
	 * Chooses the settings file, sanitises it through checkSettingsFile, imports it as XML and
	 * checks the X axis afterwards. If sanitising fails it tries the default file; with no file at
	 * all the chart keeps its built-in defaults and the method still returns true.
	 */
	private boolean importSettings(File chartSettingsFile) {

		// With overwrite true the caller's own file may be rewritten in place, whereas the
		// report's stored settings are sanitised into a temporary copy.
		boolean overwrite = true;
		
		if (chartSettingsFile == null) {
			chartSettingsFile =  report.getChartSettings();
			overwrite = false;
		}
		
		// If checkSettingsFile throws, the variable keeps the file it already had, and that file
		// is then imported unchanged.
		if (chartSettingsFile != null) {
			try {
				chartSettingsFile = checkSettingsFile(chartSettingsFile, overwrite );
			} catch (Exception e) {
				log.error("Failed to load chart Settings. Use system default :", e);
			}
		}
		
		
		if (chartSettingsFile == null)
			chartSettingsFile = getDefaultChartSettings();
		
		if (chartSettingsFile == null) {
			log.error("Failed to find Import chart Settings.Use ChartFX defaults");
			return true;
		}
		
		log.debug("Import chart Settings from  {}", chartSettingsFile);
		
		chart.importSettings(ChartControl.FileFormat.XML, chartSettingsFile.getAbsolutePath());

		// An X axis that is force-zero after the import makes the method return false; the
		// imported settings stay applied.
		Axis axisX = chart.getAxisX();
		boolean forceZero = axisX.isForceZero();
		
		if (forceZero)
			log.error("Error loading chart setting from {}. X Axis is not force-zero.", chartSettingsFile);
		
		axisX.close();
		if (forceZero)
			return false;
		return true;
	}

	/**
	 * Looks for defaultChart.xml in the "_System Templates" folder under the GALLERY_PATH
	 * preference, and returns null when either the folder or the file is absent.
	 */
	public File getDefaultChartSettings() {
		String galleryPath = Activator.getDefault().getPreferenceStore().getString("GALLERY_PATH");

		File systemDir = new File(galleryPath, "_System Templates");
		if (systemDir.exists()) {
			File defaultChartSettings = new File(systemDir, "defaultChart.xml");
			if (defaultChartSettings.exists()) {
				return defaultChartSettings;
			}
		}
		return null;
	}

	/**
	 * Removes from the settings XML every part that would override what the current build has set:
	 * per-point and marker data, axis scaling and titles, axes that no series uses, and series
	 * visibility. It also rewrites each series' YAXIS to the axis chosen by the build. Returns the
	 * file to import, or null on any load, structure, number or save failure.
	 */
	private File checkSettingsFile(File chartSettingsFile, boolean overwrite) throws DOMException {

		boolean changed = false;
		Document document = null;
		try {
			document = XmlUtils.loadDocumentFromFile(chartSettingsFile);
		} catch (LoadException e) {
			log.error("Failed to load chart Settings.Use system default :", e);
			return null;
		}
		
		if (document == null) {
			log.error("Failed to load chart Settings.document is null.Use system default.");
			return null;
		}
		if( log.isDebugEnabled()) {
			try {
				log.debug("Write chart Settings before changing to log:\n{}",XmlUtils.saveDocumentToString(document));
			} catch (SaveException e) {
				log.debug("Failed to Write chart Settings to log ", e);
			}
		}
			

		
		// Removals are collected here and applied at the end because DOM NodeLists are live, and
		// deleting children inside these loops would shift the lists being walked.
		ArrayList<ChartElements> elementsToRemove = new ArrayList<ChartElements>();		

		Element documentElement = document.getDocumentElement();
		
		NodeList childNodes = documentElement.getChildNodes();

		// Top-level POINT and MARKERSHAPE elements are always dropped, and SERIES too while
		// comparison colours are on; a STACKED element only sets isStacked.
		for (int index = 0; index < childNodes.getLength(); index++) {
			Node child = childNodes.item(index);

			if (child.getNodeType() == Node.ELEMENT_NODE) {
				String nodeName = child.getNodeName();
				if ("POINT".equals(nodeName) ||"MARKERSHAPE".equals(nodeName) ||
						(isRegressionColor && "SERIES".equals(nodeName))) {
					elementsToRemove.add(new ChartElements (documentElement, (Element) child));
				} else if ("STACKED".equals(nodeName)) {
					isStacked = true;
				}
			}
		}
		
		NodeList axisListElement = documentElement.getElementsByTagName("AXIS");
		Element axisElement = null;

		// Exactly one AXIS element is required, and any other count makes the whole file unusable.
		if (axisListElement.getLength() != 1) {
			log.error("Failed to load chart Settings.Error in tag :AXIS");
			return null;
		} 
		axisElement = (Element) axisListElement.item(0);
		
		NodeList itemElements = axisElement.getElementsByTagName("ITEM");		
		int itemLength = itemElements.getLength();		
		
		// Items without an index attribute are left alone. Axis item 2 loses LABELSFORMAT, STEP,
		// SECTIONS and PIXPERUNIT; any other item whose index is not a value in seriesToAxisMap is
		// removed. Every kept item, item 2 included, loses STYLE, AUTOSCALE, VISIBLE, POSITION,
		// MIN, MAX and TITLE, so the values set by setAxis and the other builders survive the
		// import.
		for (int i = 0; i < itemLength; i++) {
			Element itemElement =  (Element) itemElements.item(i);				
			String axisIndexString = itemElement.getAttribute("index");
			if (!axisIndexString.isEmpty()) {
				Integer axisIndex = null;
				try {
					axisIndex = Integer.valueOf(axisIndexString);

				} catch (NumberFormatException e) {
					log.error("Failed to load chart Settings.Use system default.", e);
					return null;
				}
				
				if (axisIndex == 2){
					
					childNodes = itemElement.getChildNodes();
					for (int index = 0; index < childNodes.getLength(); index++) {
						Node child = childNodes.item(index);
		
						if (child.getNodeType() == Node.ELEMENT_NODE) {
							String nodeName = child.getNodeName();
							if ("LABELSFORMAT".equals(nodeName) ||
									"STEP".equals(nodeName) ||
									"SECTIONS".equals(nodeName) ||
									"PIXPERUNIT".equals(nodeName)){
								elementsToRemove.add(new ChartElements (itemElement, (Element) child));
							} 
						}
					}
						
				} else if (! seriesToAxisMap.containsValue(axisIndex) ) {
					elementsToRemove.add(new ChartElements (axisElement,itemElement));
					continue;
				} 
				childNodes = itemElement.getChildNodes();
				for (int index = 0; index < childNodes.getLength(); index++) {
					Node child = childNodes.item(index);
	
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						String nodeName = child.getNodeName();
						if ("STYLE".equals(nodeName) ||
								"AUTOSCALE".equals(nodeName)||
								"VISIBLE".equals(nodeName) ||
								"POSITION".equals(nodeName) ||
								"MIN".equals(nodeName) ||
								"TITLE".equals(nodeName) ||
								"MAX".equals(nodeName)){
									elementsToRemove.add(new ChartElements (itemElement, (Element) child));
						} 
					}
				}
			}
		}
					
		NodeList seriesListElement = documentElement.getElementsByTagName("SERIES");
		

		// Series items are checked only when there is exactly one SERIES element and comparison
		// colours are off. Items at or beyond the current series count are removed, and items for
		// existing series lose POINTLABELALIGN, VISIBLE and TYPEMASK.
		if (seriesListElement.getLength() == 1 && !isRegressionColor) {
			
			
			Element seriesElement = (Element) seriesListElement.item(0);
			
			itemElements = seriesElement.getElementsByTagName("ITEM");		
			itemLength = itemElements.getLength();	
			int numOfSeries = dataSource.getNumberOfSeries();
			for (int seriesId =0 ; seriesId < itemLength; seriesId++) {
				Element itemElement =  (Element) itemElements.item(seriesId);				
				String seriesIndexString = itemElement.getAttribute("index");
				if (!seriesIndexString.isEmpty()) {
					Integer seriesIndex = null;
					try {
						seriesIndex = Integer.valueOf(seriesIndexString);

					} catch (NumberFormatException e) {
						log.error("Failed to load chart Settings.Use system default.", e);
						return null;
					}
					
					if (seriesIndex < numOfSeries ) { 
						
						NodeList yaxisElements = itemElement.getElementsByTagName("YAXIS");
						
						if (yaxisElements.getLength() == 1) {
							
							Element yAxisElement =  (Element) yaxisElements.item(0);
							// A series with no mapped axis loses its whole item; otherwise YAXIS
							// is set to the mapped index, so a saved file cannot move a series to
							// another axis.
							Integer axisNum = seriesToAxisMap.get(seriesIndex);
							
							if (axisNum == null) {
								elementsToRemove.add(new ChartElements (seriesElement, itemElement));
								continue;
								
							} else {
								String axisId = axisNum.toString();
								//Set YAxis num
								yAxisElement.setTextContent(axisId);
								changed = true;
							}
						}
						
						
						childNodes = itemElement.getChildNodes();
						for (int index = 0; index < childNodes.getLength(); index++) {
							Node child = childNodes.item(index);
							
							if (child.getNodeType() == Node.ELEMENT_NODE) {
								String nodeName = child.getNodeName();
								if ("POINTLABELALIGN".equals(nodeName) ||
										"VISIBLE".equals(nodeName) ||
										"TYPEMASK".equals(nodeName)) {
									
									elementsToRemove.add(new ChartElements (itemElement, (Element) child));
								} 
							}
						}
					} else {
						elementsToRemove.add(new ChartElements (seriesElement, itemElement));
					}
				}
			}	
		}
		
		// A file that needs no change is returned as it is. Otherwise the removals are applied and
		// the document is saved, either over the caller's file or, for the report's own settings,
		// into a temp file deleted when the JVM exits, so the stored file is not rewritten.
		if (changed || !elementsToRemove.isEmpty() ) {
			
			for (ChartElements chartElements : elementsToRemove) {
				chartElements.getPerent().removeChild(chartElements.getElementToRemove());
			}
			if (!overwrite) {
				try {
					chartSettingsFile = File.createTempFile("userChart", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (IOException e) {
					log.error("Failed to load chart Settings.Failed to create temp file.Use system default :", e);
					return null;
				}
			
				chartSettingsFile.deleteOnExit();
			}
			
			try {
				XmlUtils.saveDocumentToFile(document, chartSettingsFile);
				if( log.isDebugEnabled()) {
						log.debug("Change chart Settings to {}.writing copy for debugging to log:\n{} ",chartSettingsFile, XmlUtils.saveDocumentToString(document));
				}
				return chartSettingsFile;
			} catch (SaveException e) {
				log.error("Failed to load chart Settings.Failed to replace files.Use system default :", e);
				return null;
			}
			
		}
		
		return chartSettingsFile;
	} 	

	/**
	 * Writes the chart settings as XML to the given file, which must not be null because
	 * Assert.isNotNull throws on null. Before the export the font size is read and written back,
	 * and file mask 65471 is set.
	 */
	public void exportSettings(File userChartSettings) {
		Assert.isNotNull(userChartSettings, "Failed to save chart settings");
		String fileName = userChartSettings.getAbsolutePath();
		
		OleAutomation fontAutomation = chart.getFont();
		ChartFont chartFont = new ChartFont(fontAutomation);
		
		int fontSize =  chartFont.getFontSize();
		chartFont.setFontSize(fontSize);		
		chartFont.close();
		
		chart.setFileMask(65471);
		chart.export(ChartControl.FileFormat.XML, fileName);
		
	}



	/**
	 * Saves the chart as a bitmap. The data editor is switched off during the export and back on
	 * afterwards, but only if it was on and no Editor Change event has arrived; otherwise the
	 * image shows the editor state as it is.
	 */
	public void exportChartImage(String fileName) {
		
		boolean isDataEditor = chart.isDataEditor() && !isChartEditorChanged;
		if (isDataEditor)
			chart.setDataEditor(false);
		
		chart.export(ChartControl.FileFormat.Bitmap, fileName);
		
		if(isDataEditor)
			chart.setDataEditor(true);
		
		log.debug("Chart image Exported to {}", fileName);
	}
	
	/**
	 * Binds a chart series to an axis and closes the axis given. With a name, the axis is titled,
	 * auto-scaled, shown and forced to zero, and the binding is stored in seriesToAxisMap; with
	 * null, the axis is hidden and not forced to zero, and nothing is stored.
	 */
	private void setAxis(Axis axis, int seriesIndx, int axisIndex, String axisName) {
		SeriesAttributes scaleSeries = chart.getSeries(seriesIndx);
		scaleSeries.setYAxis(axisIndex);
		
		if(axisName != null){
			OleAutomation titleAutomation = axis.getTitle();
			AxisTitle axisTitle = new AxisTitle(titleAutomation);
			axisTitle.setTitleText(axisName);
			axisTitle.close();
			
			axis.setAutoScale(true);
			axis.setVisible(true);
			axis.setForceZero(true);
			
			// Odd indexes from 3 upward (3, 5, 7, ...) get position 0.
			if ((axisIndex > 2) && (axisIndex % 2 == 1)) {
				axis.setPosition(0);				
			}
			
			seriesToAxisMap.put(seriesIndx, axisIndex);			
		}else{
			axis.setVisible(false);
			axis.setForceZero(false);
		}
		
		scaleSeries.close();
		
		axis.close();
		
	}


	/**
	 * Rounds n up to a scale of the form 2, 5 or 10 times a power of ten: with scale the power of
	 * ten not below n, it returns scale / 5 or scale / 2 when n lies strictly below them, else
	 * scale. For example, 15 → 20, 37 → 50, 50 → 100, 100 → 100 and 0.3 → 0.5. For n = 0, log10
	 * gives negative infinity and the result is 0, which callers test for.
	 */
	private double calculateScale(double n) {
		double scale =  Math.pow(10 , Math.ceil(Math.log10(n)));
	    if (n < (scale / 5)) {
	    	return (scale / 5);
	    }
	    if (n < (scale / 2)) {
	    	return (scale / 2);
	    }
	    return scale;
	}


	/**
	 * Draws the THRESHOLD and THRESHOLD_TOLERANCE levels on the Y axis. Without X validation
	 * sections they become two Y sections, one from threshold to threshold + tolerance and one
	 * from there upward; with sections they become two constant lines on axis 0. A series count of
	 * 0 returns at once.
	 */
	private void createThreshold(int numOfSeries) {
		if (numOfSeries == 0)
			return;
		
		ParameterList parameterList = report.getTemplate().getParameterList();	
		
		double threshold = parameterList.getParamValue(Constants.ReportParameterName.THRESHOLD.name(), 0.0);
		double threshold_tolernace = parameterList.getParamValue(Constants.ReportParameterName.THRESHOLD_TOLERANCE.name(), 0.0);
		// upperBound pads the top level by 5 % and rounds up: threshold 80 with tolerance 10 gives
		// ceil(94.5) = 95.
		double upperBound = Math.ceil((threshold + threshold_tolernace) * 1.05);
				
		// no threshold and tolerance set: remove threshold sections and lines
		Axis axisY = chart.getAxisY();
		// With no level set, the two threshold sections and the two constant lines are removed,
		// index 1 before index 0 so that the first removal does not shift the second.
		if (upperBound <= 0 ) {
			
			SectionCollection sectionCollection = axisY.getSections();
			int count = sectionCollection.count();
			if (count > 0) {
				if (count > 1)
					sectionCollection.removeAt(1);
				sectionCollection.removeAt(0);
			}
			sectionCollection.close();
			ConstantLineCollection constantLineCollection = chart.getConstantLines();
			count = constantLineCollection.count();
			if (count > 0) {
				if (count > 1)
					constantLineCollection.removeAt(1);
				constantLineCollection.removeAt(0);
			}
			constantLineCollection.close();
			
			log.debug("createThreshold : no thresholds");
			return;
		}
		
		Double maxValue = 0.0;
		if(summaryChart){
			CategoryDataSource cds = report.getCustomReportPart().getCategoryDataSource();
			
			for(int c = 0 ; c < cds.getCategoryCount() ; c++){
				Double val = cds.getDataItemByIndex(0,c);
				if(val != null && val > maxValue)
					maxValue = val;
			}	
		}else{
			// The reference maximum is the maximum of series 0, raised in consolidate mode to the
			// largest maximum among series on axis 0.
			maxValue = dataSource.getSeries(0).getMax();
		}
		
		
		// In auto-scale mode the levels are converted to the primary percentage axis. With the
		// default maximum 100, a series 0 maximum of 37 gives ratio 50 and factor 2, so threshold
		// 80 and tolerance 10 are drawn at 160 and 180.
		if (scaleType.equals("Auto scale to a single Y-Axis")) {
			double scaleRatio = calculateScale(maxValue);
			if (scaleRatio == 0)
				scaleRatio = 1;
			
			// scale threshold and tolerance to the auto-scaled Y axis
			double thresholdFactor = maxAutoScaleYaxis / scaleRatio ;
			threshold = threshold * thresholdFactor;
			threshold_tolernace = threshold_tolernace * thresholdFactor;
			
		} else if (scaleType.equals("Consolidate Y-Axes by type")) {
			if(summaryChart){
				CategoryDataSource cds = report.getCustomReportPart().getCategoryDataSource();
		
				for(Map.Entry<Integer, Integer> seriesEntry : seriesToAxisMap.entrySet()){
					if(seriesEntry.getValue() == 0){						
						Double tempMax = 0.0;
						for(int c = 0 ; c < cds.getCategoryCount() ; c++){
							Double val = cds.getDataItemByIndex(seriesEntry.getKey(), c);
							if(val != null && val > tempMax)
								tempMax = val;
						}
						if(tempMax > maxValue)
							maxValue = tempMax;
					}
				}
			}else{
				for (int seriesIndx = 0; seriesIndx < numOfSeries; seriesIndx++) {
					if(seriesToAxisMap.get(seriesIndx) == 0){
						double tempMax = dataSource.getSeries(seriesIndx).getMax();
						if(tempMax > maxValue)
							maxValue = tempMax;
					}
				}
			}
			// Outside auto scale the Y axis is set to 0..upperBound only when the data maximum
			// lies below it, which brings both levels inside the axis range.
			if (maxValue < upperBound) {
				axisY.setMax(upperBound);
				axisY.setMin(0);
			}
		}else if(maxValue < upperBound){
			axisY.setMax(upperBound);
			axisY.setMin(0);
		}
		
		log.debug("createThreshold : yellow - from: {} ,red - from: {}", threshold , threshold + threshold_tolernace);
		// The colours for the sections and lines are fixed here; the red section has no upper
		// bound set.
		if (sectionMap == null ) {
			
			Sections yellowSections = axisY.getSections(0);
			yellowSections.setFrom(threshold);
			yellowSections.setTo(threshold + threshold_tolernace);
			yellowSections.setBackColor(0x00CCFFFF);
			yellowSections.close();		
			
			Sections redSections = axisY.getSections(1);		
			redSections.setFrom(threshold + threshold_tolernace);
			redSections.setBackColor(0x00B3B3FF);
			redSections.setTextColor(0x00B3B3FF);
			redSections.close();
		} else {
			ConstantLine yellowLine = chart.getConstantLines(0);
			yellowLine.setAxis(0);
			yellowLine.setColor(0x0066E2F2);
			yellowLine.setWidth(2);
			yellowLine.setValue(threshold);
			
			ConstantLine redLine = chart.getConstantLines(1);
			redLine.setAxis(0);
			redLine.setColor(0x008080FF);
			redLine.setWidth(2);
			redLine.setValue(threshold + threshold_tolernace);
			
		}
		axisY.close();
		
	}

	/**
	 * Reads AXES_SCALE (default "Consolidate Y-Axes by type") and falls back to auto scale when
	 * the axes it would need exceed MAX_Y_AXES (default 10). Consolidation needs one axis per
	 * distinct axis name, and separate axes need one per series.
	 */
	private String calculateScaleType(int numOfSeries) {
		ParameterList parameterList = report.getTemplate().getParameterList();	
		String calculatedScaleType = parameterList.getParamValue(Constants.ReportParameterName.AXES_SCALE.name(), "Consolidate Y-Axes by type");
		
		int maxYaxes = parameterList.getParamValue(Constants.ReportParameterName.MAX_Y_AXES.name(), 10);
		if (calculatedScaleType.equals("Consolidate Y-Axes by type") || calculatedScaleType.equals("Separate Y-Axes")) {
			int axesCount = 0;
			if (calculatedScaleType.equals("Consolidate Y-Axes by type")) {
				Set<String>uniqueAxisNames = new HashSet<String>();
				if(summaryChart){
					CategoryDataSource cds = report.getCustomReportPart().getCategoryDataSource();
					for (String axisName : cds.getAxisList()) {
						uniqueAxisNames.add(axisName);
					}
				}else{
					for (int i = 0; i < numOfSeries; i++) {
						uniqueAxisNames.add(dataSource.getSeries(i).getMeasurement().getAxisName());
					}
				}
				axesCount = uniqueAxisNames.size();
			}
			else if (calculatedScaleType.equals("Separate Y-Axes")) {
				axesCount = numOfSeries;
			}
			
			// For example, 12 series with 4 axis names stay consolidated, whereas 12 separate axes
			// exceed 10 and switch to auto scale.
			if (axesCount > maxYaxes){
				log.debug("Axes count: "+axesCount+">"+maxYaxes+"(max), using auto-scale.");
				calculatedScaleType = "Auto scale to a single Y-Axis";
			}
		}
		
		log.debug("ScaleType : " + calculatedScaleType); //$NON-NLS-1$
		return calculatedScaleType;
	}

	/**
	 * Summary-chart counterpart of createAxies, driven by the category data source's axis list and
	 * series map; seriesToAxisMap is rebuilt from empty. Returns false only for auto scale, which
	 * writes its own ratio legends.
	 */
	private boolean createSummaryAxies(int seriesCount) {
		CategoryDataSource cds = report.getCustomReportPart().getCategoryDataSource();
		seriesToAxisMap.clear();
		
		if (scaleType.equals("Consolidate Y-Axes by type")) {
			Map<String, Integer>rangeNameToIdxMap = new HashMap<String, Integer>();
			List<String> axisList = cds.getAxisList();
			for (int seriesIndx = 0; seriesIndx < axisList.size(); seriesIndx++) {
				String axisName = axisList.get(seriesIndx);
				
				if (rangeNameToIdxMap.containsKey(axisName)) {
					int axisIndex = rangeNameToIdxMap.get(axisName);
					SeriesAttributes scaleSeries = chart.getSeries(seriesIndx);
					scaleSeries.setYAxis(axisIndex);
					scaleSeries.close();
					seriesToAxisMap.put(seriesIndx, axisIndex);
				} else {
					// New axis names receive indexes 0, 1, 3, 4, ..., skipping 2. For example,
					// names A, B, A, C give A → 0, B → 1, A reuses 0, and C → 3.
					int axisIndex = rangeNameToIdxMap.size();
		
					if (axisIndex > 1) 
						axisIndex++;
					
					Axis axis = chart.getAxis(axisIndex);
					
					setAxis(axis, seriesIndx, axisIndex, axisName);
					

					rangeNameToIdxMap.put(axisName, axisIndex);
				}
			}
			return true;
		}  else if (scaleType.equals("Separate Y-Axes")) {
			// The skip is applied to a counter that is also advanced after each series, so the
			// indexes run 0, 1, 3, 5, 7, ...
			int axisIndex = 0;
			for(Map.Entry<String, Integer> seriesEntry : cds.getSeriesMap().entrySet()){
				String seriesName = seriesEntry.getKey();
				Integer value = seriesEntry.getValue();
				log.debug("using axis : " + seriesName); 
				
				
				if (axisIndex > 1) 
					axisIndex++;
				
				Axis axis = chart.getAxis(axisIndex);
				setAxis(axis, value, axisIndex, seriesName);				
				axisIndex++;	
			}
			return true;
		}else if (scaleType.equals("Show only trends")) {
			// Every axis is hidden through setAxis with a null name, and only (0, 0) is recorded,
			// so checkSettingsFile keeps axis item 0 and drops the other axis items.
			seriesToAxisMap.put(0, 0);
			for(Map.Entry<String, Integer> seriesEntry : cds.getSeriesMap().entrySet()){
				Integer seriesID = seriesEntry.getValue();
				int axisIndex = seriesID;
				if (axisIndex > 1) 
					axisIndex++;
				Axis axis = chart.getAxis(axisIndex);
				setAxis(axis, seriesID, axisIndex, null);				
			}
			return true;
		} else if (scaleType.equals("Auto scale to a single Y-Axis")) {
			// The primary Y axis spans minAutoScaleYaxis to maxAutoScaleYaxis, and each series in
			// map order gets its own hidden axis from index 3 up whose maximum is the series'
			// scale ratio. A series whose largest value is 37 gets ratio 50, so 37 is drawn at 74
			// on the 0–100 primary axis, with legend "name 1 : 50 ".
			Axis  axisY = chart.getAxisY();
			OleAutomation titleAutomation = axisY.getTitle();
			AxisTitle axisTitle = new AxisTitle(titleAutomation);
			axisTitle.setTitleText("");
			axisTitle.close();
			axisY.setMax(maxAutoScaleYaxis);
			axisY.setMin(minAutoScaleYaxis);
			axisY.setVisible(true);
			axisY.close();
			
			int axisID = AXIS_OFFSET;
			for(Map.Entry<String, Integer> seriesEntry : cds.getSeriesMap().entrySet()){
				String seriesName = seriesEntry.getKey();
				Integer seriesID = seriesEntry.getValue();
				
				Double max = 0.0;
				for(int c = 0 ; c < cds.getCategoryCount() ; c++){
					Double val = cds.getDataItemByIndex(seriesID, c);
					if(val != null && val > max)
						max = val;
				}
				Double scaleRatio = calculateScale(max);
				
				String ratioString = null;
				int divider = 1;

				// A ratio of 0 comes from an all-zero or empty series, so the legend shows 1;
				// ratios below 1 are formatted through ChartWidgetUtil.getRatio.
				if(scaleRatio == 0 ){
					ratioString = String.format("%s %d : %.0f ",seriesName, divider, 1.0);	
				} else if (scaleRatio < 1) {
					ratioString = String.format("%s %d : %.0f ",seriesName, divider, ChartWidgetUtil.getRatio(scaleRatio));	
				} else {
					ratioString = String.format("%s %d : %.0f ",seriesName, divider, scaleRatio);		
				}

				chart.setSerLeg(seriesID, ratioString);
				log.debug("createAxies : " + ratioString); //$NON-NLS-1$

				Axis axis = chart.getAxis(axisID);
				axis.setVisible(false);
				axis.setMax(scaleRatio);
				axis.setMin(0);
				axis.close();

				SeriesAttributes scaleSeries = chart.getSeries(seriesID);
				scaleSeries.setYAxis(axisID);										
				axisID ++;										
			}
			return false;
		} else {
			// Any other scale type puts every series on axis 0 and clears the primary Y title.
			Axis axisY = chart.getAxisY();						
			OleAutomation titleAutomation = axisY.getTitle();
			AxisTitle axisTitle = new AxisTitle(titleAutomation);
			axisTitle.setTitleText("");
			axisY.close();
			
			seriesToAxisMap.put(0, 0);						
			for(Map.Entry<String, Integer> seriesEntry : cds.getSeriesMap().entrySet()){
				Integer seriesID = seriesEntry.getValue();
				SeriesAttributes scaleSeries = chart.getSeries(seriesID);
				scaleSeries.setYAxis(0);																									
			}
			return true;
		}
	}

	/**
	 * Assigns each data-source series to a Y axis according to scaleType and stores its legend
	 * text in seriesToNameMap; both maps are rebuilt from empty. It does nothing for zero series,
	 * which leaves the maps from the previous build in place.
	 */
	private void createAxies(int numOfSeries) {
		if (numOfSeries < 1)
			return;
		seriesToNameMap.clear();
		seriesToAxisMap.clear();
		
		// Series share an axis when their measurements report the same axis name; new names get
		// indexes 0, 1, 3, 4, ... in order of first appearance.
		if (scaleType.equals("Consolidate Y-Axes by type")) {
			Map<String, Integer>rangeNameToIdxMap = new HashMap<String, Integer>();
			for (int seriesIndx = 0; seriesIndx < numOfSeries; seriesIndx++) {					
				String seriesName = dataSource.getSeries(seriesIndx).toString();			
				seriesToNameMap.put(seriesIndx, seriesName);
				String axisName = dataSource.getSeries(seriesIndx).getMeasurement().getAxisName();
				log.debug("using axis " + axisName  + ", for " + seriesName); //$NON-NLS-1$ //$NON-NLS-2$ 
				
				if (rangeNameToIdxMap.containsKey(axisName)) {
					int axisIndex = rangeNameToIdxMap.get(axisName);
					SeriesAttributes scaleSeries = chart.getSeries(seriesIndx);
					scaleSeries.setYAxis(axisIndex);
					scaleSeries.close();
					seriesToAxisMap.put(seriesIndx, axisIndex);
				} else {
					// For example, axis names A, B, C, B give A → 0, B → 1, C → 3 (index 2 is
					// skipped), and the second B reuses axis 1.
					int axisIndex = rangeNameToIdxMap.size();
		
					if (axisIndex > 1) 
						axisIndex++;
					
					Axis axis = chart.getAxis(axisIndex);
					
					setAxis(axis, seriesIndx, axisIndex, axisName);			

					rangeNameToIdxMap.put(axisName, axisIndex);
				}
			}
		} else if (scaleType.equals("Separate Y-Axes")) {
			// Series i gets axis i, or i + 1 from the third series on, giving 0, 1, 3, 4, 5, ...
			for (int i = 0; i < numOfSeries; i++) {
				String seriesName = dataSource.getSeries(i).toString();				
				seriesToNameMap.put(i, seriesName);
				log.debug("using axis : " + seriesName); //$NON-NLS-1$	
				
				int axisIndex = i;
				if (axisIndex > 1) 
					axisIndex++;
				
				Axis axis = chart.getAxis(axisIndex);
				setAxis(axis, i, axisIndex, seriesName);
				axis.close();
			}
		} else if (scaleType.equals("Show only trends")) {
			seriesToAxisMap.put(0, 0);
			// Scale text is cleared and every axis is hidden through setAxis with a null name;
			// only series 0 appears in seriesToAxisMap.
			for (int seriesID = 0; seriesID < numOfSeries; seriesID++) {
				DataSourceSeries currSeries = dataSource.getSeries(seriesID);
				currSeries.setScale("");
				seriesToNameMap.put(seriesID, currSeries.toString());							
				int axisIndex = seriesID;
				if (axisIndex > 1) 
					axisIndex++;
				Axis axis = chart.getAxis(axisIndex);
				setAxis(axis, seriesID, axisIndex, null);
			}
		} else if (scaleType.equals("Auto scale to a single Y-Axis")) {
			Axis  axisY = chart.getAxisY();
			OleAutomation titleAutomation = axisY.getTitle();
			AxisTitle axisTitle = new AxisTitle(titleAutomation);
			axisTitle.setTitleText("");
			axisTitle.close();
			axisY.setMax(maxAutoScaleYaxis);
			axisY.setMin(minAutoScaleYaxis);
			axisY.setVisible(true);
			axisY.close();
			
			// Series n is bound to hidden axis n + 3 with range 0..ratio, so its values are drawn
			// as a percentage of its ratio on the primary axis. The ratio text is stored on the
			// series via setScale: "1" for ratio 0, the raw decimal below 1, and a whole number
			// otherwise.
			for (int seriesID = 0; seriesID < numOfSeries; seriesID++) {
				int axisID = seriesID + AXIS_OFFSET;
				DataSourceSeries currSeries = dataSource.getSeries(seriesID);
				Double scaleRatio = calculateScale(currSeries.getMax());
				String scaleRatioString = null;
				
				String ratioString = null;
				int divider = 1;
				if(scaleRatio == 0 ){
					scaleRatioString = "1";
					ratioString = String.format("%s %d : %.0f ",currSeries.toString(), divider, 1.0);	
				} else if (scaleRatio < 1) {
					scaleRatioString = scaleRatio.toString();
					ratioString = String.format("%s %d : %.0f ",currSeries.toString(), divider, ChartWidgetUtil.getRatio(scaleRatio));	
				} else {
					scaleRatioString = String.format("%.0f", scaleRatio);
					ratioString = String.format("%s %d : %.0f ",currSeries.toString(), divider, scaleRatio);		
				}
				currSeries.setScale(scaleRatioString);
				seriesToNameMap.put(seriesID, ratioString);
				log.debug("createAxies : " + ratioString); //$NON-NLS-1$
				
				Axis axis = chart.getAxis(axisID);
				axis.setVisible(false);
				axis.setMax(scaleRatio);
				axis.setMin(0);
				axis.close();

				SeriesAttributes scaleSeries = chart.getSeries(seriesID);
				scaleSeries.setYAxis(axisID);									
			}			
		} else {

			Axis axisY = chart.getAxisY();						
			OleAutomation titleAutomation = axisY.getTitle();
			AxisTitle axisTitle = new AxisTitle(titleAutomation);
			axisTitle.setTitleText("");
			axisY.close();
			
			// Only series 0 is recorded, so checkSettingsFile removes the YAXIS-bearing items of
			// all other series.
			seriesToAxisMap.put(0, 0);
			for (int seriesID = 0; seriesID < numOfSeries; seriesID++) {
				String seriesName = dataSource.getSeries(seriesID).toString();				
				seriesToNameMap.put(seriesID, seriesName);
				log.debug("using axis : " + seriesName); //$NON-NLS-1$	
				SeriesAttributes scaleSeries = chart.getSeries(seriesID);
				scaleSeries.setYAxis(0);								
									
			}
		}				
	}


	
		/**
		 * Runs after fillData for each calculated measurement. It computes the summary values from
		 * the filled series, applies the template's gallery type when it is non-zero and, outside
		 * auto scale, sets the mapped axis maximum to the series maximum. In auto scale it gives
		 * the series its hidden ratio axis and legend exactly as createAxies does, using the
		 * filled values.
		 */
		private void createCalculateAxies(List<CalculatedMeasurement> calcMeasurementList) {
		
		for (CalculatedMeasurement calcMeasurement : calcMeasurementList) {
			int seriesIndex = calcMeasurement.getSeriesIndex();
			
			
			DataSourceSeries currSeries = dataSource.getSeries(seriesIndex);
			calcMeasurement.calcSummeryValues(currSeries);
				
			int galleryType = calcMeasurement.getTemplateCalculated().getGalleryType();
			SeriesAttributes seriesAttributes = chart.getSeries(seriesIndex);
			
			// A gallery type of 0 leaves the series' gallery unchanged.
			if (galleryType != 0) {
				seriesAttributes.setGallery(galleryType);
				if (!scaleType.equals("Auto scale to a single Y-Axis")) {
					
					Integer axisNum = seriesToAxisMap.get(seriesIndex);
					
					if (axisNum != null) {
						Axis axis = chart.getAxis(axisNum);

						axis.setMax(currSeries.getMax());
						axis.close();
					}
				}
			}

			if (scaleType.equals("Auto scale to a single Y-Axis")) {
				int axisID = seriesIndex + AXIS_OFFSET;

				Double scaleRatio = calculateScale(currSeries.getMax());

				String scaleRatioString = null;

				String ratioString = null;
				int divider = 1;
				if(scaleRatio == 0 ){
					scaleRatioString = "1";
					ratioString = String.format("%s %d : %.0f ",currSeries.toString(), divider, 1.0);	
				} else if (scaleRatio < 1) {
					scaleRatioString = scaleRatio.toString();
					ratioString = String.format("%s %d : %.0f ",currSeries.toString(), divider, ChartWidgetUtil.getRatio(scaleRatio));	
				} else {
					scaleRatioString = String.format("%.0f", scaleRatio);
					ratioString = String.format("%s %d : %.0f ",currSeries.toString(), divider, scaleRatio);		
				}
				currSeries.setScale(scaleRatioString);
				seriesToNameMap.put(seriesIndex, ratioString);
				log.debug("createAxies : " + ratioString); //$NON-NLS-1$

				Axis axis = chart.getAxis(axisID);
				axis.setVisible(false);
				axis.setMax(scaleRatio);
				axis.setMin(0);
				axis.close();

				seriesAttributes.setYAxis(axisID);

			}
			
			seriesAttributes.close();
		}
	}

	/**
	 * Runs after a property change in auto-scale mode. When the primary Y range differs from the
	 * stored one, the new range is stored and every hidden ratio axis is set to the same fraction
	 * of its ratio; with ratio 50 and a new primary range of 10..60, the axis becomes 5..30, so
	 * the series stay aligned with the primary scale.
	 */
	private void recalculateAxis() {
		Axis axisY = chart.getAxisY();
		double max = axisY.getMax();
		double min = axisY.getMin();
		axisY.close();
		// Detection is by exact comparison with the last stored range.
		if( max == maxAutoScaleYaxis && min == minAutoScaleYaxis){
			//no change
			return;
		}
		maxAutoScaleYaxis = max;
		minAutoScaleYaxis = min;
		
		if (summaryChart) {
			CategoryDataSource cds = report.getCustomReportPart().getCategoryDataSource();
			int axisID = AXIS_OFFSET;
			for (Map.Entry<String, Integer> seriesEntry : cds.getSeriesMap().entrySet()) {
				Integer seriesID = seriesEntry.getValue();
				Double seriesMax = 0.0;
				for (int c = 0; c < cds.getCategoryCount(); c++) {
					Double val = cds.getDataItemByIndex(seriesID, c);
					if (val != null && val > seriesMax)
						seriesMax = val;
				}
				Double scaleRatio = calculateScale(seriesMax);
				Axis axis = chart.getAxis(axisID);
				axis.setMax(scaleRatio * max / 100);
				axis.setMin(scaleRatio * min / 100);
				axis.close();
				axisID++;
			}
			return;
		}
		
		// Non-summary axes follow the seriesID + AXIS_OFFSET numbering of createAxies, whereas
		// summary axes follow the series-map order used by createSummaryAxies.
		for (int seriesID = 0; seriesID < chart.getNumSeries(); seriesID++) {
			int axisID = seriesID + AXIS_OFFSET;
			DataSourceSeries currSeries = dataSource.getSeries(seriesID);
			Double scaleRatio = calculateScale(currSeries.getMax());
			Axis axis = chart.getAxis(axisID);
			axis.setMax(scaleRatio * max / 100);
			axis.setMin(scaleRatio * min / 100);
			axis.close();
		}
		
		
	}

	public String getScaleType() {
		return scaleType;
	}

	/**
	 * Detaches the observer added by hookListeners, then disposes the chart control.
	 */
	public void dispose() {
		if (chart != null) {
			chart.deleteObserver(chartObserver);
			chart.dispose();
		}
	}

	/**
	 * While the chart reports a highlighted series, failure-point markers on every other series
	 * are switched off; when highlighting ends they get marker shape 11 again, the shape
	 * createValidationSections gave them. The colour event listener is detached meanwhile, as in
	 * the check-state listener.
	 */
	@SuppressWarnings("boxing")
	protected void onHighlight() {
		if (seriesToFailurePoints == null || seriesToFailurePoints.isEmpty() )
			return;
		
		int highlightedSeriesIndex = chart.getHighlightedSeriesIndex();
		
		int markerShape = ChartControl.MarkerShape_None;
		// isHighlightOn is false once highlighting ends, which selects shape 11 instead of no
		// marker.
		if (!chart.isHighlightOn())
			markerShape = 11;
		
		chart.removeListeners(ChartControl.COLOR_EVENT);
		for (Integer seriesIndex : seriesToFailurePoints.keySet()) {
			if (seriesIndex != highlightedSeriesIndex) {
				List<Entry<Integer, Integer>> failurePoints = seriesToFailurePoints.get(seriesIndex);
				for (Entry<Integer, Integer> pointNum : failurePoints) {
					PointAttributes point = chart.getPoint(seriesIndex, pointNum.getKey());
					point.setMarkerShape( markerShape);
					point.close();
				}
			}
		}
		chart.addListeners(21);
	}


	/**
	 * Emphasises the given series: failure markers grow to size 6, and line width and marker size
	 * rise by 2. Sections whose raw data key appears in failedTimeList are recoloured by severity
	 * 1 to 4 and flagged highlighted, while all other sections take the chart background colour.
	 * Each section's previous colour is saved in its SectionInfo so that dimHighlighted can
	 * restore it.
	 */
	public void highlightChart(Collection<Integer> seriesIndex, int severity, List<Double> failedTimeList) {
		chart.removeListeners(ChartControl.COLOR_EVENT);
		for(Integer index : seriesIndex){
			if(seriesToFailurePoints != null ){
				List<Entry<Integer, Integer>> failurePoints = seriesToFailurePoints.get(index);
				// A series without failure points skips the width change while the map exists;
				// dimHighlighted skips in the same way, so the pair stays balanced.
				if(failurePoints == null)
					continue;
				for(Entry<Integer, Integer> pointNum : failurePoints){
					PointAttributes point = chart.getPoint(index, pointNum.getKey());
					point.setMarkerSize(6);
					point.close();
				}
			}
			
			SeriesAttributes series = chart.getSeries(index);
			int lineWidth = series.getLineWidth();
			series.setLineWidth(lineWidth + 2);
			int markerSize = series.getMarkerSize();
			series.setMarkerSize(markerSize + 2);
			series.close();
			
		}
		
		chart.addListeners(21);	
		
		if(sectionMap == null || sectionMap.isEmpty())
			return;
		
		Axis axisX = chart.getAxisX();
		float chartColor = chart.getBackColor();
		// failedTimeList must hold the same raw keys that fillData used for sectionMap; keys with
		// no section are ignored.
		for(Double time : failedTimeList){
			SectionInfo sectionInfo =  sectionMap.get(time);
			if(sectionInfo == null )
				continue;
            Sections section = axisX.getSections(sectionInfo.getSectionIndex());
            sectionInfo.setColor(section.getBackColor());
            sectionInfo.setHighlighted(true);
            if(severity == 3)
            	section.setBackColor(0x008080FF);
            else if(severity == 2)
            	section.setBackColor(0x0099FFFF);
            else if(severity == 1)
            	section.setBackColor(0x0099FF99);
            else if(severity == 4)
            	section.setBackColor(0x007A65A9);
            section.close();
            
		}
		
		// Sections still flagged highlighted from an earlier call keep their colour here until
		// dimHighlighted clears the flag.
		for(SectionInfo sectionInfo : sectionMap.values()){
			if(!sectionInfo.isHighlighted()){
				Sections section = axisX.getSections(sectionInfo.getSectionIndex());
	            sectionInfo.setColor(section.getBackColor());
	            section.setBackColor(chartColor);
	            section.close();
			}
		}
	
        axisX.close();
	}


	/**
	 * Reverses highlightChart for the given series: markers return to size 4, line width and
	 * marker size drop by 2, and every section's saved colour is restored with its highlight flag
	 * cleared. Because the widths change by relative amounts, each call must pair with a
	 * highlightChart call on the same series.
	 */
	@SuppressWarnings("boxing")
	public void dimHighlighted(Collection<Integer> seriesIndex) {
		chart.removeListeners(ChartControl.COLOR_EVENT);
		for(Integer index : seriesIndex){
			
			if(seriesToFailurePoints != null ){
				List<Entry<Integer, Integer>> failurePoints = seriesToFailurePoints.get(index);
				if(failurePoints == null)
					continue;
				for(Entry<Integer, Integer> pointNum : failurePoints){
					PointAttributes point = chart.getPoint(index, pointNum.getKey());
					point.setMarkerSize(4);
					point.close();
				}
			}
			
			SeriesAttributes series = chart.getSeries(index);
			int lineWidth = series.getLineWidth();
			series.setLineWidth(lineWidth - 2);
			int markerSize = series.getMarkerSize();
			series.setMarkerSize(markerSize - 2);
			series.close();
			
		}
				
		chart.addListeners(21);
		
		if(sectionMap == null || sectionMap.isEmpty())
			return;

		//removing coloring on failure points
		Axis axisX = chart.getAxisX();
		// Restores every section, including those that were never highlighted, from the colour
		// saved by highlightChart.
		for(SectionInfo sectionInfo : sectionMap.values()){
			sectionInfo.setHighlighted(false);
			Sections section = axisX.getSections(sectionInfo.getSectionIndex());
            section.setBackColor(sectionInfo.getColor());
            section.close();

		}	
        axisX.close();
	}
}
