package com.zentera.webload.reporter.reports;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.model.report.ReportList;
import com.zentera.webload.reporter.model.session.FilterTimeRange;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.model.statistics.Generator;
import com.zentera.webload.reporter.reports.exceptions.ReportGenerationException;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.validation.ValidationResults;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jasperreports.engine.DatasetFilter;
import net.sf.jasperreports.engine.EvaluationType;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignGroup;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignSubreport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.fill.AsynchronousFillHandle;
import net.sf.jasperreports.engine.fill.DatasetFillContext;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ReportAdapter adapts a {@link ReportList} to a JasperReport.
 * Each report of the list is added as a sub report of a master template.
 * 
 */
public class ReportAdapter {

	/** The Prefix of Parameter maps for the each sub report */
	private static final String PARAM_NAME_PARAMS = "PARAMS_";
	/** The Prefix of the sub report parameter itself */
	private static final String PARAM_NAME_SUBREPORT = "SUBREPORT_";

	/** Define the height of each sub-report message box */
	private static final int height = 5;

	private Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * A dataset filter representation whose string form is the filter SQL,
	 * or an empty string if no filter is applied. FILTER is a built-in report parameter of type
	 * DatasetFilter, so it is one that keeps every row: the filtering is done by the SQL.
	 */
	public class StringDatasetFilter implements Serializable, DatasetFilter {
		private static final long serialVersionUID = 4806469533444260268L;

		private final String sql;

		public StringDatasetFilter(String sql) {
			this.sql = sql;
		}

		@Override
		public void init(DatasetFillContext context) {
		}

		@Override
		public boolean matches(EvaluationType evaluation) {
			return true;
		}
		
		@Override
		public String toString() {
			// A literal "null" in any case is treated like no filter, so it never reaches the SQL
			// text.
			if (sql == null || sql.trim().length() == 0 || "null".equalsIgnoreCase(sql.trim())) {
			    return "";
			}
			return sql;
		}
	}

	/**
	 * Generates JasperReport object from the selected ReportList.
	 * @param monitor 
	 * 		    IProgress Monitor to send notifications to.
	 * @throws ReportGenerationException
	 *             indicating problems with the Report part or its attributes.
	 * @throws InterruptedException
	 *             if the report is canceled by user.
	 */
	public Integer generateReport(final ReportList reportList,
			IProgressMonitor monitor) throws ReportGenerationException,
			InterruptedException {
		Integer returnValue = null;
		
		try {
			returnValue = generateReportWithParent(reportList, monitor, getMasterTemplate(reportList.isProject()));
			return returnValue;
		} catch (JRException e) {
			// Any JasperReports failure during design, compile or fill is wrapped in a single
			// ReportGenerationException.
			throw new ReportGenerationException("Could not create report", e);
		}
	}
	
	/**
	 * Gets the master template.
	 * 
	 * @param isProject the is project
	 * @return the master template
	 * @throws JRException the jR exception
	 * @throws ReportGenerationException the report generation exception
	 */
	private Template getMasterTemplate(boolean isProject) throws JRException, ReportGenerationException {
		String masterTemplateName;
		
		if (isProject) {
			masterTemplateName = Activator.getDefault()
					.getPreferenceStore()
					.getString("MASTER_TEMPLATE_PROJECT");
			
		} else {
			masterTemplateName = Activator.getDefault()
					.getPreferenceStore()
					.getString("MASTER_TEMPLATE");
		}
		
		TemplateGallery gallery = ServiceLocator.getModelServiceProvider().getGallery();
		
		try
		{
			// The master template is looked up by path under "_Master Templates", using the name
			// stored in preferences for either project or non-project reports.
			final Template masterTemplate = (Template) gallery.findGalleryElementByName("_Master Templates"
					+ File.separator + masterTemplateName,
					Template.class, true);
			if (masterTemplate == null) {
				throw new ReportGenerationException(Messages.ReportAdapter_ErrorGettingMasterTemplate + ": " + masterTemplateName);
			}
			// The template is resolved before its file path is used to build the design.
			masterTemplate.resolve();
			return masterTemplate;
		}
		catch (GalleryException e)
		{
			throw new ReportGenerationException(Messages.ReportAdapter_ErrorGettingMasterTemplate, e);
		}
	}
	
