package com.zentera.webload.reporter.common;

import java.util.regex.Pattern;

/**
 * This interface holds the project's constants .
 */
public interface Constants {

    /**
     * Constants used for identifying specific Jasper related properties.
     */
    String JASPER_PROPERTY_CORRELATION = "zentera.isCorrelation";
    /**
     * All Jasper property names share the "zentera." prefix and are read by exact string match.
     * Changing one here without changing the templates that declare it breaks the lookup.
     */
    String JASPER_PROPERTY_IS_REGRESSION = "zentera.isRegression";
    /**
     * This holds the statistics-filter flag property name.
     */
    String JASPER_PROPERTY_STATISTICS_FILTER = "zentera.statisticsFilterSupported";
    /**
     * This holds the time-filter flag property name.
     */
    String JASPER_PROPERTY_TIME_FILTER = "zentera.timeFilterSupported";
    /**
     * This holds the help context property name.
     */
    String JASPER_PROPERTY_HELP = "zentera.helpContext";

	/**
	 * This is a set of nine single characters, not a pattern: backslash, slash, colon, asterisk,
	 * question mark, double quote, less-than, greater-than and pipe. Check each character for
	 * membership. Passed straight to a regex, the backslash, asterisk, question mark and pipe
	 * would be read as metacharacters.
	 */
	String INVALID_CHARS = "\\/:*?\"<>|";
	/**
	 * This is a single dot placed between a base name and an extension that has no dot of its own.
	 */
	String FILE_EXTENSION_SEPARATOR = ".";
	/**
	 * These are String forms, not ints. Comparing them with == on numbers does not compile, and
	 * they must be compared with equals.
	 */
	String ZERO = "0";
	/**
	 * This is the String "1", paired with ZERO.
	 */
	String ONE = "1";
	/**
	 * This is always a bare line feed, whatever the platform line separator is.
	 */
	String EOL = "\n";
    /**
     * This constant is the empty string.
     */
    String EMPTY_STRING = "";

	/**
	 * Folder names are used as given, with a leading capital letter.
	 */
	String PORTFOLIOS_FOLDER_NAME = "Portfolios";
	/**
	 * The name is capitalised, like PORTFOLIOS_FOLDER_NAME.
	 */
	String TEMPLATES_FOLDER_NAME = "Templates";

	/**
	 * This is the name of the log folder.
	 */
	String LOG_FOLDER_NAME = "Log";

    /**
     * This folder name has the same text as DEFAULT_MASTER_TEMPLATE_PROJECT, but the two are
     * separate constants.
     */
    String WEBLOAD_FOLDER_NAME = "WebLOAD";
    /**
     * This is the reports folder name.
     */
    String REPORTS_FOLDER_NAME = "Reports";
    /**
     * The folder name contains a space, so command lines built from it need quoting.
     */
    String PUBLISHED_REPORTS_FOLDER_NAME = "Published Reports";

    /*------------------------------------------------------------------------*
     * External tools and resources
     *------------------------------------------------------------------------*/
    String IMPORTER_EXECUTABLE = "WLImport.exe";
    /**
     * Both tool names carry the Windows ".exe" suffix.
     */
    String LICE_EXECUTABLE = "wlUpdateLicenseApplication.exe";
    String DOWNLOAD_CENTER = "http://www.license-portal.example/DownloadCenter/LicenseRequest.aspx";
    /**
     * This is a classpath resource path, so it uses forward slashes and has no leading slash.
     */
    String ASPOSE_LICENSE_RESOURCE = "com/zentera/webload/reporter/ui/actions/report/Aspose.Words.JasperReports.lic";
    /**
     * The underscores keep this name free of spaces and of INVALID_CHARS.
     */
    String IMPORT_LOGS = "import_dat_file";

    /**
     * Patterns used to parse the progress output of the import tool
     */
    Pattern PROGRESS_COUNT = Pattern.compile("PROGRESS_COUNT:(.*)");
    /**
     * Group 1 captures everything after "PROGRESS_POINT:" up to the end of the line, and it may be
     * empty. With find() the prefix may appear anywhere in the line; with matches() the line must
     * start with it.
     */
    Pattern PROGRESS_POINT = Pattern.compile("PROGRESS_POINT:(.*)");
    /**
     * The literal "PROGRESS:" needs a colon right after PROGRESS, so it does not match the
     * PROGRESS_COUNT: or PROGRESS_POINT: lines. Group 1 is the rest of the line, because '.' stops
     * at a line terminator.
     */
    Pattern PROGRESS = Pattern.compile("PROGRESS:(.*)");

    /*------------------------------------------------------------------------*
     * Formats
     *------------------------------------------------------------------------*/
    String SCALE_FORMAT = "%.0f";
    /**
     * This takes a string, an integer and a number in that order. The number is rounded to no
     * decimals, and a trailing space is kept. For example, ("Scale", 1, 12.4) gives "Scale 1 : 12
     * ". Passing a non-integer for %d throws an IllegalFormatConversionException.
     */
    String RATIO_SCALE_FORMAT = "%s %d : %.0f ";
    /**
     * H is not padded, so nine hours five minutes seven seconds prints "9:05:07". It still runs
     * 0-23, so a span of 24 hours or more, formatted as a time of day, wraps around.
     */
    String CUSTOM_FORMAT = "H:mm:ss";
    /**
     * HH is the zero-padded 0-23 hour, so 9:05 in the morning prints "09:05:00". The colons make
     * this unsuitable for file names; use LOG_ARCHIVE_DATE_TIME_FORMAT there.
     */
    String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Hyphens stand in for the colons of TIMESTAMP_FORMAT because colon is in INVALID_CHARS, so a
     * name built from this stays free of that character. For example, 2:05:09 PM gives "14-05-09"
     * for the time part.
     */
    String LOG_ARCHIVE_DATE_TIME_FORMAT = "yyyy-MM-dd HH-mm-ss";

    /*------------------------------------------------------------------------*
     * View and editor ids
     *------------------------------------------------------------------------*/
    String PREVIEW_VIEW_ID = "com.zentera.webload.reporter.views.PreviewView";
    /**
     * The id value ends in ProjectView even though the constant says current reports. The value,
     * not the constant name, is what a view registers under.
     */
    String CURRENT_REPORTS_VIEW_ID = "com.zentera.webload.reporter.views.ProjectView";
    String GALLERY_VIEW_ID = "com.zentera.webload.reporter.views.GalleryView";
    /**
     * The id value ends in ReportsView, which differs from the constant name. Look up views by
     * this value.
     */
    String RECENT_REPORTS_VIEW_ID = "com.zentera.webload.reporter.views.ReportsView";
    /**
     * This id sits under a "ui.views" segment, unlike the other view ids in this block.
     */
    String CHART_VIEW_ID = "com.zentera.webload.reporter.ui.views.chart.ChartView";
    String REPORT_EDITOR_ID = "com.zentera.webload.reporter.editors.ReportEditor";

    /**
     * The trailing slash lets icon names be appended directly, as in "icons/" +
     * "model/category.png".
     */
    String ICON_PATH = "icons/";
    /**
     * This template name contains spaces.
     */
    String BLANK_TEMPLATE = "Blank Template";
    /**
     * This is the regression counterpart of BLANK_TEMPLATE, with a distinct value.
     */
    String BLANK_REGRESSION_TEMPLATE = "Blank Regression Template";
    /**
     * Icon names use forward slashes, the resource-path separator, even on Windows.
     */
    String TEMPLATE_CATEGORY_ICON = "model/category.png";
    String TEMPLATE_ICON = "model/template.png";
    /**
     * The changed-icon file names differ from the base ones only in case and prefix. On
     * case-sensitive resource lookup, the exact case matters.
     */
    String TEMPLATE_CHANGED_ICON = "model/Changed_Template.png";
    String CUSTOM_TEMPLATE_ICON = "model/custom_template.png";
    /**
     * This name mixes case, "custom_changed_Template.png", and must be requested exactly as
     * written.
     */
    String CUSTOM_TEMPLATE_CHANGED_ICON = "model/custom_changed_Template.png";
    String PERSPECTIVE_ANALYTICS = "perspectives.AnalitycsPerspective";

