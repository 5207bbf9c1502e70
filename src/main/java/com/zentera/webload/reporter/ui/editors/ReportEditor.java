/*
 * Hosts a Report in a multi-tab form editor: a settings tab, an optional chart tab for interactive
 * templates, and a preview tab. Report property events update the editor's dirty flags and a
 * chart-state level, and those decide whether showing the chart only switches tabs, refreshes it,
 * or rebuilds it. Before a chart or preview is built, measurements the report still lacks are
 * imported in the background, and generation resumes on the UI thread. A part listener registered
 * in setSite and removed in dispose adds the editor to the project model when it opens and removes
 * it when it closes.
 */
package com.zentera.webload.reporter.ui.editors;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.database.ImportMeasurementListRunner;
import com.zentera.webload.reporter.enums.ChartReturnValue;
import com.zentera.webload.reporter.enums.ValidationSeverity;
import com.zentera.webload.reporter.help.Helpable;
import com.zentera.webload.reporter.help.MergedHelpContext;
import com.zentera.webload.reporter.model.TemplateParameters;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.model.interfaces.IProjectReference;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.model.report.ReportList;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.model.statistics.Generator;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.model.statistics.MeasurementMatch;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.report.GenerateSubReportAction;
import com.zentera.webload.reporter.ui.dialogs.parameters.RequierdParameterDialog;
import com.zentera.webload.reporter.utils.ChangeNotifier;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.editor.SharedHeaderFormEditor;
import org.eclipse.ui.internal.Workbench;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportEditor extends SharedHeaderFormEditor implements
		Helpable, PropertyChangeListener, IProjectReference {

	private static Logger log = LoggerFactory.getLogger(ReportEditor.class);

	/**
	 * 
	 * @param report
	 *            the report to be viewed
	 * @return return the opened editor, or null if failed
	 */
	public static IEditorPart openNewEditor(Report report) {
		// A null report opens no editor, and the null return is the same one callers get on any
		// other failure.
		if (report == null) {
			return null;
		}
		String msg = new StringBuilder("Opening new chart : ").append(
				report.getName()).toString();
		log.debug(msg);
		ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(msg);
		IEditorPart newEditor = null;
		// Passing false as the last argument opens the editor without activating it, so the
		// current part keeps focus.
		final IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		try {
			newEditor = page
					.openEditor(
							report,
							"com.zentera.webload.reporter.editors.ReportEditor", false); //$NON-NLS-1$
			// Any part that is not a ReportEditor is logged and treated as a failure, so callers
			// can rely on a non-null result being a ReportEditor.
			if (newEditor == null || !(newEditor instanceof ReportEditor)) {
				log.error("Error creating AnalyticsEditor. Editor:{}",
						newEditor == null ? null : newEditor.getTitle());
				return null;
			}
		} catch (PartInitException e) {
			String err = new StringBuilder(
					"Error while trying to open new editor for : ").append(
					report.getName()).toString();
			MessageUtils.showError(err, e);
			return null;
		}
		// The editor is subscribed to the report here so that propertyChange sees later edits;
		// dispose removes the same listener.
		if (report instanceof ChangeNotifier
				&& newEditor instanceof PropertyChangeListener) {
			report.addListener((PropertyChangeListener) newEditor);
		}
		msg = new StringBuilder("New Report successfully opened: ").append(
				report.getName()).toString();
		log.info(msg);
		ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(msg);
		return newEditor;
	}

	/**
	 * The chart tab always sits at index 1, right after the settings tab at 0. The same constant
	 * also serves as a level for chartState: 0 means nothing is pending, 1 means the chart only
	 * needs a refresh, and 2 (CHART_PAGE_INDEX + 1) means a full rebuild that keeps the user's
	 * chart customizations.
	 */
	private static final int CHART_PAGE_INDEX = 1;

	protected Report report;

	/**
	 * Reported by isDirty. init sets it for unsaved reports, propertyChange sets it on any report
	 * change, and only a successful doSave clears it.
	 */
	private boolean dirty = false;
	/**
	 * Holds the tab index returned by addPage: 2 when a chart tab exists and 1 otherwise. It stays
	 * 0 until addPages runs.
	 */
	private int previewPageIndex;
	/**
	 * Set when the report changes after a report object already exists. It forces a full
	 * regeneration in previewReport and a report reset before doSave.
	 */
	private boolean previewDirty;
	/**
	 * Becomes true after the first generateReport call that reaches the preview, so later visits
	 * to the preview tab can skip regeneration.
	 */
	private boolean isPreviewed;
	/**
	 * Raised by a session change or a MIN_SEVERITY parameter change. It sends openReportPage into
	 * the log-import branch instead of the agenda branch.
	 */
	private boolean isLogSeverityChange;
	/**
	 * Stays null until generateChart locates the chart tab. It is cleared again on chart failure
	 * or session removal, which forces the next chart to be built from scratch.
	 */
	private ChartPage chartPage;
	/**
	 * Only propertyChange raises this level, and it never lowers it. generateChart reads it to
	 * choose between switching, refreshing and rebuilding, then resets it to 0.
	 */
	private int chartState;

	/**
	 * Builds the help shown for this editor. The editor-wide context comes first, then contexts
	 * attached to the target control and its ancestors, and the template's own help comes last.
	 */
	private class ReportContextProvider implements IContextProvider {

		@Override
		public IContext getContext(Object target) {
			MergedHelpContext mhc = new MergedHelpContext(
					HelpSystem
							.getContext("com.zentera.webload.Reporter.Report_editor"));
			// The walk climbs from the target widget through its parents, so help ids set on
			// nearer widgets are merged before those of their containers.
			if (target instanceof Control) {
				Control control = (Control) target;
				while (control != null) {
					Object data = control.getData("org.eclipse.ui.help");
					if (null != data && data instanceof String) {
						IContext context = HelpSystem
								.getContext((String) data);
						mhc.addContext(context, null);
					}
					control = control.getParent();
				}

			}
			// last, get the report context
			mhc.addContext(report.getTemplate().getHelpContext(),
					"Gallery Help:");
			return mhc;
		}

		@Override
		public int getContextChangeMask() {
			return IContextProvider.SELECTION;
		}

		@Override
		public String getSearchExpression(Object target) {
			// use a search for report OR template name
			String[] split = report.getTemplate().getName().split(" ");
			StringBuilder builder = new StringBuilder("report");
			for (int i = 0; i < split.length; i++) {
				builder.append(" or ");
				builder.append(split[i]);
			}
			return builder.toString();
		}

	}

	/**
	 * Every callback first checks the part against this editor, because a page-wide listener
	 * receives events for all parts on the page.
	 */
	private IPartListener partListener = new IPartListener() {

		@Override
		public void partActivated(IWorkbenchPart part) {

		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {

		}

		@Override
		public void partClosed(IWorkbenchPart part) {
			if (part == ReportEditor.this) {
				ServiceLocator.getUIServiceProvider().getStatusLine()
						.setMessage(null);
				// Remove the report editor (after it's closed) from the
				// ProjectModel
				ServiceLocator.getModelServiceProvider().getProjectModel()
						.removeReportEditor(ReportEditor.this);
				// And from the editor history
				((Workbench) PlatformUI.getWorkbench()).getEditorHistory()
						.remove(getEditorInput());
				// Notify Project State has been changed
				firePropertyChange(263);
			}

		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
			if (part == ReportEditor.this) {
				ServiceLocator.getUIServiceProvider().getStatusLine()
						.setMessage(null);
			}
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
			// PROP_DIRTY is fired once the part is open so the workbench picks up the dirty state
			// that init chose before the editor was visible.
			if (part == ReportEditor.this) {
				// Add the report editor (after it's opened) to the ProjectModel
				ServiceLocator.getModelServiceProvider().getProjectModel()
						.addReportEditor(ReportEditor.this);
				// Notify dirty state has been changed
				firePropertyChange(PROP_DIRTY);
				// Notify Project State has been changed
				firePropertyChange(263);
			}
		}

	};

	@Override
	protected void addPages() {
		// The tabs are added in a fixed order (settings at 0, chart at 1, preview after them), and
		// that order is what CHART_PAGE_INDEX and previewPageIndex assume.
		CTabFolder container = (CTabFolder) getContainer();
		container.setTabPosition(SWT.TOP);
		try {

			ReportSettingsPage reportSettingsPage = new ReportSettingsPage(this);
			// this is an IFormPage
			addPage(reportSettingsPage);
			container.getItem(0).setImage(
					Activator.getDefault().getImage("PAGE_SETTINGS_ICON"));

			if (report.getTemplate() != null
					&& report.getTemplate().isInteractive()) {
				// this is an IFormPage
				addPage(CHART_PAGE_INDEX, new ChartPage(this));
				container.getItem(CHART_PAGE_INDEX).setImage(
						Activator.getDefault().getImage("PAGE_CHART_ICON"));
			}


			previewPageIndex = addPage(new ReportPreviewPage(this));
			container.getItem(previewPageIndex).setImage(
					Activator.getDefault().getImage("PAGE_PREVIEW_ICON"));
			// An interactive template builds its chart immediately, without prompting, and
			// activates the chart tab. Otherwise the report is generated only when no report
			// object exists yet, and an existing object is just shown in the preview.
			boolean generateChart = true;
			if (report.getTemplate() != null
					&& report.getTemplate().isInteractive()) {
				generateChart = generateChart(false, true, true);

			} else {
				generateChart = generateReport(
						report.getReportObject() == null ? true : false, true,
						true);
			}
			// When the first generation fails, the settings page is marked dirty.
			if (!generateChart) {
				reportSettingsPage.setDirty(true);
			}
		} catch (PartInitException e) {
			// A PartInitException is logged, and the editor keeps whatever tabs were added before
			// it. A RuntimeException is logged and rethrown so the editor fails to open.
			log.error(Messages.ReportEditor_4, e);
		} catch (RuntimeException e) {
			log.error(Messages.ReportEditor_4, e);
			throw e;
		}

	}

	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		headerForm.getForm().setText(report.getName());
		getToolkit().decorateFormHeading(headerForm.getForm().getForm());

	}

	/**
	 * Reports built from non-interactive templates need no chart part, and every path returns
	 * true. For an interactive template, the chart tab is opened or rebuilt when it is missing or
	 * has pending changes, then the previously active tab is restored, since opening the chart
	 * switches to it.
	 */
	public boolean createReportPart() {
		if (report.getTemplate().isInteractive()) {
			if (null == chartPage || this.chartState > 0) {
				// Chart state changed but chart page not visible,or does not
				// exist, need to open the page
				int oldPageIndex = getCurrentPage();
				openChartPage(true, true, false);
				if (oldPageIndex != CHART_PAGE_INDEX) {
					setActivePage(oldPageIndex);
				}
			}
			// The assertion throws if opening the chart page did not leave a chartPage behind.
			Assert.isNotNull(chartPage, "Chart page does not exist");
			chartPage.createReportPart();
		}
		return true;
	}

	/**
	 * Does nothing when no chart tab has been built yet.
	 */
	public void createChartSettingsFile(File directory) {
		if (chartPage != null) {
			chartPage.createChartSettingsFile(directory);
		}
	}

	/**
	 * Undoes both registrations, the part listener from setSite and the report listener from
	 * openNewEditor or doSave, before the superclass disposes the pages.
	 */
	@Override
	public void dispose() {
		// remove my listener
		this.getSite().getPage().removePartListener(partListener);
		report.removeListener(this);
		super.dispose();

	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		if (report == null) {
			return;
		}
		try {
			// A report with no file yet is saved into the project directory through saveAs, and
			// only then does the editor subscribe to it.
			if (report.getReportFile() == null) {
				report.saveAs(ServiceLocator.getModelServiceProvider()
						.getProjectModel().getDirectory());
				// add myself as a listener
				report.addListener(this);
			} else {
				// A preview that is out of date is dropped by resetting the report, so the stale
				// generated object is not saved.
				if (previewDirty && report.getReportObject() != null) {
					report.reset();
				}
				report.save();
			}
			// Chart customizations are written next to the template as userChart.xml, but only
			// when a chart tab exists.
			if (chartPage != null) {
				File userChartSettings = new File(report.getTemplate()
						.getDirectory(), "userChart.xml");
				createChartSettingsFile(userChartSettings);
			}
			// dirty is cleared only on success. A SaveException returns early, so the editor stays
			// dirty and no status message is shown.
			this.dirty = false;
			this.firePropertyChange(PROP_DIRTY);
		} catch (SaveException e) {
			MessageUtils.showError(this.getSite().getShell(),
					"Error saving report", e);
			return;
		}
		ServiceLocator
				.getUIServiceProvider()
				.getStatusLine()
				.setMessage(
						NLS.bind(Messages.ReportEditor_11, report.getName()));
	}

	@Override
	public void doSaveAs() {
		// nothing to do

	}

	/**
	 * chartState picks one of three paths. At 0 with a chart page, it only switches to the tab. At
	 * 1, it refreshes the chart. At 2 or above, it rebuilds the chart from a temporary snapshot of
	 * the user's settings. At 0 with no chart page, it builds a new chart with no settings file.
	 * For example, a filter edit raises the state to 1, so this call becomes showChart(null,
	 * true).
	 */
	public boolean generateChart(boolean prompt, boolean setActive,
			boolean validate) {
		ChartReturnValue returnVal = ChartReturnValue.CHART_OK;
		boolean changePageOnly = false;
		boolean refreshOnly = false;
		File chartSettingsFile = null;
		if (validate && !validateSettings(prompt)) {
			return false;
		}
		if (chartState == 0 && chartPage != null) {
			changePageOnly = true;
		} else if (chartState == ReportEditor.CHART_PAGE_INDEX) {
			refreshOnly = true;
		} else if (chartState > CHART_PAGE_INDEX) {
			// supplied only if user made customizations
			if (chartPage != null) {
				try {
					// If the temporary file cannot be created, chartSettingsFile stays null and
					// the chart is rebuilt with default settings.
					chartSettingsFile = File.createTempFile("userChart", ".xml");
					createChartSettingsFile(chartSettingsFile);
				} catch (IOException e) {
					log.error("Failed to load chart Settings."//$NON-NLS-1$
							+ "Failed to create temp file."//$NON-NLS-1$
							+ "Use system default :", e);//$NON-NLS-1$
				}
			}
		}
		// chartState is reset before the tab is activated, so the nested call through pageChange
		// finds state 0 and does not repeat the refresh or rebuild chosen here.
		chartState = 0;
		if (setActive) {
			// will call this function again just with different parameters,so
			// need to call at the end
			IFormPage activePage = this.setActivePage("PAGE_ID_CHART_VIEW");
			if (null == activePage || !(activePage instanceof ChartPage)) {
				throw new RuntimeException(
						"Cannot open page PAGE_ID_CHART_VIEW");
			}
		}
		// The page is looked up by id rather than taken from chartPage, because chartPage is still
		// null on the first generation.
		chartPage = (ChartPage) findPage("PAGE_ID_CHART_VIEW");
		if (!changePageOnly) {
			// need to generate chart
			returnVal = chartPage.showChart(chartSettingsFile, refreshOnly);
			// On failure, the settings file is removed, the page reference is dropped and the
			// state is set to 2, so the next attempt rebuilds fully, and the settings form is
			// shown again. Only CHART_FAILED shows an error dialog; CHART_NO_DATA_FAILED fails
			// without one.
			if (returnVal == ChartReturnValue.CHART_FAILED
					|| returnVal == ChartReturnValue.CHART_NO_DATA_FAILED) {
				// cleanup after failure
				chartPage.deleteChartSettingsFile();
				chartPage = null;
				chartState = CHART_PAGE_INDEX + 1;
				this.setActivePage("PAGE_ID_REPORT_FORM");
				if (returnVal == ChartReturnValue.CHART_FAILED) {
					MessageUtils
							.showError("Error occurred while showing chart view, please try again.\nIf the problem persists, please contact Contoso support.");
				}
			}
		}
		// The temporary snapshot is deleted whether or not generation succeeded.
		if (chartSettingsFile != null) {
			chartSettingsFile.delete();
		}
		// Returns true only for CHART_OK. A plain tab switch keeps the initial CHART_OK and so
		// also returns true.
		if (returnVal == ChartReturnValue.CHART_OK) {
			return true;
		}
		return false;
	}

	public boolean generateReport(boolean generate, boolean setActive,
			boolean validate) {
		// With generate false, validation and generation are skipped and the existing result is
		// only shown. With generate true, validation always prompts, whatever prompt value the
		// caller used.
		if (generate) {
			if (validate && !validateSettings(true)) {
				return false;
			}
			if (!createReportPart()) {
				return false;
			}
			ReportList reportList = new ReportList(report);
			GenerateSubReportAction generateSubReportAction = new GenerateSubReportAction(
					reportList);
			try {
				// run(true, true, ...) runs the generation action off the UI thread in a
				// cancelable progress dialog and blocks until it finishes.
				new ProgressMonitorDialog(getSite().getShell()).run(true, true,
						generateSubReportAction);
				// get return value to see if we need to "fail" the whole report
				Integer returnValue = generateSubReportAction.getReturnValue();
				// The action's numeric result is mapped to a ValidationSeverity. It then drives
				// the tab icon and the header icon and is stored on the report. An unknown id
				// changes nothing.
				if (returnValue != null) {
					// now set the severity text
					ValidationSeverity returnSeverity = ValidationSeverity
							.getById(returnValue);
					if (returnSeverity != null) {
						this.setTitleImage(Activator.getDefault().getImage(
								returnSeverity.getEditorIconId()));
						this.getHeaderForm().getForm().setImage(
								JFaceResources.getImage(returnSeverity
										.getJfaceIconId()));
						// save the return value to report static test results
						report.setStaticReturnValue(returnValue);
					}
				}
			} catch (InvocationTargetException e1) {
				MessageUtils.showError(getSite().getShell(),
						"Error generating report", e1.getCause());
				// Failure and cancellation both reset the report and return before the preview
				// flags are touched, so the next preview visit tries again.
				report.reset();
				return false;
			} catch (InterruptedException e1) {
				// cancelled
				log.info("generating report canceled", e1);
				MessageDialog.openInformation(this.getSite().getShell(),
						Messages.dialogs_title_canceled, e1.getMessage());

				report.reset();
				return false;
			}
		}
		// These flags are updated even when nothing was generated, because showing an existing
		// report object counts as previewed.
		previewDirty = false;
		isPreviewed = true;
		if (setActive) {
			this.setActivePage("PAGE_ID_REPORT_PREVIEW", report);
		}
		// The preview page is looked up by id every time and then asked to show the current
		// report.
		ReportPreviewPage previewPage = (ReportPreviewPage) this
				.findPage("PAGE_ID_REPORT_PREVIEW");
		previewPage.showReport();
		return true;
	}

	/**
	 * Return the report name
	 */
	public String getEditorName() {
		return report.getName();
	}

	@Override
	public IContext getHelpContext() {
		return report.getTemplate().getHelpContext();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		// super.init runs first. Any input that is not a Report then makes opening fail with a
		// PartInitException.
		if (!(input instanceof Report)) {
			String message = NLS.bind(Messages.ReportEditor_InvalidInputType,
					input.getClass());
			log.error(message);
			throw new PartInitException(message);
		}
		this.report = (Report) input;
		this.setPartName(report.getName());
		// A report that has never been written to disk starts dirty, so the user is offered a
		// save.
		if (report.getReportFile() == null) {
			// not yet persisted to disk
			this.dirty = true;
		} else {
			this.dirty = false;
		}

	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Returning false means the workbench does not ask to save when this editor is closed, even
	 * while it is dirty.
	 */
	@Override
	public boolean isSaveOnCloseNeeded() {
		return false;
	}

	@Override
	protected void pageChange(int newPageIndex) {
		int oldPageIndex = getCurrentPage();
		// Extra handling applies only when leaving the settings tab (index 0). Moves between other
		// tabs go straight to the superclass.
		if (oldPageIndex == 0 && pages.size() > oldPageIndex) {
			// old page is a form page
			if (pages.get(oldPageIndex) instanceof IFormPage) {
				if (newPageIndex != 0) {
					IFormPage oldFormPage = (IFormPage) pages.get(oldPageIndex);

					// The settings page can veto leaving it, in which case the settings tab is
					// reselected and the change is abandoned.
					if (!oldFormPage.canLeaveThePage()) {
						setActivePage(oldPageIndex);
						return;
					} else if (newPageIndex == CHART_PAGE_INDEX
							&& pages.get(newPageIndex) instanceof ChartPage) {
						// On the first visit, the chart tab is shown first and then built with
						// validation, and the early return skips the preview check. On later
						// visits, pending chart changes are applied without validation before the
						// normal tab switch.
						if (chartPage == null) {
							// create chart and open the page
							super.pageChange(newPageIndex);
							openChartPage(true, false, true);
							return;
						} else if (chartState > 0) {
							openChartPage(true, false, false);
						}
					}
				}
			}
		}
		super.pageChange(newPageIndex);
		// Entering the preview tab triggers openReportPage without activating anything, which may
		// import measurements and regenerate the report.
		if (newPageIndex == previewPageIndex) {
			// new page is report preview page
			openReportPage(false, false);
		}

	}

	/**
	 * Measurements the report still needs are imported in the background first, and the chart is
	 * generated once the import reports back. If none are missing, the chart is generated
	 * directly.
	 */
	public void openChartPage(boolean prompt, boolean setActive, boolean validate) {
		List<MeasurementElement> measurementsToImport = report.findMeasurementsToImport(null);
		if (!measurementsToImport.isEmpty()) {
			ImportMeasurementListRunner importMeasurementListRunner = new ImportMeasurementListRunner();
			importMeasurementListRunner.addObserver(new Observer() {

				@Override
				public void update(Observable o, final Object arg) {
					log.debug("import completed");
					// A Boolean notification is ignored; only an IStatus ends the wait. An ERROR
					// status stops here after logging, and the chart is not generated.
					if (arg instanceof Boolean) {
						// nothing to do
					} else if (arg instanceof IStatus) {
						final IStatus result = (IStatus) arg;
						log.info("Import status :{}", result);
						// Stop only if severity == ERROR, otherwise log
						// warning and continue
						if (result.getSeverity() == IStatus.ERROR) {
							log.error("Import missing statistics failed");
						} else {
							// continue on the UI thread
							Display.getDefault().asyncExec(new Runnable() {

								@Override
								public void run() {
									if (result.getSeverity() == IStatus.WARNING) {
										log.error("Import missing statistics failed", result);
									}
									generateChart(prompt, setActive, validate);
								}
							});
						}
					} else {
						log.error("Unknown return type {} - {} ", arg.getClass(), arg.toString());
					}
				}
			});
			importMeasurementListRunner.start(measurementsToImport, report.getName(), true);
		} else {
			generateChart(prompt, setActive, validate);
		}
	}

	public void openReportPage(boolean setActive, boolean validate) {
		List<MeasurementElement> measurementsToImport = new ArrayList<MeasurementElement>();
		// This "Total" generator is used twice: to skip the total agenda in the loop, and to
		// restore the agenda names at the end.
		Generator total = new Generator("Total");

		// Find the measurements that are in use and need to be imported
		measurementsToImport = report
				.findMeasurementsToImport(null);
		// The log-import branch runs only when a severity change is pending and the first missing
		// measurement is an "import_dat_file" element. MIN_SEVERITY defaults to 2 when the
		// parameter is not set.
		if (isLogSeverityChange && measurementsToImport.size() > 0
				&& "import_dat_file".equals(measurementsToImport
						.get(0).getAgendaName())) {

			// this would indicate that there is first need to import
			// logfile from database
			Integer minSeverityParam = report.getTemplate().getParameterList()
					.getParamValue(
							Constants.ReportParameterName.MIN_SEVERITY.name(),
							2);

			// check severity level of missing logs for the main and
			// additional sessions
			List<SessionData> allSessions = new ArrayList<SessionData>(2);
			allSessions.add(report.getSession().getSessionData());
			if (report.getSession().hasAdditionalSessions()) {
				allSessions.addAll((report.getSession()
						.getAdditionalSessions()));
			}
			// The main session and every additional session are checked. A session whose severity
			// query throws an SQLException is skipped, and the others are still checked.
			for (SessionData sessionData : allSessions) {
				Integer severityImported = null;
				try {
					severityImported = ServiceLocator
							.getDatabaseServiceProvider().getDatabase()
							.getMinLogSeverity(
									sessionData.getSessionId());
				} catch (SQLException e) {
					log.error("Fail to get log severity from database.Log import abort", e);
					continue;
				}
				// compare requested log severity to severity imported
				if (severityImported > minSeverityParam) {
					StringBuilder minAndSessionId = new StringBuilder();
					minAndSessionId.append(minSeverityParam).append(';')
							.append(sessionData.getSessionId());

					MeasurementElement importLogFile = new MeasurementElement(
							"import_dat_file",
							minAndSessionId.toString(), severityImported,
							sessionData);
					measurementsToImport.add(importLogFile);
				}
			}
		} else {
			// Report agenda selection uses the session
			if (report.getSession() != null
					&& !report.getSession().isDefaultAgenda()) {
				// iterator over all selected agendas
				List<Generator> agendas = report.getSession().getAgendas();
				String sessionPath = report.getSession().getSessionData()
						.getPath();
				for (Generator agenda : agendas) {
					if (agenda.equals(total)) {
						continue;
					}
					List<MeasurementElement> measurementsList = report
							.getTemplate().getCustomMeasurements()
							.getMeasurementsList();
					if (measurementsList != null) {
						for (MeasurementElement measurementElement : measurementsList) {
							measurementElement.setAgendaName(agenda.toString());
						}
					}
					List<MeasurementMatch> matchList = report
							.getTemplate().getCustomMeasurements()
							.getMatchList();
					if (matchList != null) {
						for (MeasurementMatch measurementMatch : matchList) {
							measurementMatch.setAgendaName(agenda
									.toString());
						}
					}
					// collect the report measurements that still need importing
					measurementsList = report.getAllMeasurementElements();
					if (measurementsList == null) {
						return;
					}
					List<Integer> measurIdList = new ArrayList<Integer>(
							measurementsList.size());

					for (MeasurementElement measurementElement : measurementsList) {
						long measurId = measurementElement.getId();
						if (measurementElement.getMeasurementId() == -1
								&& !measurIdList.contains(measurId)) {
							MeasurementElement toImport = new MeasurementElement(
									measurementElement);
							// An element with no session path of its own takes the main session's
							// path.
							if (StringUtils.isEmpty(measurementElement
									.getSessionPath())) {
								toImport.setSessionPath(sessionPath);
							} else {
								toImport.setSessionPath(measurementElement
										.getSessionPath());
							}
							measurementsToImport.add(toImport);
						}
					}
				}
			}
		}
		// This follows the same background import pattern as openChartPage, except that both ERROR
		// and WARNING show an error dialog and stop the preview.
		if (!measurementsToImport.isEmpty()) {
			ImportMeasurementListRunner importMeasurementListRunner = new ImportMeasurementListRunner();
			importMeasurementListRunner.addObserver(new Observer() {

				@Override
				public void update(Observable o, final Object arg) {
					log.debug("import completed");
					if (arg instanceof Boolean) {
						// nothing to do
					} else if (arg instanceof IStatus) {
						final IStatus result = (IStatus) arg;
						log.info("Import status :{}", result);
						// Show error and stop if severity is ERROR or
						// WARNING, otherwise continue
						if (result.getSeverity() == IStatus.ERROR) {
							MessageUtils
									.showError("Import missing statistics failed");
						} else {
							// continue on the UI thread
							Display.getDefault().asyncExec(new Runnable() {

								@Override
								public void run() {
									if (result.getSeverity() == IStatus.WARNING) {
										MessageUtils
												.showError(
														"Import missing statistics failed",
														result);
										return;
									}
									previewReport(setActive, validate);
								}
							});
						}
					} else {
						log.error("Unknown return type {} - {} ", arg.getClass(), arg.toString());
					}
				}
			});
			importMeasurementListRunner.start(measurementsToImport, report.getName(), true);
		} else {
			previewReport(setActive, validate);
		}

		// The agenda names are restored to Total right after the import is started, not when it
		// completes, since the import runs in the background.
		if (report.getSession() != null
				&& !report.getSession().isDefaultAgenda()) {
			List<MeasurementElement> measurementsList = report.getTemplate()
					.getCustomMeasurements().getMeasurementsList();
			if (measurementsList != null) {
				for (MeasurementElement measurementElement : measurementsList) {
					measurementElement.setAgendaName(total.toString());
				}
			}
			List<MeasurementMatch> matchList = report.getTemplate()
					.getCustomMeasurements().getMatchList();
			if (matchList != null) {
				for (MeasurementMatch measurementMatch : matchList) {
					measurementMatch.setAgendaName(total.toString());
				}
			}
		}
	}

	/**
	 * There are three cases. A dirty preview forces a full regeneration. A first preview generates
	 * only when no report object exists yet. An already-previewed report is re-shown only when
	 * activation is requested, and otherwise nothing happens.
	 */
	private void previewReport(boolean setActive, boolean validate) {

		if (previewDirty) {
			// need to generate whole report
			generateReport(true, setActive, validate);

		} else if (!isPreviewed) {
			// false indicates not to load graphs.true indicates will need to
			// load the graphs.
			generateReport(
					report.getReportObject() == null ? true : false,
					setActive, validate);
		} else if (setActive) {
			generateReport(false, true, validate);
		}
	}

	/**
	 * Delegates the print to the ReportPreviewPage if there is a Report
	 */
	public void print() {
		// previewPageIndex stays 0 until addPages assigns it, so printing before the tabs exist
		// does nothing.
		if (previewPageIndex != 0) {
			ReportPreviewPage previewPage = (ReportPreviewPage) this
					.findPage("PAGE_ID_REPORT_PREVIEW");
			previewPage.print();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		// Removing a session drops the chart page so the next chart is built from scratch. Any
		// session change also routes the next preview through the log-severity check.
		if (propertyName.equals("ReportSessionChange")) {
			// need to regenerate chart on removal or change of session
			if ((event.getOldValue() != null)
					&& (event.getNewValue() == null)) {
				// user removes session
				// need to null the chartPage
				chartPage = null;
			}
			isLogSeverityChange = true;
		} else if (propertyName.equals("TemplateChanged")) {
			// nothing to do
			return;
		} else if (propertyName.equals("ReportChartChange")) {
			// The event value may arrive as a Boolean or as a String. The string "true"
			// (case-insensitive) requests a validation refresh, and any other string means false.
			Object newValue = event.getNewValue();
			Boolean refreshValidation;
			if (newValue instanceof Boolean) {
				refreshValidation = (Boolean) newValue;
			} else {
				refreshValidation = Boolean.parseBoolean((String) newValue);
			}
			if (refreshValidation) {
				if (chartPage != null) {
					chartPage.refreshValidation();
				}
			}
		}
		// make sure form page and report form always in synch
		if (report.getReportObject() != null) {
			this.previewDirty = true;
		}
		/**
		 * set dirty to true as we are dirty, it doesn't matter if we are in the
		 * report form or in the chart form
		 * 
		 */
		this.dirty = true;

		// chartState is only raised here, never lowered. Filter and parameter changes raise it to
		// at least 1. The chart, report and directory events leave it alone. Every other event
		// raises it to 2. For example, a filter change followed by a rename ends at 2, and a later
		// filter change still leaves 2.
		if (chartPage != null) {
			if (propertyName.equals("ReportFilterEnabled")
					|| propertyName.equals("ReportFilterChange")
					|| propertyName.equals("SessionFilterEnabled")
					|| propertyName.equals("ParameterChange")
					|| propertyName.equals("SessionFilterChange")) {
				// filter or parameter change, chart only needs a refresh
				if (chartState < 1) {
					chartState = 1;
				}
			} else if (propertyName.equals("ReportChartChange")
					|| propertyName.equals("ReportChangeEvent")
					|| propertyName.equals("gallery.element.directory_changed")) {
				// do nothing
			} else {
				if (chartState < CHART_PAGE_INDEX + 1) {
					chartState = CHART_PAGE_INDEX + 1;
				}
			}
		} else {
			// chart not opened yet
			if (propertyName.equals("ParameterChange")) {
				if (event.getSource() instanceof Parameter) {
					Parameter parameter = (Parameter) event.getSource();
					if (parameter.getName().equals(
							Constants.ReportParameterName.MIN_SEVERITY.name())) {
						isLogSeverityChange = true;
					}
				}
			}
		}
		this.firePropertyChange(PROP_DIRTY);
	}

	@Override
	public void setPartName(String partName) {
		// The header form does not exist yet when init calls this method, hence the null check.
		// Every call, including the one from init, also marks the project model dirty.
		super.setPartName(partName);
		if (this.getHeaderForm() != null) {
			this.getHeaderForm().getForm().setText(partName);
		}
		ServiceLocator.getModelServiceProvider().getProjectModel()
				.setDirty(true);
	}

	public void setPreviewDirty(boolean previewDirty) {
		this.previewDirty = previewDirty;
	}

	@Override
	protected void setTitleImage(Image titleImage) {
		// The project model is told that this editor's image changed, with the editor as the new
		// value, so its listeners can refresh.
		super.setTitleImage(titleImage);

		PropertyChangeEvent event = new PropertyChangeEvent(this,
				"ProjectChange", null, this);
		ServiceLocator.getModelServiceProvider().getProjectModel()
				.notifyChanged(event);
	}

	@Override
	protected void setSite(IWorkbenchPartSite site) {
		// The part listener is added as soon as the site is known, so partOpened for this editor
		// is not missed. dispose removes it.
		super.setSite(site);
		// register the part listener that keeps the project model in sync
		// with this editor
		this.getSite().getPage().addPartListener(partListener);

	}

	/**
	 * The checks run in order: session, then template. Interactive templates then need at least
	 * one custom measurement, plus any required parameters; other templates need at least one
	 * agenda. The template must finally resolve against the session. prompt controls only the info
	 * messages; the parameter dialogs open regardless.
	 */
	public boolean validateSettings(boolean prompt) {
		if (report.getSession() == null) {
			if (prompt) {
				MessageUtils
						.showInfo("Session must be specified to generate the report");
			}
			return false;
		}
		if (report.getTemplate() == null) {
			if (prompt) {
				MessageUtils
						.showInfo("A Template must be selected to generate the report");
			}
			return false;
		}
		if (report.getTemplate().isInteractive()) {
			if (report.getTemplate().getCustomMeasurements().isEmpty()) {
				if (prompt) {
					MessageUtils
							.showInfo(Messages.ReportFormPage_NoMeasurementSelected);
				}
				return false;
			}

			// check that all required parameters have a value
			if (report.getTemplate().getParameterList().isPromptUser()) {

				for (Parameter parameter : report.getTemplate()
						.getParameterList().getParameters()) {
					if (parameter.isRequierd()) {
						// The dialog edits a copy, so cancelling leaves the real parameter
						// unchanged and fails validation.
						Parameter editParameter = new Parameter(parameter);
						RequierdParameterDialog dialog = new RequierdParameterDialog(
								getSite().getShell(), editParameter, null);
						int result = dialog.open();
						if (result == SWT.OK) {
							// now set the real value in the parameter
							parameter.setValue(editParameter.getValue());
							report.getTemplate().getParameterList()
									.promptUserResolved();
							// When the toggle is set, the matching global parameter, found through
							// indexOf, takes the new value. The whole global list is then stored
							// as a string under REPORT_PARAMETERS in the preference store. If
							// serialization fails, validation fails.
							if (dialog.getToggleState()) {
								// user wants to change globals,
								List<Parameter> configuredParameters = ServiceLocator
										.getModelServiceProvider()
										.getConfiguredParameters();
								int index = configuredParameters
										.indexOf(parameter);
								if (index >= 0) {
									configuredParameters.get(index).setValue(
											parameter.getValue());
								}
								String parametersListAsString;
								try {
									parametersListAsString = TemplateParameters
											.getInstance()
											.parametersListAsString(
													configuredParameters);
								} catch (LoadException e) {
									MessageUtils.showError(
											"Error saving globals parameters",
													e);
									return false;
								}
								Activator.getDefault().getPreferenceStore()
										.setValue("REPORT_PARAMETERS",
												parametersListAsString);
							}
						} else {
							return false;
						}
					}
				}
			}
		} else {
			if (report.getSession().getAgendas().size() == 0) {
				if (prompt) {
					MessageUtils
							.showInfo(Messages.ReportAdapter_AgendaMustBeSelected);
				}
				return false;
			}
		}
		return TemplateUtils.resolveTemplateToSession(report.getTemplate(),
				report.getSession(), prompt);

	}

	/**
	 * The editor is a leaf in the project tree: it has no children and its parent is the project
	 * model.
	 */
	@Override
	public ArrayList<IProjectReference> getChildren() {
		return null;
	}

	@Override
	public String toString() {
		return this.getPartName();
	}

	@Override
	public IProjectReference getParent() {
		return ServiceLocator.getModelServiceProvider().getProjectModel();
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public Image getImage() {
		return super.getTitleImage();
	}

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Each request returns a new ReportContextProvider. Every other adapter type is left to
		// the superclass.
		if (adapter.equals(IContextProvider.class)) {
			return new ReportContextProvider();
		}
		return super.getAdapter(adapter);
	}
}
