/*
 * Builds a combined report from the project's report editors that are marked for generation. It
 * validates each editor and creates its report part, then generates the list in a forked,
 * cancelable progress dialog through GenerateSubReportAction. Unless it was built for publishing,
 * it then previews the result and deletes the temporary chart images of interactive reports.
 * run(IAction) wraps the monitor-based run and shows any failure as an info message.
 */
package com.zentera.webload.reporter.ui.actions.project;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.interfaces.IProjectReference;
import com.zentera.webload.reporter.model.report.ProjectReport;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.model.report.ReportList;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.report.GenerateSubReportAction;
import com.zentera.webload.reporter.ui.dialogs.PreviewDialog;
import com.zentera.webload.reporter.ui.editors.ReportEditor;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.slf4j.LoggerFactory;

public class GenerateProjectAction extends Action implements IWorkbenchWindowActionDelegate, IRunnableWithProgress {

	/**
	 * Set during each run; it is kept after a publishing run so getReportList can return it, and
	 * cleared after the preview dialog closes.
	 */
	private ReportList reportList;
	/**
	 * False for the no-argument constructor; when true, the run stops right after generation.
	 */
	private boolean isPublish;

	public GenerateProjectAction() {
		super(Messages.GenerateProjectAction_0);
		setId("GenerateReport"); //$NON-NLS-1$
		setToolTipText(Messages.GenerateProjectAction_2);
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/generate_report.png"));
	}

	/**
	 * This constructor leaves the text, id, tooltip and image unset, unlike the no-argument one.
	 */
	public GenerateProjectAction(boolean isPublish) {
		this.isPublish = isPublish;
	}

	@Override
	public void run() {
		// Casting null picks the IAction overload, so this no-argument method does not call
		// itself.
		run((IAction)null);
	}
	
	/**
	 * The <code>GenerateProjectAction</code> implementation of this
	 * <code>IAction</code> method runs the action.
	 */
	public void run(IAction action) {
		
		try {
			run(new NullProgressMonitor());
		} catch (InvocationTargetException e) {
			// Failures, including the empty project case, are shown as info messages built from
			// the cause's message, or the exception's own when it has no cause.
			MessageUtils.showInfo(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		} catch (InterruptedException e) {
				MessageUtils.showInfo(e.getMessage());
		}

	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		LoggerFactory.getLogger(getClass()).debug("Start Generate Project (report) Action");
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		ProjectReport projectModel = ServiceLocator.getModelServiceProvider().getProjectModel();
		if (!projectModel.hasChildren()) {
			// The target is null, so run(IAction) finds no cause and shows this message.
			throw new InvocationTargetException(null, "No charts are available for preview");
		}

		List<Report> checkedList = new ArrayList<Report>(projectModel.getChildren().size());

		for (final IProjectReference editorReference : projectModel.getChildren()) {
			// Children that are not ReportEditor instances, including nulls, are skipped.
			if (editorReference != null && editorReference instanceof ReportEditor) {
				final ReportEditor reportEditor = (ReportEditor) editorReference;
				Report report = (Report) reportEditor.getEditorInput();
				if (!report.isMarkGenerate()) {
					continue;
				}
				
				LoggerFactory.getLogger(getClass()).debug("Get data from reportEditor {}.", reportEditor.getEditorName());
				window.getActivePage().bringToTop(reportEditor);

				if (!reportEditor.validateSettings(true)) {
					// A failed validation ends the whole run without a message; no report is
					// generated, although earlier editors have already built their report parts.
					return;
				}

				// A report named Session Summary goes to the front and the rest keep project
				// order: children A, Session Summary, B give Session Summary, A, B.
				if (report.getName().equals("Session Summary")) {
					checkedList.add(0, report);
				} else {
					checkedList.add(report);
				}

				// createReportPart runs on the calling thread with a busy cursor;
				// Display.getCurrent() is non-null only on the UI thread.
				BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
					public void run() {
						reportEditor.createReportPart();
					}
				});

			}

		}

		String projectName = ServiceLocator.getModelServiceProvider().getProjectModel().getName();
		reportList = new ReportList(checkedList, projectName);

		LoggerFactory.getLogger(getClass()).info("Start generating report : {}.", projectName);

		// The call blocks until generation ends; its InvocationTargetException or
		// InterruptedException passes to the caller.
		new ProgressMonitorDialog(window.getShell()).run(true, true, new GenerateSubReportAction(reportList));

		// On a publishing run, reportList stays set and the chart images are not deleted.
		if (isPublish) {
			return;
		}

		LoggerFactory.getLogger(getClass()).info("Open preview dialog for  : {}.", reportList.getName());

		PreviewDialog previewDialog = new PreviewDialog(window.getShell(), reportList.getJasperPrint());
		previewDialog.open();

		reportList = null;

		// delete the temp chart images of interactive reports
		for (Report report : checkedList) {
			// Only the chart files of interactive reports are deleted, and the result of delete is
			// ignored.
			if (report.isInteractive()) {
				File chartImageFile = report.getCustomReportPart().getChartImageFile();
				if (chartImageFile!=null) {
					LoggerFactory.getLogger(getClass()).debug("Deleting Temp Chart Image File :" + chartImageFile.getAbsolutePath());
					chartImageFile.delete();
				}		
			}
		}

		System.gc();
		
		
	}

	/**
	 * Returns null before any run and after a previewed run; after a publishing run it returns the
	 * generated list.
	 */
	public ReportList getReportList() {
		return reportList;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

	}

}