    /**
     * Action ids are full dotted names compared as whole strings.
     */
    String ACTIONS_SIMPLE = "com.zentera.webload.reporter.actions.SimpleActions";
    String ACTIONS_ADVANCED = "com.zentera.webload.reporter.actions.AdvancedActions";
    String ACTIONS_MODE_SWITCH = "com.zentera.webload.reporter.actions.SwitchModes";
    String ACTIONS_NEW_REPORT = "com.zentera.webload.reporter.actions.NewReportAction";
    String ACTIONS_NEW_CATEGORY = "com.zentera.webload.reporter.actions.NewCategoryAction";
    String ACTIONS_SET_TEMPLATE_SETTINGS = "com.zentera.webload.reporter.actions.SetTemplateSettings";
    /**
     * This id sits under a "ui.actions.intro" segment, unlike the other action ids in this block.
     */
    String ACTIONS_IMPORT_SESSION = "com.zentera.webload.reporter.ui.actions.intro.ImportSessionAction";

    /*------------------------------------------------------------------------*
     * File extensions and names
     *------------------------------------------------------------------------*/
    String TEMPLATE_FILE_EXTENSION = "jrxml";
    /**
     * This is the compiled counterpart of TEMPLATE_FILE_EXTENSION, and it also has no dot.
     */
    String COMPILED_TEMPLATE_EXTENSION = "jasper";
    /**
     * There is no leading dot but there is an inner one. With the separator added, "Foo" becomes
     * "Foo.user.xml", so a last-dot split of that name yields only "xml".
     */
    String USER_METADATA_FILE_EXTENSION = "user.xml";
    /**
     * As with the user file, "Foo" becomes "Foo.system.xml". Match on the full suffix, not on the
     * text after the last dot.
     */
    String CUSTOM_METADATA_FILE_EXTENSION = "system.xml";
    /**
     * This sub-report extension has no dot and is joined with FILE_EXTENSION_SEPARATOR.
     */
    String SUB_REPORT_FILE_EXTENSION = "subrpt";
    /**
     * This report extension has no dot and is joined with FILE_EXTENSION_SEPARATOR.
     */
    String REPORT_FILE_EXTENSION = "report";
    /**
     * Unlike most extensions here, this one already includes the leading dot. Do not add
     * FILE_EXTENSION_SEPARATOR before it, or the name ends in "..zip".
     */
    String ZIP_FILE_EXTENSION = ".zip";
    /**
     * This includes the leading dot, like ZIP_FILE_EXTENSION, and unlike
     * USER_METADATA_FILE_EXTENSION and CUSTOM_METADATA_FILE_EXTENSION.
     */
    String XML_FILE_EXTENSION = ".xml";
    /**
     * This extension has no dot, like TEMPLATE_FILE_EXTENSION.
     */
    String JRPRINT_FILE_EXTENSION = "jrpxml";
    /**
     * This is the same text as the "ls" command-line flag, COMMAND_LINE_LOADSESSION. The two are
     * separate constants, and changing one does not change the other.
     */
    String SESSION_FILE_EXTENSION = "ls";
    /**
     * This extension has no leading dot, like the template and report extensions.
     */
    String PROTFLIO_FILE_EXTENSION = "portfolio";
    /**
     * This is a full file name with its extension, not an extension.
     */
    String RECENT_PROJECT_FILE_NAME = "recent.projects";
    /**
     * This is a full file name, not an extension.
     */
    String PREFERENCES_FILE_NAME = "WLAnalyticsPrefs.xml";

    /*------------------------------------------------------------------------*
     * Event names
     *------------------------------------------------------------------------*/
    String EVENT_REPORT_CHANGE = "ReportChangeEvent";
    /**
     * Event names are plain strings, and each value in this block is distinct, so two events never
     * share a name.
     */
    String EVENT_REPORT_CHART_CHANGE = "ReportChartChange";
    String EVENT_REPORT_SESSION_CHANGE = "ReportSessionChange";
    String EVENT_SESSION_CHANGE = "SessionChange";
    String EVENT_AGENDAS_SESSION_CHANGE = "AgendasChange";
    String EVENT_ADDITIONAL_SESSION_CHANGE = "AdditionalSessionChange";
    String EVENT_PORTFOLIO_CHANGE = "PortfolioChange";
    String EVENT_PROJECT_SAVE = "ProjectSave";
    String EVENT_PROJECT_CHANGE = "ProjectChange";
    String EVENT_REPORT_FILTER_CHANGE = "ReportFilterChange";
    String EVENT_SESSION_FILTER_CHANGE = "SessionFilterChange";
    String EVENT_TIME_FILTER_CHANGE = "TimeFilterChange";
    /**
     * The value spelling "SessionFilterEnabled" differs from the constant name. Listeners match on
     * the value.
     */
    String EVENT_SESSION_FILTER_ENABELED = "SessionFilterEnabled";
    String EVENT_REPORT_ORDER_CHANGE = "ReportOrderChange";
    String EVENT_REPORT_PARAMETER_CHANGE = "ReportParameterChange";
    /**
     * The value reads "ReportFilterEnabled". Match on that, not on the constant name.
     */
    String EVENT_REPORT_FILTER_ENABELED = "ReportFilterEnabled";
    String EVENT_PARAMETER_CHANGE = "ParameterChange";
    /**
     * This value starts with a lower-case letter, unlike most events in this block. Matching is
     * exact, so the case must be kept.
     */
    String EVENT_TEMPLATE_MEASUREMENT_CHANGE = "templateMeasurmentChange";
    String EVENT_TEMPLATE_CHANGED = "TemplateChanged";
    /**
     * The gallery events use dotted lower-case names, while the report and session events above
     * use CamelCase.
     */
    String EVENT_GALLERY_LOAD = "gallery.load";
    String EVENT_GALLERY_LOAD_ERROR = "gallery.load.error";
    String EVENT_GALLERY_ELEMENT_ADDED = "gallery.template.added";
    String EVENT_GALLERY_CATEGORY_ADDED = "gallery.category.added";
    String EVENT_GALLERY_UPDATED = "gallery.updated";
    String EVENT_GALLERY_ELEMENT_DELETED = "gallery.element.deleted";
    String EVENT_GALLERY_ELEMENT_RENAMED = "gallery.element.renamed";
    /**
     * The last segment uses an underscore, not a dot.
     */
    String EVENT_GALLERY_ELEMENT_DIRECTORY_CHANGED = "gallery.element.directory_changed";


    /**
	 * This constant contains resource directory name
	 */
	String RESOURCE_DIRECTORY_NAME = "Resources";

	/**
	 * This constant contains the SUB report directory
	 */
	String SUBREPORT_DIRECTORY_NAME = "SUBREPORTS";

	/**
	 * This constant contains global resource file
	 */
	String GLOBAL_RESOURCE_FILE = "_Global Resource";

	/**
	 * This constant contains the system templates directory name
	 */
	String SYSTEM_DIR = "_System Templates";

	/**
	 * This constant contains the relative path of the icons resource directory
	 */
	String ICONS_PATH = "\\_System Templates\\Default Custom Template\\Resources\\";

	/**
	 * This constant contains user chart file name
	 */
	String USER_CHART_SETTINGS = "userChart.xml";

	/**
	 * This constant contains system chart file name
	 */
	String SYSTEM_CHART_SETTINGS = "systemChart.xml";

	/**
	 * This constant contains default chart file name
	 */
	String DEFAULT_CHART_SETTINGS = "defaultChart.xml";

	/**
	 * This constant contains the name of the user chart
	 */
	String USER_CHART = "userChart";
	
	/**
	 * This constant contains the total generator display name
	 */
	String TOTAL_GENERATORNAME = "Total";

	/**
	 * The value has a trailing space, so joining "a" and "b" gives "a, b". Trimming or splitting
	 * on "," alone leaves a leading space on each later item.
	 */
	String COMMA = ", ";

	/**
	 * This constant contains the Gallery version root element
	 */
	String XML_VERSION_GALLERY_ELEMENT = "gallery";

	/**
	 * This constant contains the Gallery version details element
	 */
	String XML_VERSION_DETAILS_ELEMENT = "versionDetails";

