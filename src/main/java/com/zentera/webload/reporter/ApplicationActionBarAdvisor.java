/*
 * Builds the menus, toolbar and status line of each workbench window. The workbench calls
 * makeActions first, which creates the actions and keeps them in fields, and then the fill methods
 * place those same instances into the File, Edit, Window and Help menus and into one cool-bar
 * toolbar. Named GroupMarkers leave slots that other contributions can target by id. makeActions
 * also strips eight platform action sets from the workbench registry, and fillStatusLine hands the
 * status line to a shared UI service.
 */
package com.zentera.webload.reporter;

import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.file.ImportCategoryAction;
import com.zentera.webload.reporter.ui.actions.file.PreferencesAction;
import com.zentera.webload.reporter.ui.actions.file.SendLogAction;
import com.zentera.webload.reporter.ui.actions.project.SaveAsProjectAction;
import com.zentera.webload.reporter.ui.actions.project.SaveProjectAction;
import com.zentera.webload.reporter.ui.actions.session.ImportSessionAction;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	/**
	 * Each window gets its own set, created in makeActions and read later by fillMenuBar and
	 * fillCoolBar.
	 */
	private IWorkbenchAction exitAction;
	private IWorkbenchAction aboutAction;
	private IWorkbenchAction helpAction;
	private IWorkbenchAction searchHelpAction;
	private IWorkbenchAction dynamicHelpAction;
	private PreferencesAction preferencesAction;
	private IWorkbenchAction saveProjectAction;
	private SaveAsProjectAction saveAsProjectAction;
	private ImportCategoryAction importCategoryAction;
	private IWorkbenchAction copyAction;
	private IWorkbenchAction pasteAction;
	private IWorkbenchAction renameAction;
	private IWorkbenchAction deleteAction;
	private ImportSessionAction importSessionAction;
	private IWorkbenchAction refreshAction;
	private SendLogAction sendLogAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * Standard actions come from ActionFactory bound to this window; register ties each one to the
	 * advisor so it is disposed along with it.
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		
		aboutAction = ActionFactory.ABOUT.create(window);
		register(aboutAction);

		helpAction = ActionFactory.HELP_CONTENTS.create(window);
		register(helpAction);

		searchHelpAction = ActionFactory.HELP_SEARCH.create(window);
		register(searchHelpAction);

		dynamicHelpAction = ActionFactory.DYNAMIC_HELP.create(window);
		register(dynamicHelpAction);

		preferencesAction = new PreferencesAction(window);
		register(preferencesAction);
		// Associates the preferences action with a context-help id in the workbench help system.
		helpSystem.setHelp(preferencesAction, "com.zentera.webload.Reporter.Defining_Your_Preferences");

		exitAction = ActionFactory.QUIT.create(window);
		register(exitAction);

		refreshAction = ActionFactory.REFRESH.create(window);
		register(refreshAction);

		copyAction = ActionFactory.COPY.create(window);
		register(copyAction);

		pasteAction = ActionFactory.PASTE.create(window);
		register(pasteAction);

		renameAction = ActionFactory.RENAME.create(window);
		// The path includes "icons/" because getImageDescriptor resolves it from the plug-in root,
		// not through the image-registry ids.
		renameAction.setImageDescriptor(Activator.getImageDescriptor("icons/actions/rename.gif"));
		register(renameAction);

		deleteAction = ActionFactory.DELETE.create(window);
		register(deleteAction);

		saveProjectAction = new SaveProjectAction(window);
		register(saveProjectAction);

		saveAsProjectAction = new SaveAsProjectAction(window);
		register(saveAsProjectAction);

		// These three are built without the window and are not passed to register.
		importCategoryAction = new ImportCategoryAction();

		importSessionAction = new ImportSessionAction();
		sendLogAction = new SendLogAction();


		// Runs after all actions exist and removes platform action sets that the window should not
		// show.
		removeUnwantedActions();
	}

	protected void fillMenuBar(final IMenuManager menuBar) {
		// The second argument of each MenuManager is the menu id that outside contributions use to
		// find it.
		MenuManager fileMenu = new MenuManager(
				Messages.ApplicationActionBarAdvisor_FileMenu, "file"); //$NON-NLS-1$
		MenuManager editMenu = new MenuManager(
				Messages.ApplicationActionBarAdvisor_EditMenu, "edit"); //$NON-NLS-1$
		MenuManager windowMenu = new MenuManager(
				Messages.ApplicationActionBarAdvisor_WindowMenu, "window"); //$NON-NLS-1$
		MenuManager helpMenu = new MenuManager(
				Messages.ApplicationActionBarAdvisor_HelpMenu, "help"); //$NON-NLS-1$

		// File menu
		fileMenu.add(importSessionAction);
		// A GroupMarker is an invisible named slot, and appendToGroup inserts after the items
		// already in that group. The marker must be added before appending to it, otherwise JFace
		// throws IllegalArgumentException.
		fileMenu.add(new GroupMarker("session"));
		fileMenu.appendToGroup("session", new Separator());
		// The "report" and "preview" slots stay empty here for other contributions to fill.
		fileMenu.add(new GroupMarker("report"));
		fileMenu.add(new GroupMarker("preview"));
		fileMenu.add(new Separator());

		fileMenu.add(new GroupMarker("save"));
		fileMenu.appendToGroup("save", saveAsProjectAction);
		fileMenu.add(new Separator());

		fileMenu.add(new GroupMarker("file"));
		fileMenu.appendToGroup("file", importCategoryAction);
		// The "close" group receives save project and then exit, so exit ends up last in the File
		// menu.
		fileMenu.add(new GroupMarker("close"));
		fileMenu.appendToGroup("close", saveProjectAction);
		fileMenu.appendToGroup("close", exitAction);

		// Edit Menu
		editMenu.add(copyAction);
		editMenu.add(pasteAction);
		editMenu.add(new Separator());
		editMenu.add(renameAction);
		editMenu.add(deleteAction);

		// Window menu
		windowMenu.add(preferencesAction);
		// Registering them as global actions makes their key bindings active for the window.
		getActionBarConfigurer().registerGlobalAction(exitAction);
		getActionBarConfigurer().registerGlobalAction(preferencesAction);

		// Help menu
		helpMenu.add(helpAction);
		helpMenu.add(searchHelpAction);
		helpMenu.add(dynamicHelpAction);
		helpMenu.add(new Separator());

		helpMenu.add(new GroupMarker("log"));
		helpMenu.appendToGroup("log", sendLogAction);
		helpMenu.add(new Separator());

		// The "site" slot is left empty and sits just above About.
		helpMenu.add(new GroupMarker("site"));
		helpMenu.add(aboutAction);

		// Top-level menus appear in the order they are added: File, Edit, Window, Help.
		menuBar.add(fileMenu);

		menuBar.add(editMenu);

		menuBar.add(windowMenu);
		menuBar.add(helpMenu);
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		// FLAT gives flat buttons, and RIGHT places any text to the right of the icon.
		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);		

		// The toolbar has its own "file" group, separate from the menu group with the same name.
		toolbar.add(new GroupMarker("file"));
		toolbar.appendToGroup("file", saveProjectAction);

		toolbar.add(new Separator());
		toolbar.add(importSessionAction);
		
		// what ever we have of menu actions
		toolbar.add(new GroupMarker("session"));
		toolbar.add(new Separator());
		toolbar.add(new GroupMarker("preview"));
		// The whole toolbar is contributed under the id "file".
		coolBar.add(new ToolBarContributionItem(toolbar, "file"));
	}

	@Override
	protected void fillStatusLine(IStatusLineManager statusLine) {
		// Stores the window's status line manager in the UI service provider, so other code can
		// write to it without a window reference.
		ServiceLocator.getUIServiceProvider().setStatusLineManager(statusLine);
	}

	protected void removeUnwantedActions() {
		// Uses the workbench's internal action-set registry, because removal is not available
		// through the public API.
		final ActionSetRegistry reg = WorkbenchPlugin.getDefault()
				.getActionSetRegistry();
		IActionSetDescriptor[] actionSets = reg.getActionSets();
		final String WorkingSetActionSet = "org.eclipse.ui.WorkingSetActionSet";
		final String NavigateActionSet = "org.eclipse.ui.NavigateActionSet";
		final String WorkingSetModificationActionSet = "org.eclipse.ui.WorkingSetModificationActionSet";
		final String WorkingSetToolbar = "org.eclipse.ui.WorkingSetActionSet.toolbar";
		final String openFiles = "org.eclipse.ui.actionSet.openFiles";
		final String softwareUpdates = "org.eclipse.update.ui.softwareUpdates";
		final String presentation = "org.eclipse.ui.edit.text.actionSet.presentation";
		final String keyBindings = "org.eclipse.ui.actionSet.keyBindings";
		// Each registered action set whose id matches one of the eight listed ids is removed
		// together with the extension that declares it; sets with any other id are left alone.
		for (int i = 0; i < actionSets.length; i++) {
			String actionSetId = actionSets[i].getId();
			if (actionSetId.equals(WorkingSetActionSet)
					|| actionSetId.equals(NavigateActionSet)
					|| actionSetId.equals(WorkingSetModificationActionSet)
					|| actionSetId.equals(WorkingSetToolbar)
					|| actionSetId.equals(openFiles)
					|| actionSetId.equals(softwareUpdates)
					|| actionSetId.equals(presentation)
					|| actionSetId.equals(keyBindings)) {
				IExtension ext = actionSets[i].getConfigurationElement()
						.getDeclaringExtension();
				// The descriptor is passed as the object to remove from that extension's
				// contributions.
				reg.removeExtension(ext, new Object[] { actionSets[i] });
			}
		}
	}

}