	/**
	 * Generate a report with master template.
	 * @param reportList the report list
	 * @param monitor the monitor
	 * @param masterTemplate the master template
	 * @return the highest value returned by the sub reports, or null
	 * @throws InterruptedException the interrupted exception
	 * @throws JRException the jR exception
	 * @throws ReportGenerationException the report generation exception
	 */
	private Integer generateReportWithParent(final ReportList reportList,
			IProgressMonitor monitor, Template masterTemplate) throws InterruptedException, JRException, ReportGenerationException {
		// Verify that we have at least one report
		if (reportList.isEmpty()) {
			throw new ReportGenerationException(
					Messages.ReportAdapter_NoTemplateSelected); //$NON-NLS-1$
		}

		// prepare the Master Template
		String masterJrxml = masterTemplate.getTemplateFilePath();

		JasperDesign masterDesign = Template
				.createJasperDesign(new File(masterJrxml));

		String reportName = reportList.getName();
		// The master design name must start with a Java identifier character, so a blank name or
		// one starting with a digit is prefixed. For example, "1st run" becomes "report1st run". A
		// null name becomes "reportnull".
		if (StringUtils.isNotBlank(reportName)
				&& Character.isJavaIdentifierStart(reportName.codePointAt(0))) {

			masterDesign.setName(reportList.getName()); // Report Name
		} else {
			log.warn("Report starts with illegal character, adding 'report' to report name");
			masterDesign.setName("report" + reportName); // Report Name
		}

		// Build the main params of master template
		Map<String, Object> mainParams = prepareParameterMap(masterTemplate, reportName, "");

		String galleryPath = Activator.getDefault()
				.getPreferenceStore()
				.getString("GALLERY_PATH"); 

		// The same global resource directory is put into the master map and into every child map,
		// so both levels resolve shared resources alike.
		String globalResourceDir = new File(galleryPath, "_Global Resource").getAbsolutePath();
		mainParams.put(Constants.ReportParameterName.GLOBAL_RESOURCEDIR.name(), globalResourceDir);
		
		// Iterate through all the elements of the reportList and indicate each of
		// them as a new subreport
		Set<String> subreportParameterMapNames = new HashSet<String>();
		for (Report report : reportList.getReportList()) {
			Session session = report.getSession();
			Template template = report.getTemplate();

			// Cancellation is checked once per report, before any of that report's subreports are
			// added.
			if (monitor.isCanceled()) {
				throw new InterruptedException(Messages.ReportAdapter_ReportGenerationCancelled);
			}
			monitor.subTask(report.getName());
			
			List<Generator> agendas;
			if (template.isInteractive()) {
				//Interactive reports are run with a single dummy agenda
				agendas = new ArrayList<Generator>(1);
				Generator dummyAgenda = new Generator("Main");
				agendas.add(dummyAgenda);
			} else {
				agendas = session.getAgendas();
			}

			// A non-interactive report whose session has no agendas stops the whole list. No
			// partial report is produced.
			if (agendas.size() == 0)
				// No agenda is selected for the following subreport
				throw new ReportGenerationException(
						Messages.ReportAdapter_AgendaMustBeSelected);

			for (Generator agenda : agendas) {
				// This id must be unique within the master design. It names two design parameters
				// and one group, and a repeated report name and agenda pair would add duplicate
				// parameter names, which JasperDesign rejects with JRException. For example,
				// report "Summary" with agenda "Main" gives "Summary_Main", hence
				// "SUBREPORT_Summary_Main" and "PARAMS_Summary_Main".
				String subreportId = report.getName() + "_" + agenda.toString();
				log.debug("Adding sub-report " + subreportId);
				
				// The design parameters and group are added before compileReport, because the
				// master design is compiled only once after every report and agenda has been
				// added.
				addSubreportGroup(subreportId, masterDesign, template.isInteractive());
				
				// Create a new params Map for the sub report
				JasperReport childReport = template.getJasperReport();
				Map<String, Object> childParams = prepareParameterMap(report, agenda, reportName);
				childParams.put(Constants.ReportParameterName.GLOBAL_RESOURCEDIR.name(), globalResourceDir);

				// Adding the sub report parameters map to the main parameter map
				mainParams.put(PARAM_NAME_SUBREPORT + subreportId, childReport);
				mainParams.put(PARAM_NAME_PARAMS + subreportId, childParams);
				subreportParameterMapNames.add(PARAM_NAME_PARAMS + subreportId);
			}
		}

		JasperReport mainJasperReport = JasperCompileManager.compileReport(masterDesign);

		JasperPrint jasperPrint = fillReportAsync(mainJasperReport, mainParams, monitor);
		
		reportList.setReportObject(jasperPrint);
		
		Integer returnValue = null;
		// Project reports, and lists whose first report is interactive, never yield a value and
		// return null even after a successful fill.
		if (reportList.isProject() || reportList.getReportList().get(0).getTemplate().isInteractive()) {
			return returnValue;
		}
		
		// Keep the highest value returned by the sub reports
		for (String subreportParamMapName : subreportParameterMapNames) {
			Map<?,?> subreportParams = (Map<?,?>)mainParams.get(subreportParamMapName);
			// Subreports are expected to write their result into the "ReturnedValuesMap" entry of
			// the params map passed to them. The value is only read after the fill has finished.
			Object returnedValuesMap = subreportParams.get("ReturnedValuesMap");
			if (returnedValuesMap != null && returnedValuesMap instanceof Map) {
				Object returnObj = ((Map<?,?>)returnedValuesMap).get(Constants.ReportParameterName.RETURN_VALUE.name());
				if (returnObj != null && returnObj instanceof Integer) {
					Integer subreportReturnVal = (Integer)returnObj;
					
					// The largest Integer across all subreports wins. Non-Integer or missing
					// values are ignored, so if none is found the result is null.
					if (returnValue == null || subreportReturnVal > returnValue) {
						returnValue = subreportReturnVal;
					}
				}
			}
		}

		return returnValue;
	}
	