	/**
	 * This constant contains the Gallery format version element
	 */
	String XML_VERSION_FORMT_ELEMENT = "formatVersion";

	/**
	 * This constant contains the Gallery version number element
	 */
	String XML_VERSION_NUMBER_ELEMENT = "versionNumber";

	/**
	 * This constant contains the Gallery version name element
	 */
	String XML_VERSION_NAME_ELEMENT =  "versionName";

	/**
	 * This constant contains the chart style element
	 */
	String XML_CHART_STYLE_ELEMENT =  "STYLE";

	/**
	 * This constant contains the auto scale flag element
	 */
	String XML_CHART_AUTOSCALE_ELEMENT =  "AUTOSCALE";
	
	/**
	 * This constant contains the chart visible flag element
	 */
	String XML_CHART_VISIBLE_ELEMENT =  "VISIBLE";

	/**
	 * This constant contains the ChartPointLabelAlignment element
	 */
	String XML_CHART_POINTLABELALIGN_ELEMENT =  "POINTLABELALIGN";

	/**
	 * This constant contains the ChartTypeMask element
	 */
	String XML_CHART_TYPEMASK_ELEMENT =  "TYPEMASK";

	/**
	 * This constant contains the ChartPosition element
	 */
	String XML_CHART_POSITION_ELEMENT =  "POSITION";

	/**
	 * This constant contains the ChartMin element
	 */
	String XML_CHART_MIN_ELEMENT =  "MIN";

	/**
	 * This constant contains the ChartMax element
	 */
	String XML_CHART_MAX_ELEMENT =  "MAX";

	/**
	 * This constant contains the ChartStacked element
	 */
	String XML_CHART_STACKED_ELEMENT =  "STACKED";

	/**
	 * This constant contains the ChartLabelsFormat element
	 */
	String XML_CHART_LABELSFORMAT_ELEMENT =  "LABELSFORMAT";

	/**
	 * This constant contains the ChartStep element
	 */
	String XML_CHART_STEP_ELEMENT =  "STEP";

	/**
	 * This constant contains the ChartPixPerUnit element
	 */
	String XML_CHART_PIXPERUNIT_ELEMENT =  "PIXPERUNIT";

	/**
	 * This constant contains the ChartTitle element
	 */
	String XML_CHART_TITLE_ELEMENT =  "TITLE";

	/**
	 * This constant contains the ChartSections element
	 */
	String XML_CHART_SECTIONS_ELEMENT =  "SECTIONS";

	/**
	 * This constant contains the ChartSeries element
	 */
	String XML_CHART_SERIES_ELEMENT =  "SERIES";

	/**
	 * This constant contains the Chart Point element
	 */
	String XML_CHART_POINT_ELEMENT =  "POINT";

	/**
	 * This constant contains the chart axis element
	 */
	String XML_CHART_AXIS_ELEMENT =  "AXIS";
	
	/**
	 * This constant contains the chart item element
	 */
	String XML_CHART_ITEM_ELEMENT =  "ITEM";

	/**
	 * This constant contains the chart y axis element
	 */
	String XML_CHART_YAXIS_ELEMENT =  "YAXIS";

	/**
	 * This constant contains the chart marker shape element
	 */
	String XML_CHART_MARKERSHAPE_ELEMENT =  "MARKERSHAPE";

	/**
	 * This constant contains the chart color element
	 */
	String XML_CHART_COLOR_ELEMENT =  "COLOR";

	/**
	 * This constant contains the chart line style element
	 */
	String XML_CHART_LINESTYLE_ELEMENT =  "LINESTYLE";

	/**
	 * This constant index attribute for the chart series configuration XML string
	 */
	String XML_CHART_INDEX_ATTRIBUTE =  "index";
	
	/**
	 * This constant contains the report element
	 */
	String XML_REPORT_ELEMENT = "report";

	/**
	 * This constant contains the name attribute
	 */
	String XML_NAME_ATTRIBUTE = "name";

	/**
	 * This constant contains the gallery type attribute
	 */
	String XML_GALLERY_TYPE_ATTRIBUTE = "galleryType";

	/**
	 * This constant contains the value attribute
	 */
	String XML_VALUE_ATTRIBUTE = "value";
	
	/**
	 * This constant contains the recent elements root element
	 */
	String XML_RECENT_ROOT_ELEMENT = "recentElements";

	/**
	 * This constant contains the recent project link element
	 */
	String XML_PROJECT_LINK_ELEMENT = "projectLink";

	/**
	 * This constant contains the recent report link element
	 */
	String XML_REPORT_LINK_ELEMENT = "reportLink";

	/**
	 * This constant contains the recent link file attribute
	 */
	String XML_FILE_ATTRIBUTE = "file";
	/**
	 * This constant contains the original template file attribute
	 */
	String XML_REPORT_ORIGINAL_TEMPLATE_ATTRIBUTE = "original_template";

	/**
	 * This constant contains the load session element
	 */
	String XML_REPORT_SESSION_ELEMENT = "session";

	/**
	 * This constant contains the session data element
	 */
	String XML_SESSION_DATA_ELEMENT = "sessionData";

	/**
	 * This constant contains the load session start time attribute
	 */
	String XML_REPORT_SESSION_START_TIME = "start";

	/**
	 * This constant contains the agenda list element
	 */
	String XML_REPORT_AGENDAS_ELEMENT = "agendas";

	/**
	 * This constant contains the agenda element
	 */
	String XML_REPORT_AGENDA_ELEMENT = "agenda";

	/**
	 * This constant contains the custom report element
	 */
	String XML_REPORT_CUSTOM_ELEMENT = "customReport";

	/**
	 * This constant contains the load session end time attribute
	 */
	String XML_REPORT_SESSION_END_TIME = "end";

	/**
	 * This constant contains the additional session flag attribute
	 */
	String XML_REPORT_SESSION_ADDITIONAL = "additional";

	/**
	 * This constant contains the template element
	 */
	String XML_REPORT_TEMPLATE_ELEMENT = "template";

	/**
	 * This constant contains the template list element
	 */
	String XML_REPORT_TEMPLATES_ELEMENT = "templates";

	/**
	 * This constant contains the template category attribute
	 */
	String XML_REPORT_TEMPLATE_CATEGORY_ATTRIBUTE = "category";

	/**
	 * This constant contains the filter list element
	 */
	String XML_REPORT_FILTERS = "filters";

	/**
	 * This constant contains the filter element
	 */
	String XML_REPORT_FILTER = "filter";

	/**
	 * This constant contains the filter operator attribute
	 */
	String XML_REPORT_FILTER_OPERATOR_ATTRIBUTE = "operator";

	/**
	 * This constant contains the filter connector attribute
	 */
	String XML_REPORT_FILTER_CONNECTOR_ATTRIBUTE = "connector";

	/**
	 * This constant contains the filter value attribute
	 */
	String XML_REPORT_FILTER_VALUE_ATTRIBUTE = "value";

	/**
	 * This constant contains the from time filter attribute
	 */
	String XML_REPORT_FILTER_TIME_FROM = "from";
	/**
	 * This attribute holds the enable flag that sits beside the from and to time filter
	 * attributes.
	 */
	String XML_REPORT_FILTER_ENABLE = "enable";
	
	/**
	 * This constant contains the to time filter attribute
	 */
	String XML_REPORT_FILTER_TIME_TO = "to";
	/**
	 * These four time filter mode strings are all lower-case and all distinct. Stored values must
	 * match them exactly.
	 */
	String FILTER_TIME_ACTIVE = "active";
	String FILTER_TIME_ABSOLUTE = "absolute";
	String FILTER_TIME_ELAPSED = "elapsed";
	/**
	 * This is the fourth time filter mode, after active, absolute and elapsed.
	 */
	String FILTER_TIME_CUT = "cut";

	
	/**
	 * This constant contains the parameter list element
	 */
	String XML_REPORT_PARAMETERS = "parameters";

	/**
	 * This constant contains the parameter element
	 */
	String XML_REPORT_PARAMETER = "parameter";

