package com.zentera.webload.reporter.ui.actions.file;

import com.zentera.webload.reporter.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Action that opens the Preference dialog for the Reporter Plug-in
 */
public class PreferencesAction extends Action {
	
	private IWorkbenchWindow workbenchWindow;
	private String errorMessage;
	/**
	 * Default page selected when the dialog opens; the three-argument constructor can replace it.
	 */
	private String preferencePageId = "ReporterPreferencePage";
	
	/**
	 * Create a new <code>PreferenceAction</code>.
	 */
	public PreferencesAction() {
		this(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	/**
	 * Create a new <code>PreferenceAction</code>.
	 * 
	 * @param window
	 *            the window containing this action
	 */
	public PreferencesAction(IWorkbenchWindow window) {
		super(Messages.PreferencesAction_0);
		// A null window is rejected at construction, so workbenchWindow is null only after
		// dispose.
		if (window == null) {
			throw new IllegalArgumentException();
		}
		this.workbenchWindow = window;
		setId("preferences"); //$NON-NLS-1$
		setActionDefinitionId("org.eclipse.ui.window.showKeyAssist"); //$NON-NLS-1$
		setToolTipText(Messages.PreferencesAction_1);
	}


	/**
	 * Create a new <code>PreferenceAction</code> with a custom error message.
	 * 
	 * @param window
	 *            the window containing this action
	 * @param preferencePageId preference page id 
	 * @param errorMessageToSet error message to set
	 */
	public PreferencesAction(IWorkbenchWindow window, String preferencePageId, String errorMessageToSet) {
		this(window);
		this.preferencePageId = preferencePageId; 
		this.errorMessage = errorMessageToSet;
	}

	/*
	 * (Non-Javadoc) Method declared on IAction.
	 */
	public void run() {
		if (workbenchWindow == null) {
			// action has been disposed
			return;
		}
		// Only these pages are listed in the dialog; preferencePageId should be one of them to be
		// selected.
		String[] displayedIds = new String[] {
				"ReporterPreferencePage",
				"ReporterDatabasePreferencePage",
				"ImportPreferencePage",
				"ReporterParametersPreferencePage" };
		// Help is enabled just for this dialog and switched off again after it closes, since the
		// flag is global to TrayDialog.
		TrayDialog.setDialogHelpAvailable(true);
		PreferenceDialog dialog =  PreferencesUtil.createPreferenceDialogOn(null, preferencePageId, displayedIds, null);
		
		// Binds the context help id to the dialog shell so the help button opens the preferences
		// topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(dialog.getShell(), "com.zentera.webload.Reporter.Defining_Your_Preferences");
		
		// Lets a caller open the dialog already showing why settings must be changed.
		if (errorMessage != null) {
			dialog.setErrorMessage(errorMessage);
		}
		// Blocks until the dialog closes, so the reset below runs afterwards.
		dialog.open();
		TrayDialog.setDialogHelpAvailable(false);
	}

	/**
	 * Removes references to the window this action works with. Once disposed,
	 * this action may not be reused.
	 */
	public void dispose() {
		workbenchWindow = null;
	}
}