	private JasperPrint fillReportAsync(JasperReport jasperReport, Map<String, Object> parameters, IProgressMonitor monitor)
			throws InterruptedException, ReportGenerationException, JRException {
		AsynchronousFillHandle fillHandle = AsynchronousFillHandle
				.createHandle(jasperReport, parameters);

		FillListener fillListener = new FillListener();

		fillHandle.addListener(fillListener);
		fillHandle.startFill();
		
		monitor.subTask(Messages.ReportAdapter_1);

		// The loop wakes at least every 700 ms to poll for cancellation, even if the listener
		// never notifies. Waiting on fillListener requires holding its monitor.
		synchronized (fillListener) {
			while (!fillListener.isFinished()) {
				try {
					fillListener.wait(700);
				} catch (InterruptedException e) {
				}
				if (monitor.isCanceled()) {
					try {
						// The cancel request only asks the fill to stop. The loop keeps waiting
						// until the listener reports it has finished. An IllegalStateException
						// here is turned into a cancellation.
						fillHandle.cancellFill();
					} catch (IllegalStateException e) {
						throw new InterruptedException(Messages.ReportAdapter_ReportGenerationCancelled);
					}
				}
			}
		}

		// Errors are checked before cancellation, so a fill that failed is reported as an error
		// even if the user cancelled.
		if (fillListener.isError()) {
			log.warn(jasperReport.getName() + " error "
					+ fillListener.getThrowable().getLocalizedMessage());
			throw new ReportGenerationException(Messages.ReportAdapter_ErrorFillingReport,
					fillListener.getThrowable());
		}

		if (fillListener.isCancelled()) {
			throw new InterruptedException(Messages.ReportAdapter_ReportGenerationCancelled);
		}
	
		// done() is reached only on success. On error or cancel the exceptions above leave the
		// monitor as it was.
		monitor.done();

		return fillListener.getJasperPrint();
	}

