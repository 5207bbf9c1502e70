package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.interfaces.IEditableWithIReport;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the selected template in iReport.
 */
public class RunWithIReport extends SelectionListenerAction {

	/**
	 * Constructor.
	 */		
	public RunWithIReport() {		 
		
		super(Messages.RunWithIReport_text);
		setToolTipText(Messages.RunWithIReport_0);
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/ireport_icon_mini.png")); //$NON-NLS-1$
	}

	/**
	 * Implementation of the run command. 
	 * Checks the iReport path from the preferences and the selected element,
	 * then launches iReport with the template file.
	 */
	public void run(){
		Logger logger = LoggerFactory.getLogger(getClass());
		logger.info("Running RunWithIReport action"); //$NON-NLS-1$
	
		// A modal child shell of the workbench window parents all info messages and carries the
		// help context.
		Shell shell = new Shell((PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Attach the iReport help context to the shell
		PlatformUI.getWorkbench().getHelpSystem().
		setHelp(shell, "com.zentera.webload.Reporter.Using_JasperSoft_iReport");

		// Retrieve iReport execution path (user entered) from preference store.
		final String iReportPath  = Activator.getDefault().getPreferenceStore().getString("IREPORT_TOOL_PATH");
				
		if(StringUtils.isEmpty(iReportPath)){
			MessageUtils.showInfo(shell, Messages.RunWithIReport_3, Messages.RunWithIReport_4);
								
			return; 
		}
								
		// The preference must name an existing file, not a folder, since it is run as the
		// executable.
		if (!new File(iReportPath).exists() || new File(iReportPath).isDirectory()){
			MessageUtils.showInfo(shell, Messages.RunWithIReport_5, Messages.RunWithIReport_6);			 
 			
			return;
		}
		
		// The tool is started with its own folder as working directory; getFullPath keeps the
		// trailing separator.
		String iReportFolder = FilenameUtils.getFullPath(iReportPath); 
			
		// get current template element from tree selection
		Object selectedElement =  getStructuredSelection().getFirstElement();
		
		if (selectedElement==null){
			MessageUtils.showInfo(shell, Messages.RunWithIReport_7);
			return;
		}
		
		String executionPath = iReportPath;
		
		// check is selected element is an editable iReport file.
		if (!(selectedElement instanceof IEditableWithIReport)){
			MessageUtils.showInfo(shell, Messages.RunWithIReport_8);			 
			return;
		}

		IEditableWithIReport template = (IEditableWithIReport)selectedElement;
		if(!template.isEditableWithIReport()) {
			MessageUtils.showInfo(shell, Messages.RunWithIReport_9);			 
 
			return;
		}
		
		// The template path is quoted so a path with spaces reaches the tool as one argument.
		executionPath =  iReportPath + " \"" + template.getTemplateFilePath() + "\"";
		
		Runtime runtime = Runtime.getRuntime();
		try{
			runtime.exec(new String[] { iReportPath, template.getTemplateFilePath() }, null, new File(iReportFolder));
		}
		catch(Exception ex){
			  // Launch failures are only logged; the user sees no message.
			  logger.error("Exception occured while trying to execute: "+
					  executionPath + " in " +iReportFolder+ " directory"); 
		}
	}
	

	/**
	 * Handle update based on selection.
	 *
	 * @param selection current selection
	 * @return Action state
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {

		if (selection.getFirstElement() instanceof IEditableWithIReport){
			IEditableWithIReport selectedElemet = (IEditableWithIReport) selection.getFirstElement();
			return selectedElemet.isEditableWithIReport();
		}
		return false;
	}

}
