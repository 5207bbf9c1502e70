/*
 * Supplies the plug-in's user-visible text as public static String fields that Eclipse NLS fills
 * from a properties bundle when the class is first initialized. The first read of any field, for
 * example Messages.ReportAdapter_NoMatchFound, triggers class initialization. That runs the static
 * block, whose NLS.initializeMessages call uses reflection to give each field the value whose key
 * equals the field's name. No setup call is needed and there is no lookup per read: the fields
 * themselves are the shared state, set once and then read directly.
 */
package com.zentera.webload.reporter;

import org.eclipse.osgi.util.NLS;

/**
 * NLS reflects over the class object passed in the static block, so the message fields must be
 * declared in this class itself. Extending NLS also makes its static helpers, such as bind,
 * reachable as Messages.bind.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved against the classpath of this plug-in. The
	 * value is dotted and has no extension, so it maps to messages.properties, plus locale
	 * variants such as messages_de.properties, in the com/zentera/webload/reporter package. Moving
	 * the package or the file means changing this constant to match, or every field below resolves
	 * to a missing-message placeholder.
	 */
	private static final String BUNDLE_NAME = "com.zentera.webload.reporter.messages"; //$NON-NLS-1$
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so no instance is ever made. Every member is static, and the values come from class
	 * initialization rather than from construction.
	 */
	private Messages() {
	}

	/**
	 * Every field must stay public, static and non-final, with no initializer. NLS assigns only
	 * fields that are public and static and not final. Static initializers also run in textual
	 * order, so an initializer written on a field here would run after the static block above and
	 * replace the loaded text with its own value.
	 */
	public static String AbstractSessionDialog_0;
	/**
	 * The JVM runs class initialization once and finishes it before any thread can read a field,
	 * so readers never see a field that is still unloaded. The fields stay writable, though, and
	 * assigning one changes that text for every later reader.
	 */
	public static String AbstractSessionDialog_1;
	/**
	 * Fields are matched to keys by exact name, so numbering with gaps, such as _0, _3 and _5
	 * here, needs no keys for the skipped numbers. Each declared field needs one key of the same
	 * name.
	 */
	public static String AddTemplateAction_0;
	public static String AddTemplateAction_3;
	public static String AddTemplateAction_5;
	/**
	 * The number in a field name says nothing about its text. To see what PrintActionLightweight_3
	 * shows, read the value of that key in messages.properties or in the locale file in use.
	 */
	public static String PrintActionLightweight_3;
	public static String PrintActionLightweight_8;
	/**
	 * These four fields resolve independently. A key missing for one leaves only that field with
	 * the missing-message text, and the other three still load.
	 */
	public static String RegressionSessionDialog_0;
	public static String RegressionSessionDialog_1;
	public static String RegressionSessionDialog_2;
	public static String RegressionSessionDialog_3;
	/**
	 * Each _error field in this run has a partner declared further down with the same name minus
	 * the suffix, for example ReporterPreferencePage_GalleryPath. They are separate keys, so
	 * changing a label's text leaves its error text alone, and both keys must exist in every
	 * bundle meant to translate them.
	 */
	public static String ReporterPreferencePage_LogZipLocation_error;
	public static String ReporterPreferencePage_iReportPath_error;
	public static String ReporterPreferencePage_PublishedLocation_error;
	public static String ReporterPreferencePage_ReportsLocation_error;
	public static String ReporterPreferencePage_GalleryPath_error;
	/**
	 * Keys are case-sensitive, so application_title must appear in the properties files in lower
	 * case. A key written Application_Title would not match, and this field would fall back to the
	 * missing-message text.
	 */
	public static String application_title;
	public static String ApplicationWorkbenchAdvisor_0;
	public static String ApplicationWorkbenchAdvisor_1;
	public static String ApplicationWorkbenchAdvisor_2;
	public static String ApplicationWorkbenchAdvisor_3;
	public static String ApplicationWorkbenchAdvisor_4;
	public static String ApplicationWorkbenchAdvisor_5;
	public static String ApplicationWorkbenchAdvisor_6;
	/**
	 * A value holding {0}-style arguments is stored here unformatted. To fill the arguments, pass
	 * the field to NLS.bind, which replaces {0}, {1} and so on with the given objects by index,
	 * e.g. bind of "Failed: {0}" with "x" gives "Failed: x".
	 */
	public static String ApplicationWorkbenchAdvisor_outOfMemory;
	public static String AssistantView_0;
	public static String AssistantView_2;
	public static String AssistantView_4;
	public static String AssistantView_5;
	/**
	 * The CommandLineArgs fields continue further down with CommandLineArgs_SessionNotFound.
	 * Declaration order plays no part in loading, because NLS looks up each field by its name, so
	 * fields can be regrouped or sorted without changing any text.
	 */
	public static String CommandLineArgs_BadIntegerFormat;
	public static String CommandLineArgs_DatabaseError;
	public static String DeleteGalleryElementAction_ConfirmRemoveLink;
	/**
	 * More Configurator fields appear later, such as Configurator_GalleryNotFoundAt. All fields
	 * share one bundle, so a new one can be declared anywhere in the class as long as a properties
	 * entry has the same name.
	 */
	public static String Configurator_9;
	public static String Configurator_CanntRead;
	public static String Configurator_IsMissing;
	public static String Configurator_WrongFormat;
	/**
	 * The GalleryReplaceDialog numbers are listed in string order, with 13 between 1 and 2. That
	 * order has no effect, since each field resolves by name.
	 */
	public static String GalleryReplaceDialog_0;
	public static String GalleryReplaceDialog_1;
	public static String GalleryReplaceDialog_13;
	public static String GalleryReplaceDialog_2;
	public static String GalleryReplaceDialog_7;
	public static String GalleryReplaceDialog_8;
	public static String GenerateProjectAction_0;
	public static String GenerateProjectAction_2;
	public static String GenerateSubReportAction_0;
	/**
	 * ImportSessionAction_ and the ImportSessionDialog_ fields just below are distinct prefixes. A
	 * key written with the wrong prefix loads into neither field and leaves the intended one with
	 * the missing-message text.
	 */
	public static String ImportSessionAction_0;
	public static String ImportSessionAction_1;
	public static String ImportSessionAction_3;
	public static String ImportSessionAction_4;
	public static String ImportSessionDialog_0;
	public static String ImportSessionDialog_1;
	public static String ImportSessionDialog_2;
	public static String ImportSessionDialog_3;
	public static String ImportSessionDialog_4;
	public static String ImportSessionDialog_5;
	public static String ImportSessionDialog_6;
	/**
	 * A locale file may supply only some of these five ObjectType keys. NLS tries the most
	 * specific file first: with locale de_DE it reads messages_de_DE.properties, then
	 * messages_de.properties, then messages.properties. A field already set by an earlier file is
	 * not overwritten by a later one, so absent keys fall back to the base file.
	 */
	public static String ObjectType_portfolio;
	public static String ObjectType_report;
	public static String ObjectType_template;
	public static String ObjectType_category;
	public static String ObjectType_gallery;
	public static String OpenReportAction_1;
	public static String OpenReportAction_2;
	public static String OpenReportAction_3;
	/**
	 * This field is declared apart from the CommandLineArgs fields above. Its key is still exactly
	 * CommandLineArgs_SessionNotFound, and it loads the same way.
	 */
	public static String CommandLineArgs_SessionNotFound;
	public static String CommandLineRunner_ErrorPublish;
	public static String CommandLineRunner_FolderNotExist;
	/**
	 * The lower-case segments in CommandLineRunner_s_ls_Required and
	 * CommandLineRunner_trp_mutuallyExclusive are part of the keys. The properties entries must
	 * match them character for character.
	 */
	public static String CommandLineRunner_s_ls_Required;
	public static String CommandLineRunner_trp_mutuallyExclusive;
	public static String CommandLineRunner_trp_Required;
	public static String CommandLineRunner_UnsupportedFormat;
	public static String CopyGalleryElementAction_1;
	public static String ImportTemplateAction_no_categories_available;
	public static String ImportTemplateAction_Err;
	public static String ImportTemplateAction_TemplateAdded;
	public static String NewCategoryAction_text;
	public static String PasteGalleryElementAction_text;
	public static String PreferenceListener_0;
	public static String PreferencesAction_0;
	public static String PreferencesAction_1;
	public static String PreviewDialog_0;
	public static String RenameGalleryElementAction_text;
	public static String ReporterDatabasePreferencePage_0;
	public static String ReporterDatabasePreferencePage_1;
	public static String ReporterDatabasePreferencePage_2;
	public static String ReporterDatabasePreferencePage_3;
	public static String ReporterDatabasePreferencePage_4;
	public static String ReporterDatabasePreferencePage_5;
	/**
	 * The RunWithIReport fields mix numbered names with RunWithIReport_text further on. Numbered
	 * and named keys with one prefix are looked up the same way.
	 */
	public static String RunWithIReport_0;
	public static String RunWithIReport_3;
	public static String RunWithIReport_4;
	public static String RunWithIReport_5;
	public static String RunWithIReport_6;
	public static String RunWithIReport_7;
	public static String RunWithIReport_8;
	public static String RunWithIReport_9;
	public static String RunWithIReport_text;
	/**
	 * _error and _ok are two separate keys. A translation that supplies one but not the other
	 * falls back for the missing one only.
	 */
	public static String CreateZippedLogsAction_error;
	public static String CreateZippedLogsAction_ok;
	public static String PrintAction_label;
	public static String PrintAction_tooltip;
	/**
	 * Underscores inside a field name are ordinary characters of the key. NLS splits nothing, so
	 * the key is the whole name, such as Report_ErrorLoading_ErrorLoadingFrom.
	 */
	public static String Report_ErrorLoading_ErrorLoadingFrom;
	public static String Report_ErrorLoading_InvalidDir;
	public static String Report_ErrorLoading_InvalidTemplateDir;
	public static String Report_ErrorLoading_InvalidXmlMultipleTmple;
	public static String Report_ErrorLoading_InvalidXmlNoDir;
	public static String Report_ErrorLoading_InvalidXmlNoRoot;
	public static String Report_ErrorLoading_ReportNotValid;
	public static String Report_ErrorReloading;
	public static String Report_ErrorRename_CannotRenameDir;
	public static String Report_ErrorRename_DirectoryExists;
	public static String Report_ErrorSaving_CannotCopyTemplate;
	public static String Report_ErrorSaving_CannotCreateDir;
	public static String Report_ErrorSaving_CouldNotCreateDir;
	public static String Report_ErrorSaving_CouldNotCreateFile;
	public static String Report_ErrorSaving_CouldNotOpenDirectory;
	/**
	 * The ReportAdapter fields mix one numbered field with named ones. Any of them whose value
	 * holds arguments is formatted only when passed to NLS.bind, and reading the field alone
	 * yields the raw pattern.
	 */
	public static String ReportAdapter_1;
	public static String ReportAdapter_AgendaMustBeSelected;
	public static String ReportAdapter_CouldNotExport;
	public static String ReportAdapter_CouldNotFindMaster;
	public static String ReportAdapter_DatabaseError_gettingConnection;
	public static String ReportAdapter_ErrorCompilingTemplate;
	public static String ReportAdapter_ErrorFillingReport;
	public static String ReportAdapter_ErrorGettingMasterTemplate;
	public static String ReportAdapter_ErrorRetrievingStatistics;
	public static String ReportAdapter_MeasurementMustBeSelected;
	public static String ReportAdapter_NoMatchFound;
	public static String ReportAdapter_NoTemplateSelected;
	public static String ReportAdapter_ReportGenerationCancelled;
	public static String ReportAdapter_SomeCustomMeasurementsAreNotApplicable;
	public static String ReportAdapter_SomeFiltersAreNotApplicable;
	public static String ReportAdapter_UnsupportedFormat;
	/**
	 * ReportPreviewPage_label and the ReportFormPage fields that follow are separate prefixes,
	 * though they sit together here. Each key must carry its own prefix exactly.
	 */
	public static String ReportPreviewPage_label;
	public static String ReportFormPage_label;
	public static String ReportFormPage_clearFilter;
	public static String ReportFormPage_clearFilterConfirm;
	public static String ReportFormPage_failed_to_create_template;
	public static String ReportFormPage_name_section_name;
	public static String ReportFormPage_template_section_label;
	public static String ReportFormPage_sessions_section_label;
	public static String ReportFormPage_sessions_section_additional_sessions;
	public static String ReportFormPage_sessions_section_change_button;
	public static String ReportFormPage_time_filters_section_title;
	public static String ReportFormPage_filters_section_description;
	public static String ReportFormPage_filters_section_from_label;
	public static String ReportFormPage_filters_section_to_label;
	public static String ReportFormPage_statistic_filters_section_title;
	public static String ReportFormPage_statistic_filters_section_description;
	/**
	 * The active and disabled indicators are two separate values. The bundle holds no state to
	 * pick between them; the choice lies with whoever reads these fields.
	 */
	public static String ReportFormPage_active_indicator;
	public static String ReportFormPage_disabled_indicator;
	public static String ReportFormPage_agenda_section_title;
	public static String ReportFormPage_agenda_section_description;
	public static String ReportFormPage_measurement_section_title;
	public static String ReportFormPage_measurement_section_description;
	public static String ReportFormPage_parameters_section_title;
	public static String ReportFormPage_parameters_section_description;
	/**
	 * The Chart_ fields below are spread around the ChartWidget and MessageUtil fields. Their
	 * position in the class does not affect loading.
	 */
	public static String Chart_preview_button;
	public static String Chart_Session;
	public static String Chart_Correlation;
	public static String ChartWidget_10;
	public static String ChartWidget_11;
	/**
	 * MessageUtil_UI_Mode and the MessageUtils_ fields differ by one letter in the prefix. Each
	 * needs a key spelled exactly as its own field.
	 */
	public static String MessageUtil_UI_Mode;
	public static String MessageUtils_3;
	public static String MessageUtils_4;
	public static String MessageUtils_8;
	public static String Chart_Measurement_Name;
	public static String Chart_Direction;
	public static String Chart_Min;
	public static String Chart_Max;
	public static String Chart_Average;
	public static String Chart_StDev;
	public static String Chart_Scale;
	public static String Chart_Type;
	public static String Chart_Total;
	/**
	 * Each ChartPage field resolves on its own, so a missing key for, say, ChartPage_NoRules
	 * affects only that text.
	 */
	public static String ChartPage_ChartView;
	public static String ChartPage_ErrorCreatingTempFile;
	public static String ChartPage_NoRules;
	public static String ChartPage_NoViolations;
	public static String ChartPage_RulesDisabled;
	public static String ChartPage_ThresholdViolations;
	/**
	 * This field is declared apart from the ReportFormPage fields above but loads identically,
	 * since only its name matters.
	 */
	public static String ReportFormPage_NoMeasurementSelected;
	public static String PortfolioGallery_ErrorCreatingDir;
	public static String PortfolioSelectionDialog_0;
	public static String ReportEditor_InvalidInputType;
	public static String ReportEditor_4;
	public static String ReportEditor_5;
	public static String ReportEditor_6;
	public static String ReportEditor_11;
	public static String ReportEditor_13;
	public static String ReportEditor_17;
	/**
	 * The ReporterPreferencePage fields continue here from the _error run above. Each label field
	 * and its _error partner are looked up separately.
	 */
	public static String ReporterPreferencePage_CannotFindMaster;
	public static String ReporterPreferencePage_DefaultOutputFormat;
	public static String ReporterPreferencePage_DefaultPortfolioMessage;
	public static String ReporterPreferencePage_GalleryPath;
	public static String ReporterPreferencePage_iReportPath;
	public static String ReporterPreferencePage_LaunchExternalViewer;
	public static String ReporterPreferencePage_LoggerSeverity;
	public static String ReporterPreferencePage_LogZipLocation;
	public static String ReporterPreferencePage_MasterTemplate;
	public static String ReporterPreferencePage_MasterTemplatePortfolios;
	public static String ReporterPreferencePage_mustBeDir;
	public static String ReporterPreferencePage_mustBeFile;
	public static String ReporterPreferencePage_NumRecentReports;
	public static String ReporterPreferencePage_NumReportIntError;
	/**
	 * Its prefix is ReporterDatabasePreferencePage_, not ReporterPreferencePage_, despite where it
	 * sits. Its key must use the database prefix.
	 */
	public static String ReporterDatabasePreferencePage_IntError;
	public static String ReporterPreferencePage_PortfolioNotDefined;
	public static String ReporterPreferencePage_PublishedLocation;
	public static String ReporterPreferencePage_ReportsLocation;
	public static String ReporterPreferencePage_UsePortfolioNone;
	/**
	 * The dialogs_ fields, like errors_ further down, use lower-case prefixes and match only keys
	 * written in that exact case.
	 */
	public static String dialogs_title_error;
	public static String dialogs_title_warning;
	public static String dialogs_title_info;
	public static String dialogs_title_delete;
	public static String dialogs_title_canceled;
	public static String dialogs_title_log_files_ok;
	public static String dialogs_title_Confirm_Delete;
	public static String dialogs_buttons_ok;
	public static String dialogs_buttons_delete;
	public static String dialogs_buttons_cancel;
	public static String dialogs_delete_do_you_want_to_delete;
	public static String SaveAsTemplateAction_1;
	public static String SaveAsTemplateAction_6;
	public static String SaveAsTemplateAction_7;
	public static String SelectSessionAction_2;
	public static String SelectSessionAction_will_be_used;
	public static String SelectSessionWidget_0;
	public static String SelectSessionWidget_1;
	public static String SelectSessionWidget_3;
	public static String SendLogAction_5;
	public static String SendLogAction_6;
	public static String SendLogAction_7;
	public static String SendLogAction_canceled;
	/**
	 * Session_11 is listed before Session_3 in string order, which has no effect on loading.
	 */
	public static String Session_11;
	public static String Session_3;
	public static String Session_4;
	public static String Session_5;
	public static String Session_6;
	/**
	 * There are ten SessionData fields, 0 through 9 with no gap. Every one needs a key in the base
	 * file, or it shows the missing-message text where no locale file supplies it.
	 */
	public static String SessionData_0;
	public static String SessionData_1;
	public static String SessionData_2;
	public static String SessionData_3;
	public static String SessionData_4;
	public static String SessionData_5;
	public static String SessionData_6;
	public static String SessionData_7;
	public static String SessionData_8;
	public static String SessionData_9;
	/**
	 * This field has no prefix, so its key is the bare field name, matched character for
	 * character.
	 */
	public static String UnvalidTemplate;
	public static String the;
	public static String errors_error_deleting_gallery_element;
	public static String errors_see_logs_for_more_details;
	public static String ParameterPreference_Parameter;
	public static String ParameterPreference_Value;
	/**
	 * Column_Description sits among the ParameterPreference fields but has its own prefix, so its
	 * key is Column_Description, not ParameterPreference_Description.
	 */
	public static String Column_Description;
	public static String ParameterPreference_Tag;
	public static String ParameterPreference_Type;
	public static String ParameterWidget_0;
	public static String DeleteSessionAction_5;
	public static String DeleteSessionAction_7;
	public static String DeleteSessionDialog_0;
	public static String DeleteSessionDialog_1;
	public static String DeleteSessionDialog_title;
	public static String DeleteSessionDialog_delete_session;
	public static String ImportTemplateDialog_0;
	public static String ImportTemplateDialog_1;
	public static String ImportTemplateDialog_3;
	/**
	 * Browse_Button is a single key with no dialog prefix. Every place that reads it gets the same
	 * text.
	 */
	public static String Browse_Button;
	public static String ImportTemplateDialog_9;
	public static String ImportTemplateDialog_10;
	public static String ImportTemplateDialog_11;
	public static String ImportTemplateDialog_12;
	public static String ImportTemplateDialog_13;
	public static String ImportTemplateDialog_2;
	/**
	 * The NewNameDialog fields are named rather than numbered, and they resolve like the rest.
	 */
	public static String NewNameDialog_alreadyExist;
	public static String NewNameDialog_baseLabel;
	public static String NewNameDialog_invalidChars;
	public static String NewNameDialog_maxChars;
	public static String NewNameDialog_newLabel;
	public static String SaveToTemplateDialog_0;
	public static String SaveToTemplateDialog_2;
	public static String SaveToTemplateDialog_3;
	public static String SaveToTemplateDialog_4;
	public static String SaveToTemplateDialog_21;
	public static String SaveToTemplateDialog_22;
	public static String SaveToTemplateDialog_23;
	public static String SaveToTemplateDialog_24;
	public static String RenameOverwriteDialog_0;
	public static String RenameOverwriteDialog_2;
	public static String RenameOverwriteDialog_3;
	public static String RenameOverwriteDialog_5;
	public static String SaveAsDialog_0;
	public static String SaveAsDialog_2;
	public static String SaveAsDialog_3;
	public static String SaveAsDialog_8;
	public static String SaveAsDialog_10;
	/**
	 * The AddParameterDialog numbers skip 4, 8 and 11. Since lookup is by name, no keys are needed
	 * for the skipped numbers.
	 */
	public static String AddParameterDialog_0;
	public static String AddParameterDialog_1;
	public static String AddParameterDialog_2;
	public static String AddParameterDialog_3;
	public static String AddParameterDialog_5;
	public static String AddParameterDialog_6;
	public static String AddParameterDialog_7;
	public static String AddParameterDialog_9;
	public static String AddParameterDialog_10;
	public static String AddParameterDialog_12;
	public static String AddParameterDialog_13;
	public static String AgendaWidget_1;
	public static String AgendaWidget_2;
	public static String AgendaWidget_3;
	public static String AgendaWidget_4;
	public static String AgendaWidget_5;
	public static String AgendaWidget_6;
	public static String AgendaWidget_7;
	public static String AgendaWidget_8;
	public static String AgendaWidget_9;
	public static String AnalyticsErrorDialog_0;
	/**
	 * The SessionSelectionDialog fields mix named and numbered keys in no particular order.
	 * Loading ignores the order, and each name needs its own key.
	 */
	public static String SessionSelectionDialog_title;
	public static String SessionSelectionDialog_1;
	public static String SessionSelectionDialog_Database_error;
	public static String SessionSelectionDialog_2;
	public static String SessionSelectionDialog_3;
	public static String SessionSelectionDialog_4;
	public static String SessionSelectionDialog_Find_sessions;
	public static String SessionSelectionDialog_5;
	public static String SessionSelectionDialog_Session_name;
	public static String SessionSelectionDialog_6;
	public static String SessionSelectionDialog_7;
	public static String SessionSelectionDialog_Selected_sessions;
	public static String SessionSelectionDialog_10;
	public static String SessionSelectionDialog_15;
	public static String SessionSelectionDialog_23;
	public static String SessionSelectionDialog_24;
	public static String SessionSelectionDialog_8;
	/**
	 * The ImportAdapter fields run from 1 to 14 and continue with 19, 20, 29 and 30, plus named
	 * fields. Each present field needs a key of exactly its name.
	 */
	public static String ImportAdapter_1;
	public static String ImportAdapter_2;
	public static String ImportAdapter_3;
	public static String ImportAdapter_4;
	public static String ImportAdapter_5;
	public static String ImportAdapter_6;
	public static String ImportAdapter_7;
	public static String ImportAdapter_8;
	public static String ImportAdapter_9;
	public static String ImportAdapter_10;
	public static String ImportAdapter_11;
	public static String ImportAdapter_12;
	public static String ImportAdapter_13;
	public static String ImportAdapter_14;
	public static String ImportAdapter_Completed;
	public static String ImportAdapter_Cancelling;
	public static String ImportAdapter_19;
	public static String ImportAdapter_20;
	public static String ImportAdapter_29;
	public static String ImportAdapter_30;
	public static String ImportAdapter_CancelledByUser;
	public static String ImportCategoryAction_0;
	public static String ImportCategoryDialog_0;
	public static String ImportCategoryDialog_1;
	public static String ImportCategoryDialog_2;
	public static String ImportCategoryDialog_3;
	public static String ImportCategoryDialog_4;
	public static String ImportCategoryDialog_5;
	public static String ImportCategoryDialog_6;
	public static String ImportCategoryDialog_7;
	public static String ImportCategoryDialog_8;
	/**
	 * Template_ and TemplateGallery_ are different prefixes, so Template_ keys never fill
	 * TemplateGallery fields or the reverse.
	 */
	public static String Template_CannotLoadMetadata;
	public static String Template_CannotReload;
	public static String Template_CouldNotLoadJasper;
	public static String Template_ErrorInMetadata;
	public static String Template_ErrorSaving_ErrorCreatingTemplate;
	public static String Template_InvalidLink;
	public static String Template_MultipleFiles;
	public static String Template_MultipleTemplateLink;
	public static String Template_NoJasperFound;
	public static String Template_NullPointerLoadingJasper;
	public static String TemplateGallery_Import_ErrorCreatingDir;
	public static String TemplateGallery_ErrorCreatingCategoryDir;
	public static String TemplateGallery_MissingGalleryXml;
	public static String TemplateGallery_TemplateCannotBeFound;
	public static String TemplateParameters_ErrorReadingParameters;
	public static String TemplateParameters_IncorrectXmlFormat;
	public static String TemplateParameters_ParametersResourceNotFound;
	public static String TemplateSelectionDialog_0;
	public static String TemplateSelectionDialog_1;
	/**
	 * TemplateUtils numbers are listed in string order and skip 8 and 13. Neither the order nor
	 * the gaps affect loading.
	 */
	public static String TemplateUtils_0;
	public static String TemplateUtils_1;
	public static String TemplateUtils_10;
	public static String TemplateUtils_11;
	public static String TemplateUtils_12;
	public static String TemplateUtils_14;
	public static String TemplateUtils_15;
	public static String TemplateUtils_16;
	public static String TemplateUtils_2;
	public static String TemplateUtils_3;
	public static String TemplateUtils_4;
	public static String TemplateUtils_5;
	public static String TemplateUtils_6;
	public static String TemplateUtils_7;
	public static String TemplateUtils_9;
	public static String SessionView_name;
	public static String SessionView_from;
	public static String SessionView_to;
	public static String ReportView_name;
	public static String ReportView_directory;
	public static String SettingsProjectAction_0;
	public static String ShowChartPageAction_0;
	public static String SingleSessionDialog_0;
	public static String SingleSessionDialog_1;
	public static String SingleSessionDialog_3;
	public static String ReportsView_recent_reports_label;
	public static String ReportsView_report_does_not_exist_error_title;
	public static String ReportsView_report_does_not_exist_error_body;
	public static String ReportsView_recent_reports_ToolkitText;
	/**
	 * Five report_actions_publish fields use lower-case names. Each format's label is a separate
	 * key, so translating one leaves the others as they are.
	 */
	public static String report_actions_publish;
	public static String report_actions_publish_as_PDF;
	public static String report_actions_publish_as_jasper_report;
	public static String report_actions_publish_as_HTML;
	public static String report_actions_publish_as_CSV;
	public static String StatisticDefError;
	/**
	 * There are ten StatisticsEnum fields. Renaming one here without renaming its key in every
	 * locale file leaves it with the missing-message text.
	 */
	public static String StatisticsEnum_Average;
	public static String StatisticsEnum_Count;
	public static String StatisticsEnum_Current;
	public static String StatisticsEnum_Max;
	public static String StatisticsEnum_Min;
	public static String StatisticsEnum_Percentile;
	public static String StatisticsEnum_STDev;
	public static String StatisticsEnum_Sum;
	public static String StatisticsEnum_Summary;
	public static String StatisticsEnum_Time;
	public static String StatisticsFilter_widget_value_range_label;
	/**
	 * The StatisticsFilterDialog and StatisticsFilterWidget fields are distinct prefixes with
	 * overlapping numbers. StatisticsFilterDialog_1 and StatisticsFilterWidget_1 are separate
	 * keys.
	 */
	public static String StatisticsFilterDialog_0;
	public static String StatisticsFilterDialog_1;
	public static String StatisticsFilterDialog_11;
	public static String StatisticsFilterDialog_14;
	public static String StatisticsFilterDialog_15;
	public static String StatisticsFilterDialog_17;
	public static String StatisticsFilterDialog_2;
	public static String StatisticsFilterDialog_3;
	public static String StatisticsFilterDialog_4;
	public static String StatisticsFilterDialog_5;
	public static String StatisticsFilterDialog_6;
	public static String StatisticsFilterDialog_7;
	public static String StatisticsFilterDialog_9;
	public static String StatisticsFilterWidget_0;
	public static String StatisticsFilterWidget_1;
	public static String StatisticsFilterWidget_11;
	public static String StatisticsFilterWidget_12;
	public static String StatisticsFilterWidget_13;
	public static String StatisticsFilterWidget_2;
	public static String StatisticsFilterWidget_3;
	public static String StatisticsFilterWidget_4;
	public static String StatisticsFilterWidget_5;
	public static String StatisticsFilterWidget_6;
	public static String StatisticsFilterWidget_7;
	public static String StatisticsFilterWidget_8;
	public static String StatisticsType_0;
	public static String ReloadGallery_gallery;
	public static String ReloadGalleryAction_0;
	public static String ReloadGalleryAction_1;
	public static String ReloadGalleryAction_2;
	/**
	 * NewPortfolioAction_menu is a single key. The ProjectReport fields after it are numbered with
	 * gaps, and their text is found only by name.
	 */
	public static String NewPortfolioAction_menu;
	public static String ProjectReport_0;
	public static String ProjectReport_1;
	public static String ProjectReport_10;
	public static String ProjectReport_11;
	public static String ProjectReport_12;
	public static String ProjectReport_13;
	public static String ProjectReport_19;
	public static String ProjectReport_20;
	public static String ProjectReport_25;
	public static String ProjectReport_6;
	public static String ProjectReport_7;
	public static String ProjectReport_9;
	public static String ProjectReport_Saving_Report;
	public static String ProjectSettingSelectionDialog_1;
	public static String ProjectSettingSelectionDialog_2;
	public static String ProjectSettingSelectionDialog_3;
	public static String ProjectSettingSelectionDialog_4;
	public static String ProjectSettingSelectionDialog_5;
	public static String ProjectSettingSelectionDialog_6;
	public static String ProjectSettingSelectionDialog_7;
	public static String ProjectSettingSelectionDialog_include_desc;
	public static String ProjectSettingSelectionDialog_include_violations;
	/**
	 * The ProtfolioSelectionDialog prefix is spelled differently from PortfolioSelectionDialog_0,
	 * declared earlier. The keys are distinct, and each must be spelled exactly as its field.
	 */
	public static String ProtfolioSelectionDialog_0;
	public static String ProtfolioSelectionDialog_1;
	public static String dialogs_delete_portfolio;
	public static String TimeFilterWidget_0;
	public static String TimeFilterWidget_1;
	public static String UnexpectedError_message;
	/**
	 * CommandLine_ is a different prefix from CommandLineArgs_ and CommandLineRunner_, so the
	 * three groups do not share keys.
	 */
	public static String CommandLine_UI_short;
	public static String CommandLine_UI_usage;
	public static String CommandLine_CMD_short;
	public static String CommandLine_CMD_usage;
	public static String CommandLine_errorParsing;
	public static String CommandLine_modeNotSet;
	public static String CommandLine_unexpectedMode;
	public static String CommandLine_useCMDmode;
	public static String CommandLine_useUImode;
	public static String Configurator_ErrorGettingDefaultParameters;
	public static String Configurator_ErrorGettingParameters;
	public static String Configurator_GalleryNotFoundAt;
	public static String Configurator_PortfolioNotFound;
	public static String CustomAxisDialog_0;
	/**
	 * This field is declared apart from the other ApplicationWorkbenchAdvisor fields above and
	 * loads the same way.
	 */
	public static String ApplicationWorkbenchAdvisor_BadArguments;
	public static String ApplicationActionBarAdvisor_EditMenu;
	public static String ApplicationActionBarAdvisor_FileMenu;
	public static String ApplicationActionBarAdvisor_HelpMenu;
	public static String ApplicationActionBarAdvisor_Import;
	public static String ApplicationActionBarAdvisor_WindowMenu;
	public static String ApplicationWorkbenchAdvisor_GalleryNotFound;
	public static String ApplicationWorkbenchAdvisor_TemplatePathNotSpecified;
	public static String EditSubReportAction_0;
	public static String ExceptionRegistry_ErrorOccurred;
	public static String ExceptionRegistry_MultipleIssues;
	public static String ExceptionRegistry_StartupIssues;
	public static String ExportAsRtfAction_rtf;
	public static String ExportAsXlsAction_publish;
	public static String ExportToCsvAction_2;
	public static String ExportToCsvAction_3;
	public static String ExportToCsvAction_4;
	public static String ExportToCsvAction_5;
	public static String ExportToCsvAction_7;
	/**
	 * Filter_ and FilterList_ are separate prefixes. Filter_IncorrectXmlFormat and
	 * FilterList_IncorrectXmlFormat can hold different text.
	 */
	public static String Filter_IncorrectXmlFormat;
	public static String FilterList_IncorrectXmlFormat;
	public static String FilterTimeRange_10;
	public static String FilterTimeRange_11;
	public static String MeasurementGroupEnum_HTTPStatuses;
	public static String MeasurementGroupEnum_Performance;
	public static String MeasurementGroupEnum_TPS;
	public static String MeasurementGroupEnum_TransactionCounters;
	/**
	 * The key must match MeasurementGroupEnum_TransactionReponseTimes exactly as spelled here.
	 * Changing the spelling in only the field or only the key breaks the match.
	 */
	public static String MeasurementGroupEnum_TransactionReponseTimes;
	public static String MeasurementGroupEnum_UserDefined;
	public static String MeasurementsMismatchDialog_0;
	public static String MeasurementsMismatchDialog_1;
	public static String MeasurementsMismatchDialog_2;
	public static String MeasurementsMismatchDialog_3;
	public static String ValidationWidget_Detail_View;
	public static String Validation_Group;
	public static String Validation_Items;
	public static String ValidationWidget_Summary_View;
	/**
	 * To add a message, declare another public static String field and add a key of the same name
	 * to messages.properties, plus to each locale file that should translate it.
	 */
	public static String Validation_Time;
}