	/**
	 * Adds the sub report group to the master design.
	 * Also creates the sub-report parameter itself.
	 * 
	 * @param subreportId the subreport ID
	 * @param parentDesign the parent design
	 * @param isCustomReport indicate if the subreport is a custom or built-in report
	 * @throws JRException if the sub-report design attributes are corrupted, will
	 * 			throw an exception. In correct attributes or values to the sub-report results
	 * 			in such exceptions.
	 */
	private void addSubreportGroup(String subreportId, JasperDesign parentDesign, boolean isCustomReport) throws JRException {
		String subreportName = PARAM_NAME_SUBREPORT + subreportId;
		String paramsName = PARAM_NAME_PARAMS + subreportId;
		
		//Set the subreport parameter
		JRDesignParameter SubreportParameter = new JRDesignParameter();
		SubreportParameter.setName(subreportName);
		SubreportParameter.setValueClass(JasperReport.class);
		parentDesign.addParameter(SubreportParameter);
		
		//Set the subreport's params Map parameter
		JRDesignParameter SubreportParamsParameter = new JRDesignParameter();
		SubreportParamsParameter.setName(paramsName);
		SubreportParamsParameter.setValueClass(java.util.Map.class);
		parentDesign.addParameter(SubreportParamsParameter);

		// Create a new sub report band for the main report
		JRDesignSubreport newSubreport = new JRDesignSubreport(parentDesign);
		// The band and subreport are only 5 units high. Each subreport grows at fill time to fit
		// its content.
		newSubreport.setHeight(height);
		// The subreport spans the full printable width between the page margins.
		newSubreport.setWidth(parentDesign.getPageWidth()
				- parentDesign.getLeftMargin() - parentDesign.getRightMargin());

		//Custom reports are run by DataSource
		if (isCustomReport) {
			JRDesignExpression dataSourceExpression = new JRDesignExpression();
			dataSourceExpression.setValueClass(JRDataSource.class);
			dataSourceExpression.setText("$P{"+paramsName+"}" //$NON-NLS-1$ $NON-NLS-2$
					+ ".get(\"REPORT_DATA_SOURCE\")");
			newSubreport.setDataSourceExpression(dataSourceExpression);
			
		//Other reports are run by Connection
		} else {
			JRDesignExpression connectionExpression = new JRDesignExpression();
			connectionExpression.setValueClass(Connection.class);
			connectionExpression.setText("$P{REPORT_CONNECTION}");
			newSubreport.setConnectionExpression(connectionExpression);
		}
		
		JRDesignExpression subreportExpression = new JRDesignExpression();
		subreportExpression.setValueClass(JasperReport.class);
		subreportExpression.setText("$P{" + subreportName + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		newSubreport.setExpression(subreportExpression);
		
		JRDesignExpression parametersMapExpression = new JRDesignExpression();
		parametersMapExpression.setValueClass(java.util.Map.class);
		parametersMapExpression.setText("$P{" + paramsName + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		newSubreport.setParametersMapExpression(parametersMapExpression);
		
		JRDesignBand newHeader = new JRDesignBand();
		newHeader.addElement(newSubreport);
		
		JRDesignBand groupHeader = new JRDesignBand();
		groupHeader.setHeight(height);
		groupHeader.addElement(newSubreport);
		
		// Create the new group and set grouping on a unique criterion
		JRDesignGroup newGroup = new JRDesignGroup();
		newGroup.setName(subreportName);
		final JRDesignExpression groupExpression = new JRDesignExpression();
		// The text here is the 'name / id' of the subreport because
		// this is the desired unique attribute to group.
		groupExpression.setText("\"" + subreportName + "\"");
		newGroup.setExpression(groupExpression);
		
		JRDesignSection headerSection = (JRDesignSection) newGroup
				.getGroupHeaderSection();
		headerSection.addBand(groupHeader);

		// Each subreport group starts on a new page, and it also does so when less than 706 units
		// remain on the current page.
		newGroup.setStartNewPage(true);
		newGroup.setMinHeightToStartNewPage(706);
		
		// Groups are added in call order, which fixes the order in which subreports print in the
		// master.
		parentDesign.addGroup(newGroup);
	}

	/**
     * Prepare the parameter map of a template. Sets the resource directories, title,
     * template name, template parameters, resource bundle and database connection.
     * 
     * @param template
     *            The template whose parameters are added
     * @param titleName
     *            The title of the report
     * @param subReportName
     *            The name of the sub report
     * @return The parameter map
     * @throws ReportGenerationException
     *             if the database connection could not be obtained
     */
	private Map<String, Object> prepareParameterMap(Template template, String titleName, String subReportName) throws ReportGenerationException {
		Map<String, Object> params = new HashMap<>();
		
		if (template.getResourceDirectory() != null) {
			log.debug("Add path to resource directory to template's params. "
					+ "Path = " + template.getResourceDirectory().getAbsolutePath());
			params.put(Constants.ReportParameterName.RESOURCEDIR.name(), template.getResourceDirectory().getAbsolutePath());
		}
		if (template.getSubReportDirectory() != null) {
			String path = template.getSubReportDirectory().getAbsolutePath();
			log.debug("Add subreport directory path to template's params. "
					+ "Path = " + path);
			params.put(Constants.ReportParameterName.SUB_DIRECTORY.name(), path);
		}

		params.put(Constants.ReportParameterName.TITLE.name(), titleName);
		params.put(Constants.ReportParameterName.TEMPLATE_NAME.name(), subReportName);
		
		// Template parameters are put after TITLE and TEMPLATE_NAME, so a template parameter with
		// one of those names replaces them.
		for (Parameter parameter : template.getParameterList().getParameters()) {
			// In case where the project does not include description,
			// but the description parameter is defined to be shown in
			// the report.
			if (parameter.getName().equals(Constants.ReportParameterName.DESCRIPTION.name()) && 
					(!(ServiceLocator.getModelServiceProvider().getProjectModel().isPublishDescription()))) {
				// The description parameter is left out entirely when the project does not publish
				// descriptions, so the report sees it as absent rather than empty.
				continue;
			}
			params.put(parameter.getName(), parameter.getObjectValue());
		}

		// Add resource bundle for the translation
		if (Activator.getDefault().getResourceBundle() != null) {
			params.put("REPORT_RESOURCE_BUNDLE", Activator.getDefault().getResourceBundle());
		}

		// Add database connection to the parameter map
		try {
			// Every call opens or obtains a connection from the database service. The master and
			// each subreport map each get their own.
			params.put(Constants.ReportParameterName.REPORT_CONNECTION.name(), ServiceLocator.getDatabaseServiceProvider()
					.getDatabase().getConnection());
		} catch (SQLException e) {
			throw new ReportGenerationException(
					Messages.ReportAdapter_DatabaseError_gettingConnection,
					e);
		}

		return params;
	}

	/**
	 * Prepare parameter map for each sub-report of a master-report, according to
	 * the attributes defined in the reportPart / project.
	 * 
	 * @param report
	 *            The reportPart which as asked to generate the subreport
	 * @param agenda
	 *            The agenda of the sub report
	 * @param name
	 *            The title of the report
	 * @return The parameter map
	 * @throws ReportGenerationException
	 *             if the database connection could not be obtained
	 */
	private Map<String,Object> prepareParameterMap(Report report,
			Generator agenda, String name) throws ReportGenerationException {
		Session session = report.getSession();
		Template template = report.getTemplate();

		Map<String, Object> params = prepareParameterMap(template, name, report.getName());
		
		String filterVal = report.createFilterString();
		// The same filter string is passed both raw and wrapped. The wrapper prints "" for null,
		// blank or the text "null".
		params.put(Constants.ReportParameterName.FILTER_DATASET.name(), filterVal);
		params.put(Constants.ReportParameterName.FILTER.name(), new StringDatasetFilter(filterVal));
		params.put(Constants.ReportParameterName.SID.name(), session.getSessionData().getSessionId());
		params.put(Constants.ReportParameterName.SESSION_LIST.name(), session.getSessionListParameter());
		if (session.hasAdditionalSessions()) {
			List<SessionData> additionalSessions = session.getAdditionalSessions();
			// The count includes the main session, and SID_2 is always the first additional
			// session.
			params.put(Constants.ReportParameterName.SESSION_COUNT.name(), additionalSessions.size()+1);
			params.put(Constants.ReportParameterName.SID_2.name(), additionalSessions.get(0).getSessionId());
		}

		// Prepare the time range filter settings
		FilterTimeRange timeFilter = session.getTimeRangeFilter();
		// The dates are added only when the filter is both active and enabled. Otherwise FROM_DATE
		// and TO_DATE are absent from the map.
		if (timeFilter.isTimeFilterActive() && timeFilter.isTimeFilterEnable()) {
			params.put(Constants.ReportParameterName.FROM_DATE.name(), timeFilter.getFromDate());
			params.put(Constants.ReportParameterName.TO_DATE.name(), timeFilter.getToDate());
		}

		if (agenda != null) {
			String generatorname = agenda.toString();

			params.put(Constants.ReportParameterName.GENERATORNAME.name(), generatorname);
			params.put(Constants.ReportParameterName.GENERATOR_DISPLAY_NAME.name(), generatorname);

		}

		if (template.isInteractive()) {
			log.debug("Generating data for Interactive chart");
			params.put(Constants.ReportParameterName.REPORT_DATA_SOURCE.name(), 
					report.getCustomReportPart().getDataSource().getSeriesList()
					);
			ValidationResults validationResults = report.getCustomReportPart().getValidationResults();
			//Figure out if there are validation results that will go to the page and if
			//so, add them to the multi page calculation
			int validationResultsSize = 0;
			if (validationResults != null && 
					(ServiceLocator.getModelServiceProvider().getProjectModel().isPublishValidation())) {
				params.put(Constants.ReportParameterName.VALIDATION_DATA_SOURCE.name(), validationResults);
				// The two extra rows for validation results feed the multi-page estimate below.
				// When validation is not published, the size stays 0.
				validationResultsSize = validationResults.size() + 2;
				if (report.getCustomReportPart().isDetailedValidation()) {
					params.put("column_validation",Messages.Validation_Time);
				} else {
					params.put("column_validation",Messages.Validation_Items);
				}
				
			} else {
				// An empty data source with zero records is supplied, so the subreport still
				// receives a JRDataSource when nothing is published.
				params.put(Constants.ReportParameterName.VALIDATION_DATA_SOURCE.name(), new JREmptyDataSource(0));
			}
			// The series column names are merged into the same map, so a column name equal to a
			// parameter key replaces that key's value.
			params.putAll(report.getCustomReportPart().getDataSource().getSeriesList().getColumnNamesMap());
			params.put(Constants.ReportParameterName.CHART.name(), report.getCustomReportPart().getChartImageFile());
			
			boolean multiPage = calcMultiPage(report, validationResultsSize);
			params.put(Constants.ReportParameterName.MULTI_PAGE.name(), multiPage);
		}

		log.debug("Report " + report.getName() + " Params:" + params.toString());
		
		return params;
	}
	
	/**
	 * Estimate if this report will be shown in multiple pages, from the
	 * description lines, the checked series and the validation results.
	 * @param report
	 * @param validationResultsSize
	 * @return true if the report is expected to span more than one page
	 */
	private boolean calcMultiPage(Report report, int validationResultsSize) {
		
		int descriptionCount = 0;
		Parameter descriptionParameter = report.getTemplate().getParameterList().findParameter(Constants.ReportParameterName.DESCRIPTION.name());
		if (descriptionParameter != null) {
			Object objectVal = descriptionParameter.getObjectValue();
			if (objectVal instanceof String) {
				String description = (String)objectVal;
				String[] lines = description.split("\\r?\\n");
				for(String line: lines) {
					// Each source line takes one display line per 130 characters, rounded up by
					// adding one. A 200-character line counts as 200/130+1 = 2 lines, and an empty
					// line still counts as 1.
					int numOfLines = (line.length()/130)+1;
					descriptionCount = descriptionCount + numOfLines;
				}
				// adding some space for title, etc 
				descriptionCount = descriptionCount + 3;
				// size of one line display text compared to one series line in the chart
				descriptionCount = descriptionCount / 2;
			}
		}
		
		int seriesCount = report.getCustomReportPart().getDataSource().getSeriesList().getCheckedCount();
		
		//A rule of thumb for compression of the chart image:
		seriesCount = (int)(seriesCount*0.95);
		
		//subtract 16 from more than 16 series, otherwise add 25
		if (seriesCount > 16) {
			// Above 16 series only the excess counts, and at 16 or fewer a fixed 25 is used
			// instead. So 19 gives 3, while 9 gives 34, and 16 gives 40. The result is not
			// monotonic in the series count.
			seriesCount = seriesCount - 16;
		} else {
			seriesCount = seriesCount + 25;
		}
		
		int total = seriesCount + validationResultsSize + descriptionCount;
		
		// The 39 threshold applies to the combined estimate. 9 series alone (34) plus one
		// validation result (1+2=3) plus a two-line description (2) gives 39, which is still a
		// single page.
		if (total > 39) {
			return true;
		} else {
			return false;
		}
	}
}
