/*
 * Builds and drives the settings form page of a report editor, where the user edits a report's
 * name, its template description, session, agenda or measurements, time and statistics filters and
 * template parameters, then opens the chart or report page. createFormContent builds every
 * section, fills them from the Report taken from the editor input, and registers the page as a
 * PropertyChangeListener on that report. propertyChange routes each event by its property name to
 * methods that retitle sections, refresh widgets and set the dirty flag. The agenda, time filter,
 * statistics filter and parameter widgets are created lazily, on a section's expansion or when
 * enableSections forces it, so every refresh method checks for a null widget first. The dirty flag
 * decides whether canLeaveThePage asks the ReportEditor to validate the settings.
 */
package com.zentera.webload.reporter.ui.editors;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.model.gallery.FilterList;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.model.session.FilterTimeRange;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.widgets.AgendaWidget;
import com.zentera.webload.reporter.ui.widgets.ParameterWidget;
import com.zentera.webload.reporter.ui.widgets.SelectSessionWidget;
import com.zentera.webload.reporter.ui.widgets.StatisticsFilterWidget;
import com.zentera.webload.reporter.ui.widgets.TimeFilterWidget;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Holds one Report for its whole life; it listens to that report from createFormContent until
 * dispose and pushes user edits back into it.
 */
public class ReportSettingsPage extends FormPage implements PropertyChangeListener
{
    protected ScrolledForm form;
    protected FormToolkit toolkit;
    protected Shell shell;
    protected Section templateSection;
    protected Section timerSection;
    protected Section agendaSection;
    protected SelectSessionWidget selectSessionWidget;
    /**
     * Stays null until updateTimeFilterData creates it for a template that supports time filters.
     */
    protected TimeFilterWidget timeFilterWidget;
    /**
     * Stays null until updateAgendaData runs while the report is ready; a later call then only
     * passes it the new session.
     */
    protected AgendaWidget agendaWidget;
    /**
     * Taken from the editor input by the first init call and kept by any later call.
     */
    private Report report;
    /**
     * Set to true by session, report, agenda and template measurement events, and cleared only by
     * a passing validation in canLeaveThePage or by setDirty.
     */
    private boolean dirty;
    private Section parametersSection;
    private Section statisticsFiltersSection;
    /**
     * Stays null until the parameters section is first expanded.
     */
    private ParameterWidget parameterWidget;
    /**
     * Stays null until the statistics filters section is expanded for a template that supports
     * statistics filters.
     */
    private StatisticsFilterWidget statWidget;
    private Text nameText;
    private Button generateReportButton;
    private Button generateChartButton;
    /**
     * Stays null when the template has no DESCRIPTION parameter; updateParamerers uses that to
     * skip the description refresh.
     */
    private Text descriptionText;

    /**
     * Creates a new <code>ReportSettingsPage</code> for the given <code>FormEditor</code>.
     * 
     * @param editor input form editor
     */
    public ReportSettingsPage(FormEditor editor)
    {
        // Registers the page under a fixed id, with a label taken from the message bundle.
        super(editor, "PAGE_ID_REPORT_FORM", Messages.ReportFormPage_label);
    }

    /**
     * {@inheritDoc}
     * 
     * @see FormPage#init(IEditorSite, IEditorInput)
     */
    @Override
    public void init(final IEditorSite site, final IEditorInput input)
    {
        // The editor input must be a Report, or the cast throws ClassCastException.
        if (report == null)
        {
            report = (Report) input;
        }

        super.init(site, input);
    }

    /**
     * Check this page for validation errors with dialogs when appropriate 
     * @return true if there are no errors
     */
    @Override
    public boolean canLeaveThePage()
    {
        // A clean page is left without validation; a dirty one stays dirty until
        // validateSettings(true) passes, so a failed check keeps the user on the page and the next
        // attempt validates again.
        if (dirty)
        {
            dirty = !((ReportEditor) getEditor()).validateSettings(true);
        }

        return !dirty;
    }

    /**
     * {@inheritDoc}
     * 
     * @see FormPage#createFormContent(IManagedForm)
     */
    @Override
    protected void createFormContent(final IManagedForm managedForm)
    {
        // The form, shell and toolkit are stored first because every section builder and update
        // method below reads these fields.
        form = managedForm.getForm();
        shell = managedForm.getForm().getShell();
        toolkit = managedForm.getToolkit();
        // Must run before the three update calls, since they read nameText, the section fields and
        // the buttons that this step creates.
        createEditorContent(managedForm);
        updateReportData();
        updateTemplateData();
        // Ends in enableSections, which reads report.getTemplate() with no null check, so the page
        // needs a report with a template by this point.
        updateSessionData();
        // Added only after the initial fill; dispose removes the same listener.
        report.addListener(this);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.zentera.webload.Reporter.Changing_Chart_Settings"); //$NON-NLS-1$
    }