	/**
	 * This constant contains the parameter value attribute
	 */
	String XML_REPORT_PARAMETER_VALUE_ATTRIBUTE = "value";

	/**
	 * This constant contains the parameter display attribute
	 */
	String XML_REPORT_PARAMETER_DISPLAY_ATTRIBUTE = "display";

	/**
	 * This constant contains the parameter type attribute
	 */
	String XML_REPORT_PARAMETER_TYPE_ATTRIBUTE = "type";

	/**
	 * This constant contains the description attribute
	 */
	String XML_DESCRIPTION_ATTRIBUTE = "description";

	/**
	 * This constant contains the version attribute
	 */
	String XML_VERSION_PARAMETERS_ATTRIBUTE = "version";
	
	/**
	 * This constant contains the measurement name attribute
	 */
	String XML_MEASUREMENT_NAME_ATTRIBUTE = "measurementName";

	/**
	 * This constant contains the default statistic flag attribute
	 */
	String XML_STATISTIC_DEFUALT_ATTRIBUTE = "isDefault";
	
	/**
	 * This constant contains the match name attribute
	 */
	String XML_MATCH_NAME_ATTRIBUTE = "matchName";

	/**
	 * This attribute name is camelCase, like measurementName and matchName.
	 */
	String XML_AGENDA_NAME_ATTRIBUTE = "agendaName";	
	
	/**
	 * This is the attribute that carries a chart refresh level.
	 */
	String XML_CHART_REFRESH_LEVEL_ATTRIBUTE = "refreshLevel";	

    /**
     * This constant contains the group name attribute
     */
	String XML_GROUP_NAME_ATTRIBUTE = "groupName";
    /**
     * This constant contains the statistic type attribute
     */
	String XML_STATISTIC_TYPE_ATTRIBUTE = "statisticType";
    /**
     * This constant contains the required attribute
     */
    String XML_REQUIRED_ATTRIBUTE = "required";
    /**
     * This constant contains the hidden attribute
     */
    String XML_HIDDEN_ATTRIBUTE = "hidden";

    /**
	 * This constant contains the measurement element
	 */
	String XML_MEASUREMENT_ELEMENT = "measurement";

    /**
     * This constant contains the measurement x axis element
     */
	String XML_MEASUREMENT_X_AXIS = "measurementXaxis";

    /**
     * This constant contains the aggregation function element
     */
	String XML_AGGREGATION = "aggregationFunction";

    /**
     * This constant contains the measurement correlation element
     */
	String XML_MEASUREMENT_CORRELATION = "measurementCorrelation";

    /**
     * This constant contains the warning level attribute
     */
	String XML_WARNING_LEVEL_ATTRIBUTE = "warningLevel";
    /**
     * This constant contains the error level attribute
     */
    String XML_ERROR_LEVEL_ATTRIBUTE = "errorLevel";


    /**
     * This constant contains the expression element
     */
    String XML_EXPRESSION_ELEMENT = "expression";

    /**
     * This constant contains the isDetailedValidation  attribute
     */
    String XML_DETIALED_VALIDATION_ATTRIBUTE = "isDetailedValidation";

    /**
     * This constant contains the message attribute
     */
    String XML_MESSAGE_ATTRIBUTE = "message";

	/**
	 * This constant contains the name of a collection which holds
	 * template links
	 */
	String XML_LINKS_COLLECTION = "templateLinks";

    /*------------------------------------------------------------------------*
     * Preference constants
     *------------------------------------------------------------------------*/
	/**
	 * This constant contains the preference for the gallery folder path
	 */
	String PREFERENCE_GALLERY_PATH = "GALLERY_PATH";

	/**
	 * This constant contains the preference for the output folder path
	 */
	String PREFERENCE_OUTPUT_PATH = "OUTPUT_PATH";

	/**
	 * This constant contains the preference for the output report folder path
	 */
	String PREFERENCE_REPORT_LOCATION_PATH = "REPORT_LOCATION_PATH";

	/**
	 * This constant contains the preference for the output zipped logs folder path
	 */
	String PREFERENCE_ZIPPED_LOGS_LOCATION_PATH = "ZIPPED_LOGS_LOCATION_PATH";

	/**
	 * This constant is used to identify the preference storing the directory path
	 * of the current selected master template
	 */
	String PREFERENCE_MASTER_TEMPLATE = "MASTER_TEMPLATE";

	/**
	 * This constant is used to identify the preference storing the directory path
	 * of the current selected master project template
	 */
	String PREFERENCE_MASTER_TEMPLATE_PROJECT = "MASTER_TEMPLATE_PROJECT";

	/**
	 * This constant is used to store the RAW master template
	 */
	String DEFAULT_MASTER_TEMPLATE = "Raw";

	/**
	 * This constant is used to store the WebLOAD master project template
	 */
	String DEFAULT_MASTER_TEMPLATE_PROJECT = "WebLOAD";

	/**
	 * This constant is used to store the name of the master templates category
	 */
	String MASTER_TEMPLATE_CATEGORY = "_Master Templates";

	/**
	 * The default portfolio on which all new templates will be added
	 */
	String DEFAULT_PORTFOLIO_VALUE = "Summary Portfolio";

	/**
	 * This constant contains the default portfolio preference id
	 */
	String PREFERENCE_DEFAULT_PORTFOLIO = "DEFAULT_PORTFOLIO";

	/**
	 * This constant contains the preference for the number of recent reports to
	 * store
	 */
	String PREFERENCE_NUMBER_OF_RECENT_REPORTS = "NUMBER_OF_RECENT_REPORTS";

	/**
	 * This constant contains the preference for the IReport path
	 */
	String PREFERENCE_IREPORT_TOOL_PATH = "IREPORT_TOOL_PATH";

	/**
	 * This constant contains the preference for database host string
	 */
	String PREFERENCE_DATABASE_HOST = "DATABASE_HOST";

	/**
	 * This constant contains the preference for database port string
	 */
	String PREFERENCE_DATABASE_PORT = "DATABASE_PORT";

	/**
	 * This constant contains the preference for database name string
	 */
	String PREFERENCE_DATABASE_NAME = "DATABASE_NAME";

	/**
	 * This constant contains the preference for database user name
	 */
	String PREFERENCE_DATABASE_USERNAME = "DATABASE_USERNAME";
	/**
	 * This constant contains the preference for the database password
	 */
	String PREFERENCE_DATABASE_PASSWORD = "DATABASE_PASSWORD";

	/**
	 * This constant contains the preference for the database settings
	 */
	String PREFERENCE_DATABASE_SETTINGS = "DATABASE_SETTINGS";

	/**
	 * This constant contains the preference for the database connections
	 */
	String PREFERENCE_DATABASE_CONNECTIONS= "DATABASE_CONNECTIONS";

	/**
	 * This constant contains the preference for import settings
	 */
	String PREFERENCE_IMPORT_SETTINGS = "IMPORT_SETTINGS";

	/**
	 * This constant contains the preference for the report parameters
	 */
	String PREFERENCE_REPORT_PARAMETERS = "REPORT_PARAMETERS";

	/**
	 * This constant contains the id of the main preference page in the dialog
	 */
	String PREFERENCE_PAGE_ANALYTICS = "ReporterPreferencePage";

    /**
	 * This constant contains the id of the analytics server preference page in the dialog
	 */
	String PREFERENCE_PAGE_DATABASE = "ReporterDatabasePreferencePage";

	/**
	 * This constant contains the id of the import preference page in the dialog
	 */
	String PREFERENCE_PAGE_IMPORT = "ImportPreferencePage";

	/**
	 * This constant contains the id of the parameters preference page in the dialog
	 */
	String PREFERENCE_PAGE_PARAMETER = "ReporterParametersPreferencePage";

    /**
	 * This constant contains the preference for the output (report) format
	 */
	String PREFERENCE_OUTPUT_FORMAT = "OUTPUT_FORMAT";

	/**
	 * This constant contains the preference for the logger severity
	 */
	String PREFERENCE_LOGGER_SEVERITY = "LOGGER_SEVERITY";

	/**
	 * This constant contains the preference for the external viewer
	 */
	String PREFERENCE_EXTERNAL_VIEWER = "EXTERNAL_VIEWER";

