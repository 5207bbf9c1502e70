/*
 * Runs the two-step publish command. First it generates the project report in a progress dialog.
 * Then it asks for a target file with a save dialog and exports the result in a second, forked
 * progress run. The save dialog starts in the `OUTPUT_PATH` directory, with the filter set from
 * the `OUTPUT_FORMAT` preference, and a new directory chosen by the user is written back to that
 * preference. The chosen filter index is mapped straight to an `OutputFormat` ordinal.
 */
package com.zentera.webload.reporter.ui.actions.project;

import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.enums.OutputFormat;
import com.zentera.webload.reporter.model.report.ReportList;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.slf4j.LoggerFactory;

/**
 * Generate reports according to project filter and publish to a file (user select)
 *
 */
public class PublishProjectAction extends Action implements IWorkbenchWindowActionDelegate {

	/**
	 * Constructor
	 */
	public PublishProjectAction () {
	    super("&Publish Report");
	    setId("actions.PublishProjectAction");
	    setImageDescriptor(Activator.getImageDescriptor("icons/actions/publish_report.gif"));
		}

	/**
	 * Generate reports and publish them 
	 */
	@Override
	public void run() {
		// The menu path and the workbench delegate path share one body; the `IAction` argument is
		// not used.
		run(null);
	}
	
	
	@Override
	public void run(IAction action) {
		LoggerFactory.getLogger(this.getClass()).debug("Start Publish Project Action");
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		//generate report (no ui)
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(shell);
		GenerateProjectAction generateReportAction = new GenerateProjectAction(true);
		try {
			// `fork` is false, so generation runs on the UI thread; cancelling and any failure end
			// the command with an info message.
			progressMonitorDialog.run(false, true, generateReportAction);
		} catch (InvocationTargetException e1) {
			MessageUtils.showInfo(e1.getCause() != null ? e1.getCause().getMessage() : e1.getMessage());
			return;
		} catch (InterruptedException e1) {
			MessageUtils.showInfo(e1.getMessage());
			return;
		}

		// A null list means generation produced nothing to publish, which is only logged; a null
		// print, by contrast, is shown as an error.
		ReportList reportList = generateReportAction.getReportList();
		if (reportList==null) {
			LoggerFactory.getLogger(this.getClass()).info(Messages.ApplicationWorkbenchAdvisor_1);
			return ;
			}
		
		JasperPrint jasperPrint = reportList.getJasperPrint();
	
		if(jasperPrint == null){
			MessageUtils.showError(Messages.ApplicationWorkbenchAdvisor_2);
			return;
		}
		FileDialog dialog = new FileDialog(shell,SWT.SAVE | SWT.SINGLE);
		// The filter index is treated as an `OutputFormat` ordinal both here and when exporting,
		// so the extension and name arrays must be in enum order.
		dialog.setFilterExtensions(OutputFormat.getfileExtensions());
		dialog.setFilterNames(OutputFormat.getfilterNames());
		String publishDirectory = Activator.getDefault().getPreferenceStore().getString("OUTPUT_PATH");
		 
		String publishFormat = Activator.getDefault().getPreferenceStore().getString("OUTPUT_FORMAT");
		// `valueOf` throws `IllegalArgumentException` if the stored preference is not the exact
		// name of a constant.
		int formatIndex = OutputFormat.valueOf(publishFormat).ordinal();
		
		dialog.setFilterPath(publishDirectory);
		dialog.setFilterIndex(formatIndex);
		dialog.setFileName(reportList.getName());
		// Asks the user to confirm before an existing file is replaced.
		dialog.setOverwrite(true);
		String filePath = dialog.open();
		if (filePath == null)
			return; //canceled
		int filterIndex= dialog.getFilterIndex();
		if (filterIndex < 0)
			return; //canceled

		File file = new File(filePath);
		String publishParent = file.getParent();
		// Only a changed parent directory is stored, and it is also shared with the viewer's
		// export actions so both dialogs open in the same place.
		if (!publishDirectory.equals(publishParent))
		{
			Activator.getDefault().getPreferenceStore().setValue("OUTPUT_PATH", publishParent);
			AbstractExportAction.setFilterPath(publishParent);
		}
		
		try {
			// This time `fork` is true, so the export runs off the UI thread while the dialog
			// stays responsive and cancellable.
			progressMonitorDialog.run(true, true, new PublishJasperReportAction(jasperPrint,filePath, OutputFormat.values()[dialog.getFilterIndex()]));
			} catch (InvocationTargetException ex) {
                MessageUtils.showError(shell, "Cannot Publish Report.", ex);
            } catch (InterruptedException ex) {
                MessageUtils.showInfo(shell, 	Messages.dialogs_title_canceled, "Publish Report action was canceled");
            }
        reportList=null;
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
