package com.zentera.webload.reporter.ui.editors;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.database.datasource.IDataSource;
import com.zentera.webload.reporter.database.datasource.SeriesList;
import com.zentera.webload.reporter.enums.ChartReturnValue;
import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.enums.ValidationSeverity;
import com.zentera.webload.reporter.model.measurement.TemplateRule;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.ui.chart.SeriesAttributes;
import com.zentera.webload.reporter.ui.providers.series.CorrelationLabelProvider;
import com.zentera.webload.reporter.ui.providers.series.RegressionLabelProvider;
import com.zentera.webload.reporter.ui.providers.series.SeriesContentProvider;
import com.zentera.webload.reporter.ui.providers.series.SeriesLabelProvider;
import com.zentera.webload.reporter.ui.widgets.ChartWidget;
import com.zentera.webload.reporter.ui.widgets.ValidationWidget;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.validation.ValidationFailure;
import com.zentera.webload.reporter.validation.ValidationResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.LoggerFactory;

/**
 * Editor Page that presents the Chart Widget
 * 
 */
public class ChartPage extends FormPage {
	
	/**
	 * Sash weights for the three panes in order: validation section, chart, data table. COLLAPSE
	 * leaves room for the section title bar, EXPAND shows the validation widget, and CLOSE hides
	 * the section entirely.
	 */
	private static int[] COLLAPSE_WEIGHT = { 30, 820, 150 };
	private static int[] EXPAND_WEIGHT = { 150, 700, 150 };
	private static int[] CLOSE_WEIGHT = { 0, 950, 150 };
	private ChartWidget chartWidget;

	private Report report;
	private CheckboxTableViewer tableViewer;
	private SashForm form;
	private ValidationWidget validationWidget;
	private Composite sectionClient;
	private Section validationSection;
	private ValidationFailure currentFailureHighlighted;
	private ChartReturnValue lastReturnVal = ChartReturnValue.CHART_OK;