    /**
     * This constant contains the preference if we need to open the Intro view
     */
    String PREFERENCE_OPEN_INTRO = "PREFERENCE_OPEN_INTRO";

    /**
     * This constant contains the preference of the data retention level
     */
    String PREFERENCE_MAINTENANCE = "PREFERENCE_MAINTENANCE";

    /**
     * This constant contains the preference if we need to open the Assistant view
     */
    String PREFERENCE_OPEN_ASSISTANT = "PREFERENCE_OPEN_ASSISTANT";

    /**
	 * This constant represents the default separator for concatenated values
	 * in the report parameters stored strings
	 */
	String DEFAULT_REPORT_PARAMETERS_SEPARATOR = ";";

	/**
	 * This constant contains the preferences root element
	 */
	String XML_PREFERENCE_ROOT_ELEMENT = "properties";

	/**
	 * This constant contains the preference element
	 */
	String XML_PREFERENCE_ELEMENT = "entry";

	/**
	 * This constant contains the preference key attribute
	 */
	String XML_PREFERENCE_KEY_ATTRIBUTE = "key";

	/**
	 * This constant contains the portfolio list element
	 */
	String XML_PORTFOLIOS_ELEMENT = "portfolios";

	/**
	 * This constant contains the portfolio element
	 */
	String XML_PORTFOLIO_ELEMENT = "portfolio";

	/**
	 * This constant contains the template link elements
	 */
	String XML_TEMPLATE_LINK_ELEMENT = "templateLink";
	/**
	 * This constant contains the directory attribute
	 */
	String XML_DIRECTORY_ATTRIBUTE = "directory";

    /*------------------------------------------------------------------------*
     * Action constants
     *------------------------------------------------------------------------*/
	/**
	 * This constant contains the id of the new portfolio action
	 */
	String ACTIONS_NEW_PORTFOLIO = "com.zentera.webload.reporter.ui.actions.gallery.NewPortfolioAction";

	/**
	 * This constant contains the id of the add to portfolio action
	 */
	String ACTIONS_ADD_TO_PORTFOLIO = "com.zentera.webload.reporter.ui.actions.gallery.AddToPortfolioAction";

	/**
	 * This constant contains the id of the add template action
	 */
	String ACTIONS_ADD_TEMPLATE = "com.zentera.webload.reporter.ui.actions.gallery.AddTemplateAction";

	/**
	 * This constant contains the group id for the file actions in the action bar
	 */
	String ACTION_BAR_FILE_GROUP_ID = "file";

	/**
	 * This constant contains the group id for the help/welcome actions in the action bar
	 */
	String ACTION_BAR_HELP_WELCOME_GROUP_ID = "welcome";

	/**
	 * This constant contains the group id for the close actions in the action bar
	 */
	String ACTION_BAR_CLOSE_GROUP_ID = "close";

	/**
	 * This constant contains the group id for the report actions in the action bar
	 */
	String ACTION_BAR_REPORT_GROUP_ID = "report";

	/**
	 * This constant contains the group id for the save actions in the action bar
	 */
	String ACTION_BAR_SAVE_GROUP_ID = "save";

	/**
	 * This constant contains the group id for the preview actions in the action bar
	 */
	String ACTION_BAR_PREVIEW_GROUP_ID = "preview";

	/**
	 * This constant contains the group id for the log helper actions in the action bar
	 */
	String ACTION_BAR_HELP_LOG_GROUP_ID = "log";

	/**
	 * This constant contains the group id for the open help site actions in the action bar
	 */
	String ACTION_BAR_HELP_SITE_GROUP_ID = "site";

	/**
	 * This constant contains the group id for the session actions in the action bar
	 */
	String ACTION_BAR_SESSION_GROUP_ID = "session";

	/**
	 * This constant contains the UI width for date texts
	 */
	int UI_TEXT_WIDTH_DATE = 100;

	/**
	 * This constant contains the UI height for date texts
	 */
	int UI_TEXT_HEIGHT_DATE = 15;

	/**
	 * This constant contains the UI width for common buttons
	 */
	int UI_BUTTON_WIDTH_STANDARD = 80;

	/**
	 * This constant contains the UI height for low buttons
	 */
	int UI_BUTTON_HEIGHT_LOW = 18;

	/**
	 * This constant contains the UI width for buttons with images
	 */
	int UI_BUTTON_WIDTH_WITH_IMAGE = 120;

	/**
	 * This constant contains the UI height for buttons with images
	 */
	int UI_BUTTON_HEIGHT_WITH_IMAGE = 26;

	/**
	 * This constant contains the UI minimal width for labels
	 */
	int UI_MINIMAL_LABEL_WIDTH = 100;


    
    /*------------------------------------------------------------------------*
	 * Error constants 
	 *------------------------------------------------------------------------*/
    /**
	 * This constant contains the error code for a general error
	 */
	int IMPORT_ERROR_GENERAL = -1;
	
	/**
	 * Import error codes are negative. GENERAL is -1 and this one is -19, so a zero or positive
	 * return is outside this error range.
	 */
	int IMPORT_TOOL_NOT_FOUND	= -19;
	
	
    /*------------------------------------------------------------------------*
     * File name constants 
     *------------------------------------------------------------------------*/
	/**
	 * The gallery folder name
	 */
	String GALLERY_FOLDER_NAME = "Gallery";
	
	/**
	 * The gallery file name
	 */
	String GALLERY_XML_FILE = "Gallery.xml";
	
	/**
	 * This constant contains the template name size limit.
     */
	int TEMPLATE_NAME_SIZE_LIMIT = 50;
    
    /**
	 * This constant contains the report name size limit.
     */
    int REPORT_NAME_SIZE_LIMIT = 200;
    
    /**
     * This constant is the default value for a session id - an invalid one
     */
    int NO_SESSION_ID = -1;
    
    /*------------------------------------------------------------------------*
     * Models tree names.
     *------------------------------------------------------------------------*/
    
    /**
     * This constant is used for identifying the template elements within the gallery
     */
    String MODEL_ELEMENT_TEMPLATE = "webload.reporter.model.Template";

    /**
     * This constant is used for the model of  custom templates element
     */
    String MODEL_ELEMENT_CUSTOM_TEMPLATE = "webload.reporter.model.Template.custom";

    /**
     * This constant is used for the model of changed custom template element
     */
    String MODEL_ELEMENT_CUSTOM_TEMPLATE_CHANGED = "webload.reporter.model.Template.custom.changed";

    /**
     * This constant is used for identifying the Session elements within the gallery
     */
    String MODEL_ELEMENT_SESSION = "webload.reporter.model.Session";

    /**
     * This constant is used for identifying the portfolio gallery element
     */
    String MODEL_ELEMENT_PORTFOLIO_GALLERY = "webload.reporter.model.PortfolioGallery";

    /**
     * This has the same "model/" path form as TEMPLATE_ICON.
     */
    String MODEL_ELEMENT_PORTFOLIO_GALLERY_ICON = "model/portfolio_gallery.png";

    /**
     * This constant is used for identifying the portfolio elements
     */
    String MODEL_ELEMENT_PORTFOLIO = "webload.reporter.model.Portfolio";

    /**
     * This icon uses the same "model/" path form.
     */
    String MODEL_ELEMENT_PORTFOLIO_ICON = "model/portfolio.png";

    /**
     * This constant is used for identifying the portfolio template elements
     */
    String MODEL_ELEMENT_PORTFOLIO_TEMPLATE = "webload.reporter.model.PortfolioTemplate";
    /**
     * This icon uses the same "model/" path form.
     */
    String MODEL_ELEMENT_PORTFOLIO_TEMPLATE_ICON = "model/portfolio_template.png";

    /**
     * This constant is used for identifying the changed template elements
     */
    String MODEL_ELEMENT_TEMPLATE_CHANGED = "webload.reporter.model.Template.changed";

    /**
     * This constant is used for identifying the template category elements
     */
    String MODEL_ELEMENT_TEMPLATE_CATEGORY = "webload.reporter.model.TemplateCategory";