    /**
     * Builds a section title from a base text plus state markers; for example a disabled, active
     * section gets the base text, the disabled indicator, the active indicator and two tabs, while
     * an enabled, inactive one gets only the base text and the tabs.
     */
    protected String createTitle(String baseTitle, boolean isEnabled, boolean isActive)
    {
    	StringBuilder title = new StringBuilder();
    	title.append(baseTitle);
    	if (!isEnabled)
    	{
    		title.append(Messages.ReportFormPage_disabled_indicator);
    	}
    	if (isActive)
    	{
    		title.append(Messages.ReportFormPage_active_indicator);
    	}
    	// The null-template branches of the title setters append the same two tabs, so every title
    	// ends the same way.
    	title.append("\t\t"); //$NON-NLS-1$

		return title.toString();
    }

    /**
     * Creates the editor content.
     * 
     * @param managedForm The editors managed form
     */
    protected void createEditorContent(final IManagedForm managedForm)
    {
        // A default GridLayout has one column, so the sections stack vertically in the order they
        // are created below.
        final Composite parent = form.getBody();
        final GridLayout layout = new GridLayout();
        parent.setLayout(layout);

        // Each section gets the same layout data: fill the row and take extra width, so all
        // sections stretch with the editor.
        final Composite reportNameSection = createReportNameSection(parent);
        final GridData reportNameCompositeGridData = new GridData();
        reportNameCompositeGridData.horizontalAlignment = SWT.FILL;
        reportNameCompositeGridData.grabExcessHorizontalSpace = true;
        reportNameSection.setLayoutData(reportNameCompositeGridData);

        final Composite templateSection = createTemplateSection(parent);
        final GridData templateSectionGridData = new GridData();
        templateSectionGridData.horizontalAlignment = SWT.FILL;
        templateSectionGridData.grabExcessHorizontalSpace = true;
        templateSection.setLayoutData(templateSectionGridData);
        
        final Composite sessionsSection = createSessionSection(parent);
        final GridData sessionsSectionGridData = new GridData();
        sessionsSectionGridData.horizontalAlignment = SWT.FILL;
        sessionsSectionGridData.grabExcessHorizontalSpace = true;
        sessionsSection.setLayoutData(sessionsSectionGridData);

        final Composite agendaSection = createAgendaSection(parent);
        final GridData agendaSectionGridData = new GridData();
        agendaSectionGridData.horizontalAlignment = SWT.FILL;
        agendaSectionGridData.grabExcessHorizontalSpace = true;
        agendaSection.setLayoutData(agendaSectionGridData);

        final Composite timeFiltersSection = createTimeFiltersSection(parent);
        final GridData timeFiltersSectionGridData = new GridData();
        timeFiltersSectionGridData.horizontalAlignment = SWT.FILL;
        timeFiltersSectionGridData.grabExcessHorizontalSpace = true;
        timeFiltersSection.setLayoutData(timeFiltersSectionGridData);

        final Composite statisticsFiltersSectionComposite = createStatisticsFiltersSection(parent);
        final GridData statisticsFiltersSectionGridData = new GridData();
        statisticsFiltersSectionGridData.horizontalAlignment = SWT.FILL;
        statisticsFiltersSectionGridData.grabExcessHorizontalSpace = true;
        statisticsFiltersSectionComposite.setLayoutData(statisticsFiltersSectionGridData);

        final Composite parametersSectionComposite = createParametersSection(parent);
        final GridData parametersSectionGridData = new GridData();
        parametersSectionGridData.horizontalAlignment = SWT.FILL;
        parametersSectionGridData.grabExcessHorizontalSpace = true;
        parametersSectionComposite.setLayoutData(parametersSectionGridData);

        //Horizontal separator above the buttons area
        final Label separator = toolkit.createLabel(parent, "", //$NON-NLS-1$
                SWT.SEPARATOR | SWT.HORIZONTAL);
        // The separator fills horizontally but does not grab extra space; the sections around it
        // already set the width.
        final GridData separatorGridData = new GridData();
        separatorGridData.horizontalAlignment = SWT.FILL;
        separator.setLayoutData(separatorGridData);
        
        // Built last so the buttons sit below the separator; enableSections later changes the
        // enabled state set here.
        createButtonsArea(parent);
    }

    private Composite createAgendaSection(final Composite parent)
    {
        // The title and description are filled in by setAgendaTitle, because they depend on
        // whether the template is interactive.
        agendaSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE
                | Section.DESCRIPTION);

        final Composite sectionClient = toolkit.createComposite(agendaSection);
        final GridData sectionClientGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        sectionClient.setLayoutData(sectionClientGridData);

