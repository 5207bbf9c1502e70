package com.zentera.webload.reporter.ui.actions.file;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.editors.ReportEditor;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ActiveEditorAction;
import org.slf4j.LoggerFactory;

/**
 * Implementation of an action placed on the toolbar of Webload Reporter Editor
 * that saves the current report as a new template in the gallery.
 * As an ActiveEditorAction, this action is context dependent - it acts
 * according to the active editor.
 */

public class SaveAsTemplateAction extends ActiveEditorAction implements IWorkbenchWindowActionDelegate {
	
	/**
	 * Re-evaluates enablement when the active editor fires property 263; other editors and
	 * properties are ignored.
	 */
	private final IPropertyListener saveAsTemplateListener = new IPropertyListener() {
		public void propertyChanged(Object source, int propId) {
			if (source == getActiveEditor() && propId == 263) {
				updateState();
			}
		}		
	};

	/**
	 * Create a new <code>SaveAsTemplateAction</code> for the active
	 * workbench window.
	 */
	public SaveAsTemplateAction() {
		this(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	/**
	 * Create a new <code>SaveAsTemplateAction</code> for the given window.
	 * 
	 * @param w
	 *            the window containing this action
	 */
	public SaveAsTemplateAction(IWorkbenchWindow w) {
		super(Messages.SaveAsTemplateAction_1, w);
		setId("SaveAsTemplate");
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/save_as.gif"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/actions/save_as_DIS.gif"));
		w.getWorkbench().getHelpSystem().setHelp(this, "com.zentera.webload.Reporter.Creating_User_defined_Templates");
	}
	

	/*
	 * (Non-Javadoc) Method declared on IAction.
	 */
	public void run() {
		// Delegates to the delegate form with no proxy action; the argument is not used.
		run(null);
	}

	/*
	 * (Non-Javadoc) Method declared on IAction.
	 */
	public void run(IAction proxyAction) {
		if (getWorkbenchWindow() == null) {
			// action has been disposed
			return;
		}
		IEditorPart editor = getActiveEditor();
		// Acts only on report editors; any other active editor makes the action do nothing.
		if (editor == null || !(editor instanceof ReportEditor)) {
			return;
		}
		LoggerFactory.getLogger(getClass()).debug("Save to template action start");
		
		// Modal shell parented to the active window so template dialogs stay above the workbench.
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),  SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		
		ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(Messages.SaveAsTemplateAction_6);
		// Assumes a ReportEditor's input is always a Report.
		Report report = (Report)editor.getEditorInput();
		// Null means the user cancelled or no template was chosen, which clears the status line.
		Template template = TemplateUtils.findTemplateInGallery(shell, report);
		
		if (template != null) {
			try {
				// Save errors are shown but the steps below still run, including the success
				// message.
				template.saveMetadataFile(report.getTemplate());
			} catch (SaveException e) {
				MessageUtils.showError(shell, Messages.ReportFormPage_failed_to_create_template, e);
			} catch (GalleryException e) {
				MessageUtils.showError(shell, "Failed to resolve the new template.", e);
			}

			// Interactive templates also get their chart settings written beside the template
			// metadata.
			if (report.getTemplate().isInteractive()) {
				File userChartSettings = new File(template.getDirectory(), "userChart.xml");
				((ReportEditor) editor).createChartSettingsFile(userChartSettings);
			}
				
			ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(NLS.bind(Messages.SaveAsTemplateAction_7,
							new Object[] { template.getName() }));
			LoggerFactory.getLogger(getClass()).info(NLS.bind(Messages.SaveAsTemplateAction_7, new Object[] { template.getName() }));
		} else {
			ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(null);
		}

	}

	/**
	 * Enables the action only when the active report editor has a template.
	 */
	protected void updateState() {
		IEditorPart editor = getActiveEditor();
		if (editor == null || !(editor instanceof ReportEditor)) {
			setEnabled(false);
		} 
		else {
			// A report without a template cannot be saved as one, so the action is disabled.
			if(((Report)editor.getEditorInput()).getTemplate() != null) {
				setEnabled(true);
			}
			else{
				setEnabled(false);
			}
		}
	}
	
	/**
	 * Registers the property listener on the activated editor.
	 *
	 * @param editor
	 */
	@Override
	protected void editorActivated(IEditorPart editor) {
		super.editorActivated(editor);
		if (editor != null) {
			// Listener is attached per activated editor and removed on deactivation, so only one
			// editor notifies it at a time.
			editor.addPropertyListener(saveAsTemplateListener);
		}
	}

	@Override
	protected void editorDeactivated(IEditorPart editor) {	
		super.editorDeactivated(editor);
		if (editor != null) {
			editor.removePropertyListener(saveAsTemplateListener);
		}
	}
	
	@Override
	public void dispose() {
		// Detaches the listener from the current editor before the base class drops its reference.
		editorDeactivated(getActiveEditor());
		super.dispose();
	}

	public void init(IWorkbenchWindow window) {
		// no op		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// no op		
	}
	
}