	/**
	 * constructor for the ChartPage, invoked with each editor creation
	 * @param editor the owner editor
	 */
	public ChartPage(FormEditor editor) {
		super(editor, "PAGE_ID_CHART_VIEW", Messages.ChartPage_ChartView); //$NON-NLS-1$
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {

		// The report is taken from the first input only, so a later init with another input keeps
		// the original report.
		if (report == null)
			report = (Report) input;
		super.init(site, input);

	}

	/**
	 * called by framework when creating the form contents.
	 * contents consists of the validation section, chartWidget and the data table viewer 
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		Composite body = managedForm.getForm().getBody();
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		body.setLayout(layout);
		// create sash form to divide the screen into different sized
		// parts
		form = new SashForm(body, SWT.VERTICAL);
		// A height hint of 1 keeps the panes' preferred heights from making the page taller than
		// the editor (it would scroll and show only the chart); the weights share the visible height.
		GridData formData = new GridData(GridData.FILL, GridData.FILL, true, true);
		formData.heightHint = 1;
		form.setLayoutData(formData);

		// The sash orders its panes by creation, so the validation section must be created before
		// the chart and the table, which keeps weights[0] on the validation pane.
		createValidationSection();

		chartWidget = new ChartWidget(report, form);
		createContent();
		// Listeners are hooked only after createContent, because that is where tableViewer is
		// assigned.
		chartWidget.hookListeners(tableViewer);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(form,
				"com.zentera.webload.Reporter.Customizing_Interactive_Charts");  //$NON-NLS-1$

	}

	/**
	 * the method updates the validation section title and the editor's images according to the validation results of the report.
	 * when no results can be found the title is set according to the template rules.
	 */
	private void setValidationTitle() {
		ValidationSeverity maxValidationSeverity = ValidationSeverity.NONE; 
		String validationTitle = Messages.ChartPage_ThresholdViolations;
		ValidationResults validationResults = this.report.getCustomReportPart().getValidationResults();
		// With no validation results the section is disabled and collapsed. It is fully hidden
		// when there are no rules, and left as a title bar when rules exist but analysis is
		// switched off.
		if (validationResults == null) {
			int[] state = CLOSE_WEIGHT;
			List<TemplateRule> templateRules = this.report.getTemplate().getCustomMeasurements().getTemplateRules();
			if(templateRules == null || templateRules.isEmpty()) {
				validationTitle = Messages.ChartPage_NoRules;	
			}else {
				// The PERFORM_ANALYSIS parameter defaults to 1, so analysis counts as enabled
				// unless the template explicitly sets another value.
				boolean performAnalsis = 1 == this.report.getTemplate().getParameterList().getParamValue(Constants.ReportParameterName.PERFORM_ANALYSIS.name(), 1).intValue();
				if(!performAnalsis) {
					validationTitle = Messages.ChartPage_RulesDisabled;
					state = COLLAPSE_WEIGHT;
				}
			}
			
			this.validationSection.setText(validationTitle);
			this.validationSection.setEnabled(false);
			this.validationSection.setExpanded(false);
			int[] weights = this.form.getWeights();
			// The weights are only reduced, never enlarged, so a pane that is already smaller than
			// the target state is left as it is.
			if(weights[0] > state[0]) {
				this.form.setWeights(state);
			}
			
		} else {
			maxValidationSeverity = validationResults.getMaxValidationSeverity();
			if(maxValidationSeverity == ValidationSeverity.NONE) {
				validationTitle = Messages.ChartPage_NoViolations;				
				this.validationSection.setText(validationTitle);
			}
			// The validation widget is built lazily the first time results exist, and the panes
			// switch to the expanded layout at that moment.
			if (validationWidget == null) {
				this.form.setWeights(EXPAND_WEIGHT);
				validationWidget = new ValidationWidget(this);
				validationWidget.createContents(sectionClient, this.getManagedForm().getToolkit());
			}
			refreshValidation();
			// A disabled section means the previous state had no results, so it is expanded once
			// here. After that the user's own expand or collapse choice is kept.
			if (!this.validationSection.getEnabled()) {
				this.form.setWeights(EXPAND_WEIGHT);
				this.validationSection.setExpanded(true);
			}
			this.validationSection.setText(validationTitle);
			this.validationSection.setEnabled(true);
		}
		((ReportEditor)this.getEditor()).setTitleImage(Activator.getDefault().getImage(maxValidationSeverity.getEditorIconId()));
		((ReportEditor)this.getEditor()).getHeaderForm().getForm().setImage(JFaceResources.getImage(maxValidationSeverity.getJfaceIconId()));
	}
	/**
	 * <code>createValidationSection()</code> is used to create the first section of the chartPage.
	 * <code>validationSection</code> consists of the section title and its client area.
	 */
	private void createValidationSection() {

		validationSection = getManagedForm().getToolkit().createSection(
				form, Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		sectionClient = getManagedForm().getToolkit().createComposite(validationSection);

		validationSection.setText(Messages.ChartPage_ThresholdViolations);
		validationSection.addExpansionListener(new ExpansionAdapter() {
			// This holds the weights from before the last collapse. It is null until the first
			// collapse, and expandValidationWidget then falls back to EXPAND_WEIGHT.
			private int[] previousWeights;

			public void expansionStateChanged(ExpansionEvent e) {
				if (e.getState()) {
					expandValidationWidget(previousWeights);
					chartWidget.markValidationSections(true);
				} else {
					// remember the weights to restore them on the next expansion
					previousWeights = form.getWeights();
					form.setWeights(COLLAPSE_WEIGHT);
					chartWidget.markValidationSections(false);
				}

			}});
		validationSection.setClient(sectionClient);

	}
	/**
	 * creates the validation widget if needed and restores the given weights,
	 * or the default expanded weights when none are given.
	 */
	protected void expandValidationWidget(int[] weights) {
		if (validationWidget == null) {
			validationWidget = new ValidationWidget(this);
			validationWidget.createContents(sectionClient, this.getManagedForm().getToolkit());
		}
		if(weights == null) {
			form.setWeights(EXPAND_WEIGHT);
		}else {
			form.setWeights(weights);
		}
	}

	@Override
	public void dispose() {
		if(chartWidget != null) {
			chartWidget.dispose();
		}
		if(form != null) {
			form.dispose();
		}
		super.dispose();
	}
	/**
	 * create the layout of the data series tab folder.
	 * created with table with columns and header columns content.
	 * 
	 */
	private void createContent() {

		SeriesLabelProvider seriesLabelProvider = null;

		FormToolkit toolkit = this.getManagedForm().getToolkit();
		
		boolean regression = report.getTemplate().isRegression();
		boolean correlation = report.getTemplate().isCorrelation();

		Composite tableComposite = toolkit.createComposite(form);
		tableComposite.setLayout(new GridLayout());

		GridData containerLD = new GridData(GridData.FILL, GridData.FILL, true,
				true);
		// A width hint of 1 stops the table's preferred width from pushing the sash wider. The
		// real widths are set later in showTable.
		containerLD.widthHint = 1;

		tableComposite.setLayoutData(containerLD);

		Table table = toolkit.createTable(tableComposite, SWT.CHECK | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.HIDE_SELECTION);
		toolkit.adapt(table, false, true);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		data.heightHint = 200;
		data.widthHint = 1;
		table.setLayoutData(data);

		ArrayList<String> columnNames = new ArrayList<String>();
	
		if (correlation) {
			columnNames.add(Messages.Chart_Measurement_Name); 
			columnNames.add(Messages.Chart_Correlation); 
			columnNames.add(Messages.Chart_Direction); 
			columnNames.add(Messages.Chart_Average); 
			columnNames.add(Messages.Chart_Max); 
			columnNames.add(Messages.Chart_Scale); 
		
		} else {
			if (regression) {
				columnNames.add(Messages.Chart_Session); 
			}
			columnNames.add(Messages.Chart_Measurement_Name); 
			columnNames.add(Messages.Chart_Min); 
			columnNames.add(Messages.Chart_Max); 
			columnNames.add(Messages.Chart_Average); 
			columnNames.add(Messages.Chart_StDev); 
			columnNames.add(Messages.Chart_Scale); 
		}

		// THES 2 LINES MUST BE THERE, DO NOT CHANGE
		
		// leftmost place for the checkbox column
		new TableColumn(table, SWT.NONE); //do not delete !!!
		// 2nd column is colour
		new TableColumn(table, SWT.NONE); //do not delete !!!
		TableColumn column;

		for (String colName : columnNames) {
			column = new TableColumn(table, SWT.NONE);
			column.setText(colName);
			// Text columns stay left-aligned and the numeric columns are right-aligned.
			if (!Messages.Chart_Measurement_Name.equals(colName) && !Messages.Chart_Session.equals(colName) && !Messages.Chart_Direction.equals(colName)) { 
				column.setAlignment(SWT.RIGHT);
			}
		}

		// create the table viewer
		tableViewer = new CheckboxTableViewer(table);
		tableViewer.setUseHashlookup(true);
		tableViewer.setContentProvider(new SeriesContentProvider());
		
		if(correlation) {
			seriesLabelProvider = new CorrelationLabelProvider();
		}else if (regression) {
			seriesLabelProvider = new RegressionLabelProvider();
		} else {
			seriesLabelProvider = new SeriesLabelProvider();
		} 
		tableViewer.setLabelProvider(seriesLabelProvider);
		
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(tableViewer.getControl(),
	                "com.zentera.webload.Reporter.Understanding_Statistics");  //$NON-NLS-1$		
		
	}
	/**
	 * sets to the chartWidget the chart settings file.
	 * refresh chart on demand.
	 * 
	 * @param chartSettingsFile the customized chart settings file
	 * @param refreshOnly indicates whether need to reparse existing datasource or to create it.
	 * @return result an indication whether scenario has succeeded or not.
	 */
	public ChartReturnValue showChart(File chartSettingsFile , boolean refreshOnly) {
		// If resetting fails outright, the result is reported as a no-data failure. If there is no
		// data, the default chart settings are used and the state is remembered. On the first
		// success after that, the settings file is dropped so the chart does not keep the
		// defaults.
		ChartReturnValue returnValue = this.report.resetCustomReportPart();
		if(returnValue == ChartReturnValue.CHART_FAILED) {
			return ChartReturnValue.CHART_NO_DATA_FAILED;
		}else if(returnValue == ChartReturnValue.CHART_NO_DATA_FAILED) {
			chartSettingsFile = this.chartWidget.getDefaultChartSettings();
			returnValue = ChartReturnValue.CHART_OK;
			lastReturnVal = ChartReturnValue.CHART_NO_DATA_FAILED;
		}else if(lastReturnVal == ChartReturnValue.CHART_NO_DATA_FAILED) {
			chartSettingsFile = null;
			lastReturnVal = ChartReturnValue.CHART_OK;
		}
		
		boolean isChart = chartWidget.showChart(chartSettingsFile, refreshOnly);
		if(!isChart) {
			return ChartReturnValue.CHART_FAILED;
		}
		// The table and the validation title are refreshed only after the chart has rendered,
		// because both read the data source that was just reset.
		showTable();
		setValidationTitle();
		
		return returnValue;
	}

	private void showTable() {
		IDataSource dataSource = report.getCustomReportPart().getDataSource();
		SeriesList seriesList = dataSource.getSeriesList();
		tableViewer.setInput(seriesList);
		// apply the checked state of each series
		boolean hasChecked = false;
		int numOfSeries = dataSource.getNumberOfSeries();
		for (int i = 0; i < numOfSeries; i++) {
			MeasurementElement element = seriesList.get(i).getMeasurement();
			boolean isCheck = element.isCheck();
			if (isCheck) {
				hasChecked = true;
			}
			tableViewer
					.setChecked(seriesList.get(i), isCheck);
		}
		// make sure at least the first element is checked
		if (numOfSeries > 0 && !hasChecked) {
			tableViewer
			.setChecked(seriesList.get(0), true);
			SeriesAttributes series = this.chartWidget.getChart().getSeries(0);
			series.setVisible(true);
			series.close();
		} 	
		
		boolean isCorrelation = report.getTemplate().isCorrelation();
		boolean isRegression = report.getTemplate().isRegression();
		boolean isSummary = StatisticsEnum.SUMMARY.equals(dataSource.getAxis().getStatistics()); 
		// The scale column has a width only in this scale mode. In every other mode it gets width
		// 0 and is hidden.
		boolean isScale = "Auto scale to a single Y-Axis".equals(this.chartWidget.getScaleType()); 

		
		((SeriesLabelProvider)tableViewer.getLabelProvider()).setSummary(isSummary);
		Table table = tableViewer.getTable();
		Composite ancestor = this.getManagedForm().getForm().getParent();
		int tableWidth = 0;
		// The loop walks up the parents to the first one with a non-zero client width, because the
		// page may not be laid out yet. When none is found, the width stays 0 and the 400 minimum
		// below applies.
		while(ancestor != null) {
			if(ancestor.getClientArea().width > 0) {
				tableWidth = ancestor.getClientArea().width - 15;
				break;
			}
			ancestor = ancestor.getParent();
		}
		
		int fixedColumnWidth = 80;
		int colorWidth = 30;
		int scaleWidth = isScale ? fixedColumnWidth : 0;
		int stDevWidth = fixedColumnWidth; // Max in correlation mode
		int averageWidth = fixedColumnWidth;
		// Regression adds a Session column at index 2, which shifts Measurement Name to 3 and
		// Min/Type to 4. Otherwise Min/Type is at 3.
		int nameColumnNumber = isRegression ? 4 : 3;
		
		if (!isCorrelation) {
			// A summary axis reuses the Min and Max columns as Type and Total, and it hides the
			// colour, StDev and Average columns by giving them width 0.
			if (isSummary) {
				table.getColumn(nameColumnNumber).setText(Messages.Chart_Type); 
				table.getColumn(nameColumnNumber).setAlignment(SWT.LEFT);
				table.getColumn(nameColumnNumber + 1).setText(Messages.Chart_Total); 
				colorWidth = 0;
				stDevWidth = 0;
				averageWidth = 0;

			} else {
				table.getColumn(nameColumnNumber).setText(Messages.Chart_Min); 
				table.getColumn(nameColumnNumber).setAlignment(SWT.RIGHT);
				table.getColumn(nameColumnNumber + 1).setText(Messages.Chart_Max); 
			}
		}
		
		// The name column gets the leftover width. For example, 1000 px with scale and regression
		// off gives 1000-160-30-0-80-80-50 = 600. Regression halves this, and the result never
		// drops below 400.
		tableWidth = (tableWidth - fixedColumnWidth * 2 - colorWidth
				- scaleWidth - stDevWidth - averageWidth) - 50;
		tableWidth =  isRegression ? tableWidth/2 : tableWidth;
		tableWidth = tableWidth < 400 ? 400 : tableWidth; // minimum width
		ColumnPixelData longColumn = new ColumnPixelData(tableWidth, true);
		
        TableLayout tableLayout = new TableLayout();

        tableLayout.addColumnData(new ColumnPixelData(25, false));
        tableLayout.addColumnData(new ColumnPixelData(colorWidth, false));
        if (isRegression) {
		     // In regression mode, Session and Measurement Name share the same long width.
		     tableLayout.addColumnData(longColumn);		
		     table.getColumn(3).setWidth(tableWidth);
        }
        tableLayout.addColumnData(longColumn);
        tableLayout.addColumnData(new ColumnPixelData(fixedColumnWidth, false));
        tableLayout.addColumnData(new ColumnPixelData(fixedColumnWidth, false));
        tableLayout.addColumnData(new ColumnPixelData(averageWidth, false));
        tableLayout.addColumnData(new ColumnPixelData(stDevWidth, false));
        tableLayout.addColumnData(new ColumnPixelData(scaleWidth, false));
        table.setLayout(tableLayout);
        table.getColumn(0).setWidth(25);
 		table.getColumn(1).setWidth(colorWidth);
		table.getColumn(2).setWidth(tableWidth);
		table.getColumn(nameColumnNumber).setWidth(fixedColumnWidth);
		table.getColumn(nameColumnNumber + 1).setWidth(fixedColumnWidth);
		table.getColumn(nameColumnNumber + 2).setWidth(averageWidth);
		table.getColumn(nameColumnNumber + 3).setWidth(stDevWidth);
		table.getColumn(nameColumnNumber + 4).setWidth(scaleWidth);

		
		tableViewer.refresh();
	}

	/**
	 * create column mapping of the series data pointed by the object members.
	 * maps the dynamic size of columns in the data table
	 * 
	 * @return the columnNames of the visible columns
	 */
	public Map<String, String> createColumnNamesMap() {

		// This count is used only as the map's initial capacity.
		int columnCount = tableViewer.getTable().getColumnCount() - 3; // 3 for surplus columns
		Map<String, String> columnNamesMap = new HashMap<String, String>(
				columnCount);

		TableColumn[] columns = tableViewer.getTable().getColumns();
		TableColumn col;
		int columnIndex = 2;
		String columnName;
		// Keys are numbered in order, name2, name3 and so on, and are given only to visible
		// columns. Name and Session are always included, and hidden width-0 columns are skipped
		// without leaving a gap in the numbering.
		for (int i = columnIndex; i < columns.length; i++) {
			col = columns[i];
			columnName = col.getText();
			if (col.getWidth() > 0 || Messages.Chart_Measurement_Name.equals(columnName)
					|| Messages.Chart_Session.equals(columnName)) { 
				columnNamesMap.put("name" + (columnIndex++), columnName); //$NON-NLS-1$
			}
		}
		return columnNamesMap;
	}

	/**
	 * controller method for reportpart to create a a file that contains the
	 * chart at its current state in order later to provide it to the data
	 * source.
	 * @return the chartimage file or null case of creating file failure
	 */
	public File createChartImageFile() {
		File chartImageFile ;
		try {
			chartImageFile = File.createTempFile("chart", ".bmp"); //$NON-NLS-1$  //$NON-NLS-2$
		} catch (IOException e) {
			MessageUtils.showError(Messages.ChartPage_ErrorCreatingTempFile, e); 
			return null;
		}
		chartImageFile.deleteOnExit();
		String fileName = chartImageFile.getAbsolutePath();
		
		int[] currentWeights = this.form.getWeights();

		Rectangle bounds = this.form.getBounds();
		// The form is reshaped to a square while exporting when its aspect ratio is outside 0.75
		// to 1.33. For example, 1200x600 has a ratio of 2.0 and becomes 1200x1200. The original
		// bounds are restored afterwards.
		float ratio = (float)bounds.width/bounds.height;
		boolean ratioChanged = false;
		if (ratio > 1.33) {
			this.form.setBounds(0, 0, bounds.width, bounds.width);
			ratioChanged = true;
		} else if (ratio < 0.75) {
			this.form.setBounds(0, 0, bounds.height, bounds.height);
			ratioChanged = true;
		}
		// An expanded validation pane is hidden during the export so the chart gets the space, and
		// the weights are put back after the image is written.
		if (currentWeights[0] > 30) {
			this.form.setWeights(CLOSE_WEIGHT);
		}
		chartWidget.exportChartImage(fileName);
		if (ratioChanged) {
			this.form.setBounds(bounds);
		}

		if (currentWeights[0] > 30) {
			this.form.setWeights(currentWeights);
		}

		return chartImageFile;
	}
	/**
	 * to be invoked by the UI 'Save As'  method.
	 * 
	 * @param destination
	 */
	public void createChartSettingsFile(File destination) {

		chartWidget.exportSettings(destination);
	}

	/**
	 *	deleting the chartSettings context, when the input is not saved at all
	 *  don't try to delete the 'userChart.xml' file as it does not exists
	 */
	public void deleteChartSettingsFile() {
		// An unsaved report has no settings file on disk, so nothing is deleted.
		if ( report.getReportFile() == null) // report was not saved yet - this means no file is  related
			return;
		File userChartSettings = new File(
				( (Report) getEditorInput() ).getTemplate().getDirectory(),
						"userChart.xml"); //$NON-NLS-1$
		
		if (userChartSettings.exists())
			try {
				FileUtils.forceDelete(userChartSettings);
			} catch (IOException e) {
				LoggerFactory.getLogger(ChartPage.class).error(
						"failed to delete user Chart Settings : " + userChartSettings, e); //$NON-NLS-1$
			}
	}
	
	/**
	 * prepare the environment for the  creation of the reportPart
	 */
	public void createReportPart() {
		
		report.getCustomReportPart().setChartImageFile(createChartImageFile());
		report.getCustomReportPart().getDataSource().getSeriesList()
				.setColumnNamesMap(createColumnNamesMap());

	}

	public void refreshValidation() {
		if (validationWidget != null) {
			validationWidget.update(this.report.getCustomReportPart().isDetailedValidation());
		}
	}
	/**
	 * called when user clicks an item from table instance of the ValidationWidget
	 * @param validationFailure
	 */
	public void highlightChart(ValidationFailure validationFailure) {
		boolean isDetailedValidation = report.getCustomReportPart().isDetailedValidation();
		List<Double> failedTimeList = null;
		Map<String, Integer> mapping;
		// The previous failure's series are dimmed before the new one is highlighted. Passing null
		// only clears the current highlight.
		if (currentFailureHighlighted != null) {
			mapping = currentFailureHighlighted.getRule().getMapping();
			if (mapping != null) {
				chartWidget.dimHighlighted(mapping.values());
			}
		}
		currentFailureHighlighted = validationFailure;

		if (currentFailureHighlighted != null) {
			// Summary validation highlights every failed time for the failure, while detailed
			// validation highlights only that failure's own time.
			if (!isDetailedValidation) {
				failedTimeList = this.report.getCustomReportPart().getValidationResults().getFailedTimeList(currentFailureHighlighted);
			}else {
				failedTimeList = new ArrayList<Double>(1);
				failedTimeList.add(currentFailureHighlighted.getTime());
			}
			mapping = currentFailureHighlighted.getRule().getMapping();

			if (mapping != null) {
				chartWidget.highlightChart(mapping.values(), currentFailureHighlighted.getSeverity().getPriority(), failedTimeList);
			}
		}
	}
	
}