    /**
     * This constant is used for identifying the template gallery element
     */
    String MODEL_ELEMENT_TEMPLATE_GALLERY = "webload.reporter.model.TemplateGallery";

    /**
     * This constant is used for identifying the project report elements
     */
    String MODEL_ELEMENT_PROJET_REPORT = "webload.reporter.model.ProjectReport";
    

    /*------------------------------------------------------------------------*
     * Icons constants
     *------------------------------------------------------------------------*/
    
    /**
     * This constant is used to identify the success icon
     */
    String SUCCESS_ICON = "SUCCESS_ICON";

    /**
     * This constant is used to identify the reports view background icon
     */
    String REPORTS_VIEW_BACKGROUND = "REPORTS_VIEW_BACKGROUND";

    /**
     * This constant is used to identify the sessions view background icon
     */
    String SESSIONS_VIEW_BACKGROUND = "SESSIONS_VIEW_BACKGROUND";

    /**
     * This constant is used to identify the templates view background icon
     */
    String TEMPLATES_VIEW_BACKGROUND = "TEMPLATES_VIEW_BACKGROUND";

    /**
     * This constant is used to identify a size change of a fixed size object queue
     */
    String FIXEDSIZEOBJECTQUEUE_SIZE_CHANGED = "FIXEDSIZEOBJECTQUEUE_SIZE_CHANGED";

    /**
     * This constant is used to identify an object added to a fixed size object queue
     */
    String FIXEDSIZEOBJECTQUEUE_OBJECT_ADDED = "FIXEDSIZEOBJECTQUEUE_OBJECT_ADDED";

    /**
     * This constant is used to identify an object removed from a fixed size object queue
     */
    String FIXEDSIZEOBJECTQUEUE_OBJECT_REMOVED = "FIXEDSIZEOBJECTQUEUE_OBJECT_REMOVED";

    /**
     * This constant is used to identify the import session icon
     */
    String IMPORT_SESSION_ICON = "IMPORT_SESSION_ICON";

    /**
     * This constant is used to identify the generate report icon
     */
    String GENERATE_REPORT_ICON = "GENERATE_REPORT_ICON";

    /**
     * This constant is used to identify the page editor settings part
     */
    String PAGE_SETTINGS_ICON = "PAGE_SETTINGS_ICON";

    /**
     * This constant is used to identify the page chart icon
     */
    String PAGE_CHART_ICON = "PAGE_CHART_ICON";

    /**
     * This constant is used to identify the page preview icon
     */
    String PAGE_PREVIEW_ICON = "PAGE_PREVIEW_ICON";

    /**
     * This constant is used to identify the generate chart icon
     */
    String GENERATE_CHART_ICON = "GENERATE_CHART_ICON";

    /**
     * This constant is used to identify the report icon
     */
    String REPORT_ICON = "REPORT_ICON";

    /**
     * This constant is used to identify the publish report icon
     */
    String PUBLISH_REPORT_ICON = "PUBLISH_REPORT_ICON";

    /**
     * This constant is used to identify the select template icon
     */
    String SELECT_TEMPLATE_ICON = "SELECT_TEMPLATE_ICON";

    /**
     * This constant is used to identify the select session icon
     */
    String SELECT_SESSION_ICON = "SELECT_SESSION_ICON";

    /**
     * This constant is used to identify the save filter icon
     */
    String SAVE_FILTER_ICON = "SAVE_FILTER_ICON";

    /**
     * This constant is used to identify the large new report icon
     */
    String NEW_REPORT_32_ICON = "NEW_REPORT_32_ICON";

    /**
     * This constant is used to identify the large import session icon
     */
    String IMPORT_SESSION_32_ICON = "IMPORT_SESSION_32_ICON";

    /**
     * This constant is used to identify the large select session icon
     */
    String SELECT_SESSION_32_ICON = "SELECT_SESSION_32_ICON";

    /**
     * This constant is used to identify the large WebLOAD logo icon
     */
    String WEBLOAD_3226_ICON = "WEBLOAD_3226_ICON";

    /**
     * This constant is used to identify the large help icon
     */
    String HELP_ACTION_32_ICON = "HELP_ACTION_32_ICON";

    /**
     * This constant is used to identify the remove icon
     */
    String DELETE_ICON = "DELETE_ICON";

    /**
     * This constant is used to identify the Add icon
     */
    String ADD_ICON = "ADD_ICON";

    /**
     * This constant is used to identify the zip log icon
     */
    String ZIP_LOG = "ZIP_LOG";

    
    /*------------------------------------------------------------------------*
	 * Statistics constants
	 *------------------------------------------------------------------------*/
	
    /**
     * This constant is used to represent the implicit "Current slice" statistics group
     */
    String STATISTIC_GROUP_CURRENT = "Current slice";

    /**
     * This constant is used to represent the implicit "Test Summary" statistics group
     */
    String STATISTIC_GROUP_SUMMARY = "Test Summary";

    /*------------------------------------------------------------------------*
	 * Table column constants
	 *------------------------------------------------------------------------*/

    /**
     * This constant represents the index of the name column of the reports view report table.
     */
    int REPORT_TABLE_COLUMN_NAME = 0;

    /**
     * This constant represents the directory index of the reports view report table.
     */
    int REPORT_TABLE_COLUMN_DIRECTORY = 1;

    /**
     * This constant represents the index of the name column of the reports view session table.
     */
    int SESSION_TABLE_COLUMN_NAME = 0;

    /**
     * This constant represents the index of the from date column of the reports view session table.
     */
    int SESSION_TABLE_COLUMN_FROM = 1;

    /**
     * This constant represents the index of the to date column of the reports view session table.
     */
    int SESSION_TABLE_COLUMN_TO = 2;
    
    /**
     * The chart states are the consecutive ints 0 to 3, from CLEAN to RESTART. A new state needs a
     * value not already used here.
     */
    int CHART_STATE_CLEAN = 0;
    
    /**
     * This is state 1 of the 0 to 3 chart-state range.
     */
    int CHART_STATE_REFRESH = 1;
    
    /**
     * This is state 2 of the 0 to 3 chart-state range.
     */
    int CHART_STATE_SAVE_RESTART = 2;

    /**
     * This is the highest chart state, 3.
     */
    int CHART_STATE_RESTART = 3;
    
    /*------------------------------------------------------------------------*
	 * Parameter table column indices
	 *------------------------------------------------------------------------*/

    /**
     * This constant represents the index of the display name column of the parameters table.
     */
    int PARAMETERS_TABLE_COLUMN_DISPLAY = 0;

    /**
     * This constant represents the index of the value column of the parameters table.
     */
    int PARAMETERS_TABLE_COLUMN_VALUE = 1;

    /**
     * This constant represents the index of the description column of the parameters table.
     */
    int PARAMETERS_TABLE_COLUMN_DESCRIPTION = 2;

    /*------------------------------------------------------------------------*
	 * Preferences table column indices
	 *------------------------------------------------------------------------*/
    /**
     * This constant represents the index of the parameter name column.
     */
    int PREFERENCE_TABLE_COLUMN_PARAMETER = 0;

    /**
     * This constant represents the index of the parameter value column.
     */
    int PREFERENCE_TABLE_COLUMN_VALUE = 1;

    /**
     * This constant represents the index of the parameter type column.
     */
    int PREFERENCE_TABLE_COLUMN_TYPE = 2;

    /**
     * This constant represents the index of the parameter description column.
     */
    int PREFERENCE_TABLE_COLUMN_DESCRIPTION = 3;

    /**
     * This constant represents the index of the parameter display name column.
     */
    int PREFERENCE_TABLE_COLUMN_DISPLAY = 4;

    /**
     * This constant represents the number of a parameter object's member variables.
     */
    int PARAMETER_NUM_MEMBERS = 5;

    /**
	 * This constant contains the default queue size for new Queues.
	 */
	int DEFAULT_HISTORY_SIZE = 10;

	/**
     * Dialog return IDs
	 */
	int REPORT_CHART_REGENERATE = 1;

	/**
     * Dialog return IDs
	 */
	int REPORT_CHART_CANCEL = 2;

    /**
	 * This constant contains the default supported formats.
	 */
	 Integer[] GalleryFormatSupported  = new Integer[]{2,3,4};

