/*
 * Builds the reporter's Eclipse preference page: its field editors edit keys in the plug-in's
 * preference store, which init hands to the page. createFieldEditors creates directory, file,
 * combo, integer, radio and boolean editors, and routes each one through addField. The combo
 * choices come from the template gallery reached through ServiceLocator, with fixed lists used
 * when the gallery has none. addField also records every StringFieldEditor in a list, and
 * checkAnalyticsState walks that list to put the first invalid editor's error message on the page.
 * That check runs on Apply, on OK and when a property named "Analytics" changes.
 */
package com.zentera.webload.reporter.preferences.pages;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.enums.LoggerSevirety;
import com.zentera.webload.reporter.enums.OutputFormat;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.preferences.fields.AnalyticsComboFieldEditor;
import com.zentera.webload.reporter.preferences.fields.AnalyticsDirectoryFieldEditor;
import com.zentera.webload.reporter.preferences.fields.AnalyticsFileFieldEditor;
import com.zentera.webload.reporter.preferences.fields.AnalyticsIntegerFieldEditor;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.slf4j.LoggerFactory;

/**
 * The Class ReporterPreferencePage.
 */
public class ReporterPreferencePage extends FieldEditorPreferencePage implements
	IWorkbenchPreferencePage {

    /** The Analytics fields. */
    private List<StringFieldEditor> AnalyticsFields = null;

    /**
     * Instantiates a new reporter preference page.
     */
    public ReporterPreferencePage() {
	// GRID makes the page lay its field editors out in a grid, sizing the columns to the editor
	// that needs the most.
	super(GRID);
    }

    @Override
    protected Control createContents(final Composite parent) {
	// Binds a context-help id to the page's composite before the superclass builds the editors
	// inside it.
	PlatformUI
		.getWorkbench()
		.getHelpSystem()
		.setHelp(parent,
			"com.zentera.webload.Reporter.Defining_Your_Analytics_Preferences");
	return super.createContents(parent);
    }

    @Override
    protected void createFieldEditors() {

	// Report Template Gallery Location
	DirectoryFieldEditor directoryFieldEditor = new AnalyticsDirectoryFieldEditor(
		"GALLERY_PATH",
		Messages.ReporterPreferencePage_GalleryPath,
		getFieldEditorParent());
	// The shown error is two message parts joined, the field-specific text followed by the shared
	// "must be a directory" text.
	directoryFieldEditor
		.setErrorMessage(Messages.ReporterPreferencePage_GalleryPath_error
			+ Messages.ReporterPreferencePage_mustBeDir);
	addField(directoryFieldEditor);

	// Generated Reports Location
	directoryFieldEditor = new AnalyticsDirectoryFieldEditor(
		"REPORT_LOCATION_PATH",
		Messages.ReporterPreferencePage_ReportsLocation,
		getFieldEditorParent());
	// The ampersand marks the mnemonic letter, and each Browse button uses a different letter so
	// their shortcuts don't clash.
	directoryFieldEditor.setChangeButtonText("B&rowse..."); //$NON-NLS-N$
	directoryFieldEditor
		.setErrorMessage(Messages.ReporterPreferencePage_ReportsLocation_error
			+ Messages.ReporterPreferencePage_mustBeDir);
	addField(directoryFieldEditor);

	// Zipped Logs Location
	directoryFieldEditor = new AnalyticsDirectoryFieldEditor(
		"ZIPPED_LOGS_LOCATION_PATH",
		Messages.ReporterPreferencePage_LogZipLocation,
		getFieldEditorParent());
	directoryFieldEditor.setChangeButtonText("Br&owse..."); //$NON-NLS-N$
	directoryFieldEditor
		.setErrorMessage(Messages.ReporterPreferencePage_LogZipLocation_error
			+ Messages.ReporterPreferencePage_mustBeDir);
	addField(directoryFieldEditor);

	// IReport Tool Location
	FileFieldEditor fileFieldEditor = new AnalyticsFileFieldEditor(
		"IREPORT_TOOL_PATH",
		Messages.ReporterPreferencePage_iReportPath,
		getFieldEditorParent());
	fileFieldEditor.setChangeButtonText("Bro&wse..."); //$NON-NLS-N$
	fileFieldEditor
		.setErrorMessage(Messages.ReporterPreferencePage_iReportPath_error
			+ Messages.ReporterPreferencePage_mustBeFile);
	addField(fileFieldEditor);

	// Output Path
	directoryFieldEditor = new AnalyticsDirectoryFieldEditor(
		"OUTPUT_PATH",
		Messages.ReporterPreferencePage_PublishedLocation,
		getFieldEditorParent());

	directoryFieldEditor.setChangeButtonText("Brow&se..."); //$NON-NLS-N$
	directoryFieldEditor
		.setErrorMessage(Messages.ReporterPreferencePage_PublishedLocation_error
			+ Messages.ReporterPreferencePage_mustBeDir);
	addField(directoryFieldEditor);

	// Choose generic template
	String[][] names = getMasterTemplatesArray();
	// The combo takes rows of label and value, and here both are the template name, so the stored
	// value equals the shown name.
	AnalyticsComboFieldEditor combo = new AnalyticsComboFieldEditor(
		"MASTER_TEMPLATE",
		Messages.ReporterPreferencePage_MasterTemplate, names,
		getFieldEditorParent());
	addField(combo);

	// Choose generic portfolio
	combo = new AnalyticsComboFieldEditor(
		"MASTER_TEMPLATE_PROJECT",
		Messages.ReporterPreferencePage_MasterTemplatePortfolios, names,
		getFieldEditorParent());
	// The portfolio combo reuses the same master template names as the template combo above.
	addField(combo);

	// Unlike the template list, this list leads with the "none" entry, and it falls back to fixed
	// entries when no portfolios are found.
	String[][] portfolioArray = getDefaultPortfolioArray();

	combo = new AnalyticsComboFieldEditor(
		"DEFAULT_PORTFOLIO",
		Messages.ReporterPreferencePage_DefaultPortfolioMessage,
		portfolioArray, getFieldEditorParent());
	addField(combo);

	IntegerFieldEditor integerFieldEditor = new AnalyticsIntegerFieldEditor(
		"NUMBER_OF_RECENT_REPORTS",
		Messages.ReporterPreferencePage_NumRecentReports,
		getFieldEditorParent());
	// Values outside 1 to 1000 inclusive make the editor invalid and show the message set below.
	integerFieldEditor.setValidRange(1, 1000);
	integerFieldEditor
		.setErrorMessage(Messages.ReporterPreferencePage_NumReportIntError);
	addField(integerFieldEditor);

	// The column count is one less than the number of OutputFormat constants, for example three
	// columns for four constants, and true puts the buttons in a titled group.
	RadioGroupFieldEditor radioGroupFieldEditor = new RadioGroupFieldEditor(
		"OUTPUT_FORMAT",
		Messages.ReporterPreferencePage_DefaultOutputFormat,
		OutputFormat.values().length - 1,
		OutputFormat.getformatStrings(), getFieldEditorParent(), true);
	addField(radioGroupFieldEditor);

	// Add the Logger levels
	LoggerSevirety[] loggerLevels = LoggerSevirety.values();
	// Each row holds a level's enum name twice, once as label and once as the stored value.
	String[][] radioNames = new String[loggerLevels.length][2];
	for (int i = 0; i < loggerLevels.length; i++) {
	    radioNames[i][0] = loggerLevels[i].name();
	    radioNames[i][1] = loggerLevels[i].name();
	}
	// One column per level puts all severity buttons in a single row.
	radioGroupFieldEditor = new RadioGroupFieldEditor(
		"LOGGER_SEVERITY",
		Messages.ReporterPreferencePage_LoggerSeverity,
		radioNames.length, radioNames, getFieldEditorParent(), true);
	addField(radioGroupFieldEditor);

	// Add external reports viewer check box option.
	BooleanFieldEditor externalReportViewer = new BooleanFieldEditor(
		"EXTERNAL_VIEWER",
		Messages.ReporterPreferencePage_LaunchExternalViewer,
		getFieldEditorParent());
	addField(externalReportViewer);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
	// The superclass runs first so the page's valid state is up to date before the error message
	// is worked out.
	super.propertyChange(event);
	if (event.getProperty().equals("Analytics")) {
	    checkAnalyticsState();
	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addField(final FieldEditor editor) {
	// The list is created on the first call, which comes from createFieldEditors while the page
	// builds its contents.
	if (AnalyticsFields == null) {
	    AnalyticsFields = new ArrayList<StringFieldEditor>();
	}
	// Directory, file and integer editors are StringFieldEditor subclasses and get tracked, while
	// the radio and boolean editors do not; every editor is still added to the page.
	if (editor instanceof StringFieldEditor) {
	    AnalyticsFields.add((StringFieldEditor) editor);
	}
	super.addField(editor);
    }

    /**
     * Check Analytics state.
     */
    protected void checkAnalyticsState() {
	// Stays null until addField has run at least once, in which case nothing is checked.
	if (AnalyticsFields != null) {
	    int size = AnalyticsFields.size();
	    for (int i = 0; i < size; i++) {
		FieldEditor editor = AnalyticsFields.get(i);
		// The loop stops at the first invalid editor, so only that editor's error is shown even
		// when several fail.
		if (editor.isValid() == false
			&& editor instanceof StringFieldEditor) {
		    setErrorMessage(((StringFieldEditor) editor)
			    .getErrorMessage());
		    break;
		}
		// Each valid editor met before an invalid one clears the page's error and message, which
		// also clears the warning set when master templates are missing.
		setErrorMessage(null);
		setMessage(null);
	    }
	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(final IWorkbench workbench) {
	// The workbench calls init before it builds the page, so the editors load from and store into
	// the Activator's preference store.
	setPreferenceStore(Activator.getDefault().getPreferenceStore());
    }

    /**
     * Retrieves the names of the master templates.
     * 
     * @return an array of the names of the master templates as key and value.
     */
    private String[][] getMasterTemplatesArray() {

	// Get the Templates.
	TemplateCategory masterTemplatesCategory = (TemplateCategory) ServiceLocator
		.getModelServiceProvider()
		.getGallery()
		.findGalleryElementByName("_Master Templates",
			TemplateCategory.class, false);

	// When no "_Master Templates" category is found, the page shows a warning and offers one "Raw"
	// entry as both label and value.
	if (masterTemplatesCategory == null) {
	    setMessage(Messages.ReporterPreferencePage_CannotFindMaster,
		    WARNING);
	    String default_Raw_Master_Template_Name = "Raw";
	    String[][] hardCodedMasterTemplatesArray = { {
		    default_Raw_Master_Template_Name,
		    default_Raw_Master_Template_Name } };
	    return hardCodedMasterTemplatesArray;
	} else {
	    // Build an array of the names of the master templates as key and
	    // value.
	    ArrayList<? extends IGalleryElement> masterTemplates = masterTemplatesCategory
		    .getChildren();
	    // Each child of the category yields one row with its name as both label and value, in the
	    // order getChildren returns them.
	    String[][] masterTemplatesArray = new String[masterTemplates.size()][2];
	    for (int i = 0; i < masterTemplates.size(); i++) {
		IGalleryElement masterReportTemplate = masterTemplates.get(i);
		masterTemplatesArray[i][0] = masterReportTemplate.getName();
		masterTemplatesArray[i][1] = masterReportTemplate.getName();
	    }
	    return masterTemplatesArray;
	}
    }

    /**
     * Retrieves the names of all portfolios, preceded by the "none" entry.
     * 
     * @return an array with the names of all portfolios as value and key.
     */
    private String[][] getDefaultPortfolioArray() {
	// The gallery may be null, and in that case the list stays null and the fallback below is
	// used.
	TemplateGallery gallery = ServiceLocator.getModelServiceProvider()
		.getGallery();
	ArrayList<String> portfolios = null;
	if (gallery != null) {
	    portfolios = gallery.findAllPortfolios();
	}
	// With no portfolios, a warning is logged and two entries are returned: the "none" entry and
	// "Summary Portfolio".
	if (portfolios == null || portfolios.isEmpty()) {
	    LoggerFactory.getLogger(ReporterPreferencePage.class).warn(
		    Messages.ReporterPreferencePage_PortfolioNotDefined);
	    String default_Portfolio_Use_None_Name = Messages.ReporterPreferencePage_UsePortfolioNone;
	    String default_Portfolio_Name = "Summary Portfolio";
	    String[][] hardCodedPortfolioArray = {
		    {
			    default_Portfolio_Use_None_Name,
			    default_Portfolio_Use_None_Name },
		    { default_Portfolio_Name, default_Portfolio_Name } };
	    return hardCodedPortfolioArray;
	}
	// One extra row holds "none" at index 0, so with three portfolios the array has four rows and
	// portfolio i goes to row i + 1.
	String[][] portfolioArray = new String[portfolios.size() + 1][2];
	portfolioArray[0][0] = Messages.ReporterPreferencePage_UsePortfolioNone;
	portfolioArray[0][1] = Messages.ReporterPreferencePage_UsePortfolioNone;

	for (int i = 0; i < portfolios.size(); i++) {
	    String projectName = portfolios.get(i);
	    portfolioArray[i + 1][0] = projectName;
	    portfolioArray[i + 1][1] = projectName;
	}

	return portfolioArray;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performApply() {
	// The page's error message is refreshed from the tracked editors before the superclass stores
	// the values.
	checkAnalyticsState();
	super.performApply();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean performOk() {
	// Same check as Apply, and the superclass's result decides whether the dialog closes.
	checkAnalyticsState();
	return super.performOk();
    }

}