        agendaSection.addExpansionListener(new ExpansionAdapter()
        {
            @Override
            public void expansionStateChanged(final ExpansionEvent e)
            {
                // Only the first expansion builds content; if the report is not ready,
                // updateAgendaData collapses the section and leaves the widget null, so a later
                // expansion tries again.
                if (agendaWidget == null)
                {
                    updateAgendaData();
                }
            }
        });

        agendaSection.setClient(sectionClient);
        // Needs agendaSection to be assigned already, because it sets that section's text,
        // description and help.
        setAgendaTitle();

        return agendaSection;
    }

    private void createButtonsArea(final Composite parent)
    {
        //Create the generate report/chart data button
        final Composite buttonsComposite = toolkit.createComposite(parent);
        // Two equal columns: the chart button is right-aligned in the left one and the report
        // button left-aligned in the right one, so the pair meets at the center.
        final GridLayout layout = new GridLayout(2, true);
        buttonsComposite.setLayout(layout);

        final GridData buttonsGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        buttonsComposite.setLayoutData(buttonsGridData);

        generateChartButton = toolkit.createButton(buttonsComposite,
                Messages.ShowChartPageAction_0, SWT.PUSH);
        final GridData generateChartGridData = new GridData();
        generateChartGridData.grabExcessHorizontalSpace = true;
        generateChartGridData.horizontalAlignment = SWT.RIGHT;
        generateChartGridData.widthHint = 120;
        generateChartButton.setLayoutData(generateChartGridData);
        generateChartButton.setImage(Activator.getDefault().getImage("GENERATE_CHART_ICON"));

        // With no template the button keeps its default enabled state here; enableSections later
        // sets it to ready and interactive.
        if (report.getTemplate() != null)
        {
            generateChartButton.setEnabled(report.getTemplate().isInteractive());
        }

        generateChartButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                //Open the chart page
                ((ReportEditor) getEditor()).openChartPage(true, true, true);
            }
        });

        generateReportButton = toolkit.createButton(buttonsComposite, Messages.Chart_preview_button,
                SWT.PUSH);
        final GridData generateButtonGridData = new GridData();
        generateButtonGridData.grabExcessHorizontalSpace = true;
        generateButtonGridData.horizontalAlignment = SWT.LEFT;
        generateButtonGridData.widthHint = 120;
        generateReportButton.setLayoutData(generateButtonGridData);
        generateReportButton.setImage(Activator.getDefault().getImage("GENERATE_REPORT_ICON"));

        generateReportButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(final SelectionEvent e)
            {
                //Open the report page
                ((ReportEditor) getEditor()).openReportPage(true, true);
            }
        });
    }

    private Composite createParametersSection(final Composite parent)
    {
        // Its title is set by setParamerersTitle and changes whenever a ParameterChange event
        // arrives.
        parametersSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE
                | Section.DESCRIPTION);
        parametersSection.setDescription(Messages.ReportFormPage_parameters_section_description);

        final Composite sectionClient = toolkit.createComposite(parametersSection);
        final GridData sectionClientGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        sectionClient.setLayoutData(sectionClientGridData);

        parametersSection.addExpansionListener(new ExpansionAdapter()
        {
            @Override
            public void expansionStateChanged(final ExpansionEvent e)
            {
                // The widget is built once, bound to this report, loaded from the template, and
                // then the form is reflowed so the section grows to fit.
                if (parameterWidget == null)
                {
                    parameterWidget = new ParameterWidget(report);
                    parameterWidget.createContents(sectionClient, toolkit);
                    parameterWidget.updateTemplate();

                    // Refresh the form in order to resize sections with new content.
                    form.reflow(true);
                }
            }
        });

        // Needs parametersSection to be assigned, since the title setter writes to it.
        setParamerersTitle();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parametersSection, "com.zentera.webload.Reporter.Modifying_Chart_Parameters"); //$NON-NLS-1$
        parametersSection.setClient(sectionClient);

        return parametersSection;
    }

    /**
     * Creates the report name section
     * 
     * @param parent
     *            The parent composite
     * @return
     *            The newly created <code>Composite</code>
     */
    protected Composite createReportNameSection(final Composite parent)
    {
        final Composite sectionComposite = toolkit.createComposite(parent);
        // Two columns: a fixed-width label and a text field that takes the rest of the row.
        final GridLayout reportNameCompositeLayout = new GridLayout(2, false);
        sectionComposite.setLayout(reportNameCompositeLayout);

        final Label nameLabel = toolkit.createLabel(sectionComposite,
                Messages.ReportFormPage_name_section_name);

        final GridData nameLabelGridData = new GridData();
        nameLabelGridData.widthHint = 95;
        nameLabel.setLayoutData(nameLabelGridData);

        nameText = toolkit.createText(sectionComposite, ""); //$NON-NLS-1$
        nameText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
        // The text field accepts no more than 200 characters.
        nameText.setTextLimit(200);

        final GridData nameTextGridData = new GridData();
        nameTextGridData.grabExcessHorizontalSpace = true;
        nameTextGridData.horizontalIndent = 5;
        nameTextGridData.horizontalAlignment = SWT.FILL;
        nameText.setLayoutData(nameTextGridData);

        // The error marker sits left of the field and stays hidden until one of the checks below
        // fails.
        final ControlDecoration decoration = new ControlDecoration(nameText, SWT.LEFT);
        final FieldDecoration errorFieldIndicator = FieldDecorationRegistry.getDefault()
                .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR_QUICKFIX);
        decoration.setImage(errorFieldIndicator.getImage());
        decoration.hide();

        // Runs on every edit. A blank name shows an error and leaves the report name unchanged. A
        // name that passes nameValid is written to the report. A failing name is undone by
        // restoring the report's current name.
        final ModifyListener changeListener = new ModifyListener()
        {
            // The result of the last non-blank check, passed to nameValid so it clears the error
            // only after a passing check.
            private boolean isValid = true;

            public void modifyText(final ModifyEvent e)
            {
                if (StringUtils.isBlank(nameText.getText()))
                {
                    ServiceLocator.getUIServiceProvider().getStatusLine()
                            .setMessage("Chart name must not be empty");
                    decoration.setDescriptionText("Chart name must not be empty");
                    decoration.show();
                } else
                {
                    isValid = nameValid(isValid);
                    if (isValid)
                    {
                        report.setName(nameText.getText());
                    } else
                    {
                        // The caret is kept where it was after the rejected keystroke; for example
                        // typing '/' into "ab" restores "ab" without jumping the caret to the
                        // start.
                        final int caretPosition = nameText.getCaretPosition();
                        // SWT fires another modify event on setText, so the restored name runs
                        // through this listener again; a null report name is shown as an empty
                        // field.
                        nameText.setText(StringUtils.defaultString(report.getName()));
                        nameText.setSelection(new Point(caretPosition, caretPosition));
                    }
                }
            }

            /**
             * Checks that the name contains no illegal characters and does not start with a period.
             * 
             * @param wasValid
             *           The previous validation result
             * @return
             *           true if the name is valid
             */
            private boolean nameValid(final boolean wasValid)
            {
                // Checks the trimmed text, so " .x" is rejected for its period, but a passing name
                // is stored untrimmed by modifyText.
                final String newName = nameText.getText().trim();

                //Check that name doesn't contain illegal characters
                if (!StringUtils.containsNone(newName, "\\/:*?\"<>|")) //$NON-NLS-1$
                {
                    final String msg = "Chart name (Cannot contain {\\/:*?\"<>|} )"; //$NON-NLS-1$
                    //Mark name as invalid and set statusline error message
                    ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(msg);
                    decoration.setDescriptionText(msg);
                    decoration.show();
                    return false;
                }

                if (newName.startsWith(".")) //$NON-NLS-1$
                {
                    ServiceLocator.getUIServiceProvider().getStatusLine().setMessage("Chart name must not start with period");
                    decoration.setDescriptionText("Chart name must not start with period");
                    decoration.show();
                    return false;
                }

                //If was valid before, remove status line error message
                if (wasValid)
                {
                    ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(null);
                    decoration.hide();
                }

                return true;
            }
        };

        nameText.addModifyListener(changeListener);

        toolkit.paintBordersFor(sectionComposite);
        return sectionComposite;
    }

    private Composite createSessionSection(final Composite parent)
    {
        // The session widget gets the report and builds its own composite, which is laid out
        // directly in the page body rather than in a Section.
        selectSessionWidget = new SelectSessionWidget(report);
        final Composite sectionClient = selectSessionWidget.createContents(parent, toolkit);

        toolkit.paintBordersFor(sectionClient);

        return sectionClient;
    }

    private Composite createStatisticsFiltersSection(final Composite parent)
    {
        // Its title and enabled marker come from setStatFiltersTitle, which reads the template's
        // filter list.
        statisticsFiltersSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE
                | Section.DESCRIPTION);
        statisticsFiltersSection.setDescription(Messages.ReportFormPage_statistic_filters_section_description);

        final Composite sectionClient = toolkit.createComposite(statisticsFiltersSection);
        final GridData sectionClientGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        sectionClient.setLayoutData(sectionClientGridData);

        statisticsFiltersSection.addExpansionListener(new ExpansionAdapter()
        {
            @Override
            public void expansionStateChanged(final ExpansionEvent e)
            {
                //Check if the template supports statistics filters, if true, add the contents.
                //Otherwise, display an information dialog and collapse the section
                if (!report.getTemplate().isStatisticsFilterSupported())
                {
                    MessageDialog.openInformation(shell, Messages.dialogs_title_info, 
                            "Statistics Filter not supported for this template"); //$NON-NLS-1$
                    statisticsFiltersSection.setExpanded(false);
                } else if (statWidget == null)
                {
                    //Instantiate the statistics filter widget
                    statWidget = new StatisticsFilterWidget(report);

                    //Create contents
                    statWidget.createContents(sectionClient, toolkit);

                    // Loads the widget from the current template before the reflow, so the section
                    // is sized to its filled content.
                    statWidget.updateTemplate();

                    form.reflow(true);
                }
            }
        });

        PlatformUI.getWorkbench().getHelpSystem().setHelp(statisticsFiltersSection, "com.zentera.webload.Reporter.Filtering_by_Statistics-based_Time"); //$NON-NLS-1$
        statisticsFiltersSection.setClient(sectionClient);

        return statisticsFiltersSection;
    }

    protected Composite createTemplateSection(final Composite parent)
    {
        // Two columns: labels with a fixed width hint in the first column, and the template name
        // and description fields in the second.
        final Composite sectionClient = toolkit.createComposite(parent);
        final GridData sectionClientGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        sectionClient.setLayoutData(sectionClientGridData);
        final GridLayout sectionLayout = new GridLayout(2, false);
        sectionClient.setLayout(sectionLayout);

        //The top label
        final Label selectTemplateLabel = toolkit.createLabel(sectionClient,
                Messages.ReportFormPage_template_section_label);
        final GridData selectTemplateLabelGridData = new GridData();
        selectTemplateLabelGridData.widthHint = 100;
        selectTemplateLabel.setLayoutData(selectTemplateLabelGridData);

        //Read-only template name text widget
        final Text templateText = toolkit.createText(sectionClient, report.getTemplateNameAndFolder(),
                SWT.READ_ONLY);
        templateText.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        templateText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
        final GridData templateTextGridData = new GridData();
        templateTextGridData.horizontalAlignment = SWT.FILL;
        templateTextGridData.grabExcessHorizontalSpace = true;
        templateText.setLayoutData(templateTextGridData);

        //Parameter description
        final Parameter descriptionParameter = report.getTemplate().getParameterList()
                .findParameter(Constants.ReportParameterName.DESCRIPTION.name());

        //Add the description only if exists
        if (descriptionParameter != null)
        {
            final Label descreptionLabel = toolkit.createLabel(sectionClient, "Description:");
            descreptionLabel.setLayoutData(selectTemplateLabelGridData);

            String description = ""; //$NON-NLS-1$
            final Object objectVal = descriptionParameter.getObjectValue();

            // A missing or non-String value shows an empty description.
            if (objectVal instanceof String)
            {
                description = (String) objectVal;
            }

            descriptionText = toolkit.createText(sectionClient, description,
                    SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
            final GridData descriptionTextGridData = new GridData(SWT.FILL, SWT.FILL, false, true);
            descriptionTextGridData.heightHint = 90;
            descriptionTextGridData.widthHint = 300;
            descriptionTextGridData.verticalIndent = 10;
            descriptionText.setLayoutData(descriptionTextGridData);
            descriptionText.setData(FormToolkit.KEY_DRAW_BORDER,
                    FormToolkit.TEXT_BORDER);

            // Writes the text into the DESCRIPTION parameter on every keystroke; the
            // ParameterChange event that may follow goes to updateParamerers(true), which rewrites
            // this field and keeps the caret.
            final ModifyListener changeListener = new ModifyListener()
            {
                public void modifyText(final ModifyEvent e)
                {
                    report.getTemplate()
                            .getParameterList()
                            .findParameter(Constants.ReportParameterName.DESCRIPTION.name())
                            .setValue(descriptionText.getText());
                }
            };

            descriptionText.addModifyListener(changeListener);
        }

        //Refresh border painting
        toolkit.paintBordersFor(sectionClient);

        return sectionClient;
    }

    /**
     * Creates the time filters section
     *
     * @param parent
     *           The parent composite
     * @return
     *           The newly created <code>Composite</code>
     */
    private Composite createTimeFiltersSection(final Composite parent)
    {
    	// Create the time filters section
        timerSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE | Section.DESCRIPTION);
        // As with the other sections, the title is set separately by setTimeFiltersTitle.
        timerSection.setDescription(Messages.ReportFormPage_filters_section_description);

        final Composite sectionClient = toolkit.createComposite(timerSection);
        final GridData sectionClientGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The client spans three columns and is aligned left instead of filling the row.
        sectionClientGridData.horizontalSpan = 3;
        sectionClientGridData.horizontalAlignment = SWT.LEFT;
        sectionClient.setLayoutData(sectionClientGridData);
        
        timerSection.addExpansionListener(new ExpansionAdapter()
        {
            @Override
            public void expansionStateChanged(final ExpansionEvent e)
            {
                // Called on every expansion change: an unsupported template gets a dialog and a
                // collapse each time, and a supported one gets its widget built once.
                updateTimeFilterData();
            }
        });

        //Set help context for the section
        PlatformUI.getWorkbench().getHelpSystem().setHelp(timerSection, "com.zentera.webload.Reporter.Filtering_by_Time"); //$NON-NLS-1$
        timerSection.setClient(sectionClient);

        // Needs both timerSection and its client set, since the title setter writes to the
        // section.
        setTimeFiltersTitle();

        return timerSection;
    }

    /**
     * {@inheritDoc}
     * 
     * @see FormPage#dispose()
     */
    @Override
    public void dispose()
    {
        // Undoes the registration made in createFormContent, so the report stops calling back into
        // a disposed page.
        report.removeListener(this);

        super.dispose();
    }

    /**
     * Lets callers set the flag that canLeaveThePage checks; passing false skips the next
     * validation.
     */
    public void setDirty(final boolean dirty)
    {
        this.dirty = dirty;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event)
    {
        //Get the name of the property that fired this event
        final String propertyName = event.getPropertyName();

        if (propertyName.equals("ReportSessionChange"))
        {
            // The agenda widget is updated before updateSessionData re-resolves the template and
            // recomputes which sections are enabled.
            updateAgendaData();
            updateSessionData();
            dirty = true;
        }else if (propertyName.equals("ReportChangeEvent"))
        {
            updateReportData();
            dirty = true;

        }
        else if (propertyName.equals("ReportFilterChange"))
        {
            // Refreshes the statistics widget only if it exists, then recomputes the title's
            // active marker.
            updateStatFilters();
            setStatFiltersTitle();
        }
        else if (propertyName.equals("ReportFilterEnabled"))
        {
            setStatFiltersTitle();
        }
        else if (propertyName.equals("SessionFilterChange"))
        {
            // Time filter events only change the title; the widget content is left as is.
            setTimeFiltersTitle();
        }
        else if (propertyName.equals("SessionFilterEnabled"))
        {
        	setTimeFiltersTitle();
        }
        else if (propertyName.equals("AgendasChange"))
        {
            setAgendaTitle();
            dirty = true;
        }
        else if (propertyName.equals("ParameterChange"))
        {
            //Check for a specific parameter that can affect other UI components
            if (event.getSource() instanceof Parameter)
            {
                final Parameter parameter = (Parameter) event.getSource();

                if (parameter.getName().equals(
                        Constants.ReportParameterName.TIME_FILTER_FROM_BEGINNING.name())
                        || parameter.getName().equals(
                                Constants.ReportParameterName.TIME_FILTER_FROM_END.name()))
                {
                    updateTimeFilter();
                } else if (parameter.getName().equals(Constants.ReportParameterName.TIME_FORMAT.name()))
                {
                    updateTimeFilter();
                    updateParamerers(false);
                } else if (parameter.getName().equals(Constants.ReportParameterName.DESCRIPTION.name()))
                {
                    updateParamerers(true);
                }else {
                	updateParamerers(false);
                }
            }
            
            else
            {
            	// An event whose source is not a Parameter still refreshes the parameter widget,
            	// without touching the description text.
            	updateParamerers(false);
            }

            // The active marker is recomputed after every parameter event, whichever branch ran.
            setParamerersTitle();
        }
        else if (propertyName.equals("templateMeasurmentChange"))
        {
            // Template measurement changes set dirty but refresh nothing on this page.
            dirty = true;
        }
    }

    private void setAgendaTitle()
    {
        // Interactive templates show a measurements title and description with no state markers;
        // other templates, or a null template, get the agenda title.
        if (report.getTemplate() != null && report.getTemplate().isInteractive())
        {
            agendaSection.setText(Messages.ReportFormPage_measurement_section_title);
            agendaSection
                    .setDescription(Messages.ReportFormPage_measurement_section_description);

            PlatformUI
                    .getWorkbench()
                    .getHelpSystem()
                    .setHelp(
                            agendaSection,
                            "com.zentera.webload.Reporter.Selecting_Measurements_Interactive_Chart"); //$NON-NLS-1$
        } else
        {
            final Session session = report.getSession();
            // The agenda title is marked active only when a session exists and its agenda is not
            // the default one.
            final boolean isActive = session != null && !session.isDefaultAgenda();

            agendaSection.setText(createTitle(
            		Messages.ReportFormPage_agenda_section_title, true, isActive));

            agendaSection.setDescription(Messages.ReportFormPage_agenda_section_description);

            PlatformUI.getWorkbench().getHelpSystem().setHelp(agendaSection, "com.zentera.webload.Reporter.Selecting_Agendas_Static_Chart"); //$NON-NLS-1$
        }
    }

    private void setParamerersTitle()
    {
        // With no template the title is the base text plus the same two tabs that createTitle
        // appends, so it looks like an enabled, inactive title.
        if (report.getTemplate() == null)
        {
            parametersSection.setText(Messages.ReportFormPage_parameters_section_title + "\t\t"); //$NON-NLS-1$
        } else
        {
            final boolean isActive = report.getTemplate().getParameterList()
                    .isParametersActive();

            parametersSection.setText(createTitle(
            		Messages.ReportFormPage_parameters_section_title, true, isActive));
        }
    }

    private void setStatFiltersTitle()
    {
        if (report.getTemplate() == null)
        {
        	statisticsFiltersSection.setText(Messages.ReportFormPage_statistic_filters_section_title + "\t\t"); //$NON-NLS-1$
        } else
        {
			final FilterList filterList = report.getTemplate().getFilterList();
            // The section shows as enabled only when the filter list enables it and the template
            // supports statistics filters; if either is false, the disabled indicator is added.
            final boolean isEnabled = filterList.isStatFilterEnable()
                    && report.getTemplate().isStatisticsFilterSupported();
            final boolean isActive = filterList.isFilterActive();

            statisticsFiltersSection.setText(createTitle(
            		Messages.ReportFormPage_statistic_filters_section_title, isEnabled, isActive));
        }
    }

    /**
     * Sets the time filter section title
     */
    private void setTimeFiltersTitle()
    {
        // Both a template and a session are needed to read the time range filter; if either is
        // missing, the plain title is used.
        if (report.getTemplate() != null && report.getSession() != null)
        {
			final FilterTimeRange filterTimeRange = report.getSession().getTimeRangeFilter();
            // Enabled requires both the session's filter flag and the template's support, the same
            // rule as for statistics filters.
            final boolean isEnabled = filterTimeRange.isTimeFilterEnable()
                    && report.getTemplate().isTimeFilterSupported();
            final boolean isActive = filterTimeRange.isTimeFilterActive();

            // Set the time filters title
            timerSection.setText(createTitle(
            		Messages.ReportFormPage_time_filters_section_title, isEnabled, isActive));
        } else
        {
            timerSection.setText(Messages.ReportFormPage_time_filters_section_title + "\t\t"); //$NON-NLS-1$
        }
    }

    private void updateStatFilters()
    {
        if (report.getTemplate() != null)
        {
            // The widget exists only after the section's first expansion, so before that there is
            // nothing to refresh.
            if (statWidget != null)
            {
                statWidget.refresh();
            }
        }
    }

    private void updateTimeFilter()
    {
        if (report.getTemplate() != null)
        {
            if (timeFilterWidget != null)
            {
                timeFilterWidget.refresh();
            }
        }
    }

    private void updateParamerers(final boolean updateDescription)
    {
        // The parameter widget is refreshed only if the parameters section has been expanded at
        // least once.
        if (report.getTemplate() != null)
        {
            if (parameterWidget != null)
            {
                parameterWidget.refresh();
            }
        }

        // descriptionText exists only if the template had a DESCRIPTION parameter when the page
        // was built; this branch reads report.getTemplate() without a null check.
        if (descriptionText != null && updateDescription)
        {
            final Parameter descriptionParameter = report.getTemplate().getParameterList()
                    .findParameter(Constants.ReportParameterName.DESCRIPTION.name());

            if (descriptionParameter != null)
            {
                String description = ""; //$NON-NLS-1$
                final Object objectVal = descriptionParameter.getObjectValue();

                if (objectVal instanceof String)
                {
                    description = (String) objectVal;
                }

                // Keeps the caret when the text is rewritten, since this path runs while the user
                // types in the same field.
                final int caretPosition = descriptionText.getCaretPosition();
                descriptionText.setText(description);
                descriptionText.setSelection(new Point(caretPosition, caretPosition));
            }
        }
    }

    /**
     * Enables the sections according to the report state and expands them if needed
     */
    private void enableSections()
    {
        // Requires a non-null template; it is called from updateSessionData on every session
        // change and during page creation.
        final boolean isCorrelation = report.getTemplate().isCorrelation();
        final boolean isInteractive = report.getTemplate().isInteractive();
        // Readiness of the report gates every section and both buttons; the chart button also
        // needs an interactive template.
        final boolean isEnable = report.isReady();

        // === Set enabled for the sections

        //Set statistics filters section enable
        statisticsFiltersSection.setEnabled(isEnable);

        //Set parameters section enable
        parametersSection.setEnabled(isEnable);

        //Set time filters section enable
        timerSection.setEnabled(isEnable);

        //Set agenda filter section enable
        agendaSection.setEnabled(isEnable);

        //Enabled the report generate/update button
        generateReportButton.setEnabled(isEnable);

        generateChartButton.setEnabled(isEnable && isInteractive);

        // === Expand the interactive or correlation sections if needed

        //Check if should expand the agenda section
        if (isEnable && isInteractive)
        {
            // For a ready interactive template, the agenda section is opened when the template has
            // no custom measurements, or when it is a correlation template.
            if (report.getTemplate().getCustomMeasurements().isEmpty() || isCorrelation)
            {
                if (agendaWidget == null)
                {
                    updateAgendaData();
                }

                agendaSection.setExpanded(true);
            }

            //Check if should create the time filter section content
            if (isCorrelation)
            {
                // Correlation templates also get their time filter content built up front;
                // updateTimeFilterData expands the section when it first creates the widget.
                updateTimeFilterData();
            }
        }
    }

    /**
     * Updates the name widget with the report's name and the editor's part name. 
     */

    private void updateReportData()
    {
        // A null report name leaves the text field as it is; the editor's part name is still taken
        // from the field.
        if (report.getName() != null)
        {
            // The caret is kept because a ReportChangeEvent can arrive while the user is typing in
            // this field.
            final int caretPosition = nameText.getCaretPosition();
            nameText.setText(report.getName());
            nameText.setSelection(new Point(caretPosition, caretPosition));
        }

        ((ReportEditor) getEditor()).setPartName(nameText.getText());
    }

    /**
     * Creates the agenda widget and updates it's session
     */
    private void updateAgendaData()
    {
        // Collapsing and returning without a widget means the next expansion or session change
        // tries again once the report is ready.
        if (!report.isReady())
        {
            agendaSection.setExpanded(false);
            return;
        }

        if (agendaWidget == null)
        {
            //Create the agenda widget
            agendaWidget = new AgendaWidget(report.getTemplate());
            agendaWidget.createContents((Composite) agendaSection.getClient(), toolkit);

            // Reflow the form in order to resize sections with new content.
            form.reflow(true);
        }

        // Runs on every call, so a session change reaches an already built widget.
        agendaWidget.setSession(report.getSession());
    }

    private void updateTimeFilterData()
    {
        // Reads report.getTemplate() with no null check; an unsupported template gets the dialog
        // and the collapse on every call.
        if (!report.getTemplate().isTimeFilterSupported())
        {
            //Time filter not supported, inform the user and collapse the section
            MessageDialog.openInformation(shell, Messages.dialogs_title_info, "Time Filter not supported for this template"); //$NON-NLS-1$
            timerSection.setExpanded(false);
        } else if (timeFilterWidget == null)
        {
            timeFilterWidget = new TimeFilterWidget();
            timeFilterWidget.createContents((Composite) timerSection.getClient(), toolkit);
            // The widget gets the current session once here; later sessions reach it through
            // updateSessionData.
            timeFilterWidget.setSession(report.getSession());

            // Only correlation templates have the section expanded for them; otherwise the
            // expansion state is left as the user set it.
            if (report.getTemplate().isCorrelation())
            {
                timerSection.setExpanded(true);
            }

            form.reflow(true);
        }
    }

    /**
     * Update session content (time filter widget and the time filters and agenda titles)
     */
    private void updateSessionData()
    {
        // With no session, the widget and titles keep their values, but enableSections still runs
        // to update the enabled state.
        final Session session = report.getSession();
        if (session != null)
        {
            // Set the input
            if (timeFilterWidget != null)
            {
                timeFilterWidget.setSession(session);
            }

            //Resolve the template against the session
            TemplateUtils.resolveTemplateToSession(report.getTemplate(), report.getSession(), true);

            // Update the title of time filters section
            setTimeFiltersTitle();

            //Update the title of agenda filter section
            setAgendaTitle();
        }

        //Update the page sections enable\disable status
        enableSections();
    }

    /**
     * Update template content
     */
    private void updateTemplateData()
    {
        // During page creation every lazy widget is still null, so this only collapses unsupported
        // sections and sets the titles; later calls also reload any widget already built.
        final Template template = report.getTemplate();
        if (template != null)
        {

            // A template without time filter support keeps the time filter section closed,
            // matching the dialog shown in updateTimeFilterData.
            if (!template.isTimeFilterSupported())
            {
                timerSection.setExpanded(false);
            }

            // === Statistic filters section
            setStatFiltersTitle();

            if (statWidget != null)
            {
                statWidget.updateTemplate();
            }

            // Likewise, a template without statistics filter support keeps that section collapsed.
            if (!template.isStatisticsFilterSupported())
            {
                statisticsFiltersSection.setExpanded(false);
            }

            // === Parameter section
            setParamerersTitle();

            if (parameterWidget != null)
            {
                parameterWidget.updateTemplate();
            }
        }
    }

}
