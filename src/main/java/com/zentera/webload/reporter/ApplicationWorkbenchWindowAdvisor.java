package com.zentera.webload.reporter;

import com.zentera.webload.reporter.ui.dnd.EditorAreaDropAdapter;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Create the window with title, visibility and enablement of actions and contributions.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
    }

    /**
     * Create the action bar advisor to assist in adding actions to the window.
     */
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new ApplicationActionBarAdvisor(configurer);
    }

    /** 
     * the pre-window open life cycle method.
     * @see WorkbenchWindowAdvisor#preWindowOpen()
     */
    public void preWindowOpen() {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        
        //Enable UI Drag and Drop
        configurer.addEditorAreaTransfer(LocalSelectionTransfer.getTransfer());
        // The transfer added above must be there for this drop adapter to get local selections
        // dropped on the editor area.
        configurer.configureEditorAreaDropListener(new EditorAreaDropAdapter());
        
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        configurer.setShowProgressIndicator(true);
        configurer.setTitle(Messages.application_title);
    }
    

    public void postWindowOpen() {

		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		IWorkbenchPage activePage = configurer.getWindow().getActivePage();
		PreferenceManager pm = configurer.getWindow().getWorkbench().getPreferenceManager();

		//remove unneeded preference pages
		if (pm != null) {
			// Removing these ids takes the pages out of the Preferences dialog for this session;
			// ids that are not present are not an error.
			pm.remove("org.eclipse.help.ui.browsersPreferencePage"); //$NON-NLS-1$
			pm.remove("org.eclipse.update.internal.ui.preferences.MainPreferencePage"); //$NON-NLS-1$
			pm.remove("org.eclipse.ui.preferencePages.Workbench"); //$NON-NLS-1$
		}

		//hide unneeded action sets from toolbar
		if(activePage != null) {
			activePage.hideActionSet("org.eclipse.update.ui.softwareUpdates"); //$NON-NLS-1$
			activePage.hideActionSet("org.eclipse.ui.navigate.selectWorkingSets"); //$NON-NLS-1$
			activePage.hideActionSet("org.eclipse.ui.actionSet.keyBindings"); //$NON-NLS-1$
		}
		
		//Maximize Application Window
		configurer.getWindow().getShell().setMaximized(true);

    }
}