    /**
	 * This constant contains a command identifier for saving a template.
	 */
	int EVENT_SAVE_TO_TEMPLATE=263;
    /**
     * This constant contains a context menu identifier for generate report.
     */
    int EVENT_GENERATE_REPORT =264;

    /**
     * This constant is used as end identifier for portfolio file.
     */
    int PORTFOLIO_END =-1;


    /**
     * This constant is used to represent the default buffer size
     */
    int BUFFER_SIZE = 1024;


    //---------------------/
    //Command Line Arguments
    //---------------------/
    String COMMAND_LINE_CMD = "CmdMode";
    /**
     * This constant is used to represent the arguments for with flag to set the Mode
     */
    String COMMAND_LINE_MODE = "m";

    /**
     * This constant is used to represent the arguments for open Mode
     */
    String COMMAND_LINE_MODE_OPEN = "O";

    /**
     * This constant is used to represent the arguments for publish Mode
     */
    String COMMAND_LINE_PuBLISH = "U";
    
    /**
     * This constant is used to represent the arguments for print Mode
     */
    String COMMAND_LINE_MODE_PRINT = "P";
    
    /**
     * This constant is used to represent the arguments for generate Mode
     */
    String COMMAND_LINE_MODE_GENERATE = "G";
    
    /**
     * This constant is used to represent the arguments for with set t flag ot Template
     */
    String COMMAND_LINE_TEMPLATE = "t";

    /**
     * This constant is used to represent the arguments for with set s flag ot Session
     */
    String COMMAND_LINE_SESSION = "s";

    /**
	 * This constant contains the command line arguments for with set sid flag to Sessionid
	 */
	String COMMAND_LINE_SESSION_ID = "sid";

    /**
     * This constant is used to represent the arguments for with flag to Report,
     */
    String COMMAND_LINE_REPORT = "r";

    /**
     * This constant is used to represent the arguments for with flag to Portfolio,
     */
    String COMMAND_LINE_PORTFOLIO = "p";

    /**
     * This constant contains the command line arguments for with set ls flag to load Session
     */
    String COMMAND_LINE_LOADSESSION = "ls";

    /**
     * This constant used to represent the arguments for with flag to set Format,
     */
    String COMMAND_LINE_FORMAT = "f";
    
    /**
     * This constant used to represent the arguments for with flag to set Location,
     */
    String COMMAND_LINE_LOCATION = "l";
    
    /**
     * This constant used to represent the arguments for with flag to set Name,
     */
    String COMMAND_LINE_NAME = "n";
    
    /**
     * This constant used to represent the arguments for with flag to show Help,
     */
    String COMMAND_LINE_HELP = "h";

    /**
     * Unlike most one- or two-letter flags here, this flag is a full word.
     */
    String COMMAND_LINE_PARAMETER = "param";
    
    
    /**
	 * This constant is used to identify a change while editing the chart
	 */
    String CHART_PALLETE_CHANGE = "Pallete Changed";
    
    /**
     * Chart change identifiers are compared as plain text, and each value differs from the others.
     */
    String CHART_PROPERTY_CHANGE = "Property Change";
    
    String CHART_EDITOR_CHANGE = "Editor Change";
    
    String CHART_ZOOM = "Zoom";
    
    String CHART_COLOR_CHANGE = "Color Changed";

    String CHART_HIGHLIGHTED = "Highlighted";
    
    /**
     * The command names end in "Command", which keeps them distinct from the change names above.
     */
    String CHART_SETTINGS_COMMAND = "Chart Settings Command";
    
    /**
     * This export command name is kept distinct from CHART_SETTINGS_COMMAND.
     */
    String CHART_EXPORT_COMMAND = "Chart Export Command";
    /**
	 * This constant is used to identify a change in the chart
	 */
    String CHART_DIRTY = "Change Dirty";
    
	/**
	 * The value ends with '@', the same as PM below.
	 */
	String PERFORMANCE = "_Performance@";
	
	/**
	 * The value ends with '@', like PERFORMANCE, and it is distinct from it.
	 */
	String PM = "PM@"; 


	/*------------------------------------------------------------------------*
	 * This Enum is used to dictate the names
	 * of the fields that need to be translated
	 * --> Make sure to update the XML
	 *------------------------------------------------------------------------*/
    enum ReportParameterName {
        /**
         * Code that uses name() gets these constant names as strings, and code that uses ordinal()
         * depends on their order. Renaming a constant changes its string, and inserting or
         * reordering constants shifts every later ordinal. The matching XML must change with it,
         * as the heading notes.
         */
        RESOURCEDIR,
        GLOBAL_RESOURCEDIR,
        SUB_DIRECTORY,
        SID,
        SESSION_LIST,
        SESSION_COUNT,
        FILTER_DATASET,
        FILTER,
        GENERATORNAME,
        GENERATOR_DISPLAY_NAME,
        AXES_SCALE,
        CONTINUOUS_LINE,
        MIN_SEVERITY,
        MAX_Y_AXES,
        TOP_RESULTS,
        THRESHOLD,
        THRESHOLD_TOLERANCE,
        FROM_DATE,
        TO_DATE,
        TITLE,
        FULL_START_DATE,
        REPORT_DATA_SOURCE,
        CHART,
        MULTI_PAGE,
        REPORT_CONNECTION,
        TEMPLATE_NAME,
        TIME_FORMAT,
        SID_2,
        DESCRIPTION,
        TIME_FILTER_FROM_BEGINNING,
        TIME_FILTER_FROM_END,
        MEASUREMENT_ORDER_BY,
        COMPARISON_COLORS,
        MEASUREMENT_ORDER_ACCENDING,
        VALIDATION_DATA_SOURCE,
        PERFORM_ANALYSIS,
        RETURN_VALUE,
        SESSION_AGGREGATION,
        LOAD_SIZE_ROUNDING,
        MEASUREMENT_PER_REPORT
    }


    /*------------------------------------------------------------------------*
     * Session Aggregation names dictionary
     *------------------------------------------------------------------------*/
    interface SessionAggregation {
        /**
         * The session aggregation values are capitalised display words, "Sum", "Average" and
         * "None". Match them case-sensitively.
         */
        String SUM = "Sum";
        String AVERAGE = "Average";
        /**
         * This has the same value as MeasurementOrderBy.NONE. A bare "None" string cannot show
         * which dictionary it came from, so check the parameter type along with the value.
         */
        String NONE = "None";
    }


	/*------------------------------------------------------------------------*
     * Parameter Types dictionary
	 *------------------------------------------------------------------------*/
	interface ParameterType {
        /**
         * Several type names contain spaces, such as "Positive Integer" and "Axis Scale". Do not
         * split stored type text on whitespace.
         */
        String STRING = "String";
        String INTEGER = "Integer";
        String DOUBLE = "Double";
        String POSITIVE_INTEGER = "Positive Integer";
        String POSITIVE_DOUBLE = "Positive Double";
        String FILE = "File";
        String BOOLEAN = "Boolean";
        String AXES_SCALE = "Axis Scale";
        String TIME_FORMAT = "Time format";
        String MEASUREMENT_ORDER_BY = "Measurement order by";
        String SESSION_AGGREGATION = "Session Aggregation";
    }


	/*------------------------------------------------------------------------*
     * Time format settings dictionary
	 *------------------------------------------------------------------------*/
    interface TimeFormat {
        /**
         * The relative and absolute time labels embed the same H:mm:ss pattern as CUSTOM_FORMAT.
         */
        String RELATIVE_TIME = "Relative Time H:mm:ss";
        String ABSOLUTE_TIME = "Absolute Time H:mm:ss";
        /**
         * The pattern text in this label matches TIMESTAMP_FORMAT.
         */
        String ABSOLUTE_DATE ="Absolute Date yyyy-MM-dd HH:mm:ss";
        String ABSOLUTE_DATE_VERTICAL = "Absolute Date Vertical yyyy-MM-dd HH:mm:ss";
        /**
         * This is the one time format label here that carries no date or time pattern.
         */
        String RELATIVE_SECONDS = "Relative seconds";
	}

	/*------------------------------------------------------------------------*
     * Measurement Order By settings dictionary
	 *------------------------------------------------------------------------*/
    interface MeasurementOrderBy {
        /**
         * The order-by values are display sentences, not keys, and are compared as whole strings.
         */
        String ALPHABETICAL = "Alphabetical order";
        String VALUE = "Order by Value";
        /**
         * This has the same value as SessionAggregation.NONE, so matching on the string alone is
         * ambiguous across the two dictionaries.
         */
        String NONE = "None";
    }

	/*------------------------------------------------------------------------*
     * Open help Action Constraints
	 *------------------------------------------------------------------------*/

	public interface Help {
		/**
		 * The prefix ends with a dot, so each help id is prefix plus topic. For example,
		 * GALLERY_VIEW is "com.zentera.webload.Reporter.Gallery_view". The capital R differs from
		 * the lower-case "reporter" used in the package and view ids.
		 */
		String HELP_PREFIX = "com.zentera.webload.Reporter.";
		/**
		 * Every id below is built from HELP_PREFIX, so changing the prefix changes all of them at
		 * once.
		 */
		String GALLERY_VIEW = HELP_PREFIX + "Gallery_view";
		String WORKING_WITH_PORTFOLIOS = HELP_PREFIX + "Working_with_Portfolios";
		String ACCESSING_HELP = HELP_PREFIX + "Accessing_Help";
		String SELECTING_MEASUREMENTS = HELP_PREFIX + "Selecting_Measurements_Interactive_Chart";
		String RECENT_REPORT_TAB = HELP_PREFIX + "Opening_Reports_from_Recent_Reports_Tab";
		/**
		 * Inside Help this field hides the outer Constants.BLANK_TEMPLATE, so within this
		 * interface the simple name BLANK_TEMPLATE means this help id, not the template name
		 * "Blank Template". Use Constants.BLANK_TEMPLATE to reach the outer value.
		 */
		String BLANK_TEMPLATE =	HELP_PREFIX + "Creating_Interactive_Template_from_Blank_Template";
		/**
		 * This field also hides the outer BLANK_REGRESSION_TEMPLATE inside Help. Qualify the name
		 * when the template name is meant.
		 */
		String BLANK_REGRESSION_TEMPLATE = HELP_PREFIX + "Creating_Interactive_Regression_Template_from_Blank_Regression_Template";
		String CREATING_REGRESSION_CHART = HELP_PREFIX + "Creating_Regression_Chart";
		String USING_JASPER_SOFT_I_REPORT = HELP_PREFIX +"Using_JasperSoft_iReport";
		String UNDERSTANDING_THE_USER_INTERFACE = HELP_PREFIX +"Understanding_User_Interface";
		String UNDERSTANDING_THE_STATISTICS = HELP_PREFIX +"Understanding_Statistics";
		String CUSTOMIZING_CHARTS = HELP_PREFIX +"Customizing_Interactive_Charts";
		String REPORT_EDITOR = HELP_PREFIX +"Report_editor";
		String CHANGING_CHART_SETTINGS = HELP_PREFIX +"Changing_Chart_Settings";
		String SELECTING_AGENDAS = HELP_PREFIX +"Selecting_Agendas_Static_Chart";
		String SEARCHING_FOR_LOAD_SESSIONS = HELP_PREFIX +"Searching_for_Load_Sessions";
		String SAVING_REPORTS = HELP_PREFIX +"Saving_Reports";
		String PUBLISHING_REPORTS = HELP_PREFIX +"Publishing_Reports";
		String NAVIGATING_THROUGH_REPORTS = HELP_PREFIX +"Navigating_through_Chart";
		String MODIFYING_REPORTS_PARAMETER = HELP_PREFIX +"Modifying_Chart_Parameters";
		String MANAGING_TEMPLATE_CATEGORIES = HELP_PREFIX +"Managing_Template_Categories";
		String INTRODUCTION = HELP_PREFIX +"Introduction";
		String IMPORTING_NEW_TEMPLATES = HELP_PREFIX +"Importing_New_Templates";
		String IMPORTING_LOAD_SESSIONS = HELP_PREFIX +"Importing_Load_Sessions";
		String FILTERING_BY_TIME = HELP_PREFIX +"Filtering_by_Time";
		String FILTERING_BY_STATISTICS_BASED_TIME = HELP_PREFIX +"Filtering_by_Statistics-based_Time";
		String DELETING_LOAD_SESSIONS = HELP_PREFIX +"Deleting_Load_Sessions";
		String DEFINING_YOUR_PREFERENCES = HELP_PREFIX +"Defining_Your_Preferences";
		String DEFINING_YOUR_PARAMETER_PREFERENCES = HELP_PREFIX +"Defining_Your_Parameter_Preferences";
		String DEFINING_YOUR_DATABASE_PREFERENCES = HELP_PREFIX +"Defining_Your_Database_Preferences";
		String DEFINING_YOUR_ANALYTICS_PREFERENCES = HELP_PREFIX + "Defining_Your_Analytics_Preferences";
		String CREATING_NEW_CHARTS = HELP_PREFIX + "Creating_New_Charts";
		String CREATING_NEW_REPORTS = HELP_PREFIX + "Creating_New_Reports";
		String CREATING_USER_DEFINED_TEMPLATES = HELP_PREFIX + "Creating_User_defined_Templates";
		String REPORT_VIEW = HELP_PREFIX + "Report_view";
	}

    /*------------------------------------------------------------------------*
     * Web reports
     *------------------------------------------------------------------------*/
    /**
     * This constant represents a SQL Conjunction
     */
    String FILTER_AND = "AND ";

    /**
     * This constant represents a SQL Disjunction
     */
    String FILTER_OR = "OR ";


    /*------------------------------------------------------------------------*
     * Chart Axis Names
     *------------------------------------------------------------------------*/
    interface ChartAxis{
    	/**
    	 * The axis option values are full display sentences, so a stored value must match this
    	 * exact text.
    	 */
    	String CONSOLIDATE_BY_TYPE = "Consolidate Y-Axes by type";
    	String CONSOLIDATE_SINGLE_AXIS = "Auto scale to a single Y-Axis";
    	String SEPARATE = "Separate Y-Axes";
    	String SINGLE = "Single Y Axis";
		/**
		 * This axis option does not end in "Axes" or "Axis", unlike the others.
		 */
		String TRENDS = "Show only trends";
	}

    /*------------------------------------------------------------------------*
     * Database constants
     *------------------------------------------------------------------------*/
    interface Database {
        /**
         * This is the fully qualified class name of the PostgreSQL JDBC driver. It must match the
         * driver class on the classpath exactly.
         */
        String DRIVER_POSTGRESQL = "org.postgresql.Driver";
        String DATABASE_URL1 = "jdbc:postgresql://";
        String DATABASE_HOST = "localhost";
        /**
         * The port is kept as a String, unlike the int DATABASE_CONNECTIONS. Parse it before any
         * numeric range check.
         */
        String DATABASE_PORT = "5432";
        String DATABASE_NAME = "zentera";
        String DATABASE_USER = "reporter";
        String DATABASE_PASSWORD = "<DATABASE_PASSWORD>";
        /**
         * This is an int, while the matching preference key PREFERENCE_DATABASE_CONNECTIONS is a
         * String name.
         */
        int DATABASE_CONNECTIONS = 10;
        /**
         * This is a status string, compared by exact text and case.
         */
        String RUNNING = "Running";
        /**
         * This asterisk is a single character, like the entries of INVALID_CHARS.
         */
        String ASTERISK = "*";
    }
    
    
    /*------------------------------------------------------------------------*
     * MDI strings
     *------------------------------------------------------------------------*/
	
    
    String PAGE_ID_REPORT_FORM = "PAGE_ID_REPORT_FORM";
 
    /**
     * The page id text equals its constant name, as PAGE_ID_REPORT_FORM does.
     */
    String PAGE_ID_REPORT_PREVIEW = "PAGE_ID_REPORT_PREVIEW";
    
    /**
     * This page id is also equal to its constant name.
     */
    String PAGE_ID_CHART_VIEW = "PAGE_ID_CHART_VIEW";
}
