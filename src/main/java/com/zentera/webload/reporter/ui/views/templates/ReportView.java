/*
 * Shows the current project report in a single-selection tree and connects its report actions to
 * the context menu, the toolbar and workbench help. init builds a ReportViewRoot and subscribes to
 * it, so every event the root relays ends in propertyChange, which refreshes the whole tree.
 * createViewer must run before createActions, createContextMenu, createToolbar and hookListeners,
 * because they all read treeViewer, tree or the action fields. A page part listener added in
 * hookListeners moves the tree selection to whichever ReportEditor comes to the top, and dispose
 * removes that listener again. The nested ContextProvider builds F1 and dynamic help from the
 * current selection.
 */
package com.zentera.webload.reporter.ui.views.templates;

import com.zentera.webload.reporter.help.Helpable;
import com.zentera.webload.reporter.help.MergedHelpContext;
import com.zentera.webload.reporter.ui.actions.project.DeleteSubReportAction;
import com.zentera.webload.reporter.ui.actions.project.EditSubReportAction;
import com.zentera.webload.reporter.ui.actions.project.GenerateProjectAction;
import com.zentera.webload.reporter.ui.actions.project.PublishProjectAction;
import com.zentera.webload.reporter.ui.actions.project.SettingsProjectAction;
import com.zentera.webload.reporter.ui.editors.ReportEditor;
import com.zentera.webload.reporter.ui.providers.ProjectViewContentProvider;
import com.zentera.webload.reporter.ui.providers.ProjectViewLabelProvider;
import com.zentera.webload.reporter.ui.views.recent.ModelViews;

import java.beans.PropertyChangeEvent;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionListenerAction;

public class ReportView  extends ModelViews {

	
	private SelectionListenerAction deleteAction;
	private Action settingsProjectAction;
	private SelectionListenerAction editSubReportAction;
	private Action generateProjectAction;
	private Action publishProjectAction;
	private TreeViewer treeViewer;
	private Tree tree;
	private ReportViewRoot projectViewRoot;
	/**
	 * Created with the view, so it already exists when hookListeners or getAdapter hand it out.
	 */
	private ContextProvider contextProvider = new ContextProvider();
	
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		projectViewRoot = new ReportViewRoot();
		// Events the root relays from the project report arrive in propertyChange below.
		projectViewRoot.addListener(this);
	}
	
	/**
	 * Creates tree viewer as a subcomponent of a Form. Set a content
	 * provider and some default inputs
	 */
	protected void createViewer() {
		// SINGLE keeps the selection to at most one element, which matches the help provider
		// reading only the first selected element.
		treeViewer = new TreeViewer(form.getBody(), SWT.SINGLE | SWT.BORDER);
		tree = treeViewer.getTree();
		treeViewer.setContentProvider(new ProjectViewContentProvider());
		treeViewer.setLabelProvider(new ProjectViewLabelProvider());
		// The input is the root built in init, so init must have run before this.
		treeViewer.setInput(projectViewRoot);
		GridData treeViewerData = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		tree.setLayoutData(treeViewerData);
		// Publishing the viewer as the site's selection provider lets other workbench parts and
		// menu contributions see what is selected here.
		getSite().setSelectionProvider(treeViewer);
	  }
	
	protected void createActions( )
	{

		deleteAction = new DeleteSubReportAction();
		generateProjectAction= new GenerateProjectAction();
		settingsProjectAction= new SettingsProjectAction();
		editSubReportAction=new EditSubReportAction();
		publishProjectAction= new PublishProjectAction();
		// Delete and edit start disabled and are then updated by each selection change of the
		// viewer they listen to; the settings, generate and publish actions do not listen to the
		// selection.
		deleteAction.setEnabled(false);
		editSubReportAction.setEnabled(false);
		treeViewer.addSelectionChangedListener(deleteAction);
		treeViewer.addSelectionChangedListener(editSubReportAction);
		// While this view is active, the workbench Delete command runs deleteAction;
		// updateActionBars makes the binding take effect.
		getViewSite().getActionBars().setGlobalActionHandler(
						ActionFactory.DELETE.getId(), deleteAction);
		getViewSite().getActionBars().updateActionBars();
	}
	protected void createContextMenu() {
		  MenuManager menuManager = new MenuManager();
		  Menu contextMenu = menuManager.createContextMenu(tree);
		  menuManager.add(deleteAction);
		  menuManager.add(editSubReportAction);
		  menuManager.add(new Separator());
		  menuManager.add(settingsProjectAction);
		  menuManager.add(generateProjectAction);
		  menuManager.add(publishProjectAction);
		
		  tree.setMenu(contextMenu);
		  // Registering against the viewer lets menu contributions add items here and use
		  // treeViewer's selection.
		  getSite().registerContextMenu(menuManager, treeViewer);
	}
		
	// Fill the toolbar
	protected void createToolbar() {
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolbarManager = actionBars.getToolBarManager();
	// Toolbar
		toolbarManager.add(deleteAction);
		toolbarManager.add(new Separator());
		toolbarManager.add(settingsProjectAction);
		toolbarManager.add(generateProjectAction);
		toolbarManager.add(publishProjectAction);
		// Passing false asks for a normal, not forced, update of the items just added.
		toolbarManager.update(false);
	}
	
	protected String getFormLabel() {
		return null;
	}
	
	protected String getToolkitText() {
		return null;
	}
	protected void hookListeners() {
		tree.addSelectionListener(new SelectionAdapter() {
			

			
			public void widgetSelected(SelectionEvent event) {
				// Sending plain selection to the default handler means a single click, not only a
				// double-click or Enter, brings an editor forward or toggles a node.
				widgetDefaultSelected(event);
			}
			
			public void widgetDefaultSelected(SelectionEvent event) {
				// The item's data is the model element behind the tree row; a row with no element
				// is ignored.
				Object element = event.item.getData();
				if (element == null )
					return;
					// Tree elements can be editor parts themselves; such an element is shown by
					// bringing its editor to the front of the active page.
					if (element instanceof IEditorPart)
					{
						IEditorPart editorPart = (IEditorPart)element;
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().bringToTop(editorPart );
					}
					else if (treeViewer.isExpandable(element))
						{
							// Toggles the node: an open node collapses with all levels below it, a
							// closed one opens just one level.
							if (treeViewer.getExpandedState(element))
								treeViewer.collapseToLevel(element, TreeViewer.ALL_LEVELS);
					else
						treeViewer.expandToLevel(element, 1);
					}
			
			
			}});
		tree.addHelpListener(new HelpListener(){
			public void helpRequested(HelpEvent e) {
				// getContext ignores the target passed in and works from the viewer's current
				// selection.
				IContext context = contextProvider.getContext(tree);
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(context);
				
			}
			
			
		});
		// dispose removes this listener; left registered, it would keep calling treeViewer after
		// the view is gone.
		getViewSite().getPage().addPartListener(partListener);
	}
	
	private IPartListener partListener= new IPartListener() {
		public void partActivated(IWorkbenchPart part) {
			
		
		}
		
		public void partBroughtToTop(IWorkbenchPart part) {
			if (part instanceof ReportEditor) {
				// Setting the viewer selection fires JFace selection events, so deleteAction and
				// editSubReportAction re-evaluate for the editor now on top.
				treeViewer.setSelection(new StructuredSelection(part));
			}
		}
		
		public void partClosed(IWorkbenchPart part) {
	
		}
		
	
		public void partDeactivated(IWorkbenchPart part) {
	
		}
		
	
		public void partOpened(IWorkbenchPart part) {

		}
	};

	/**
	 * Handing this provider out for IContextProvider makes dynamic help follow this view's
	 * selection; other adapter types go to the superclass.
	 */
	public Object getAdapter(Class adapter) {
			if (adapter.equals(IContextProvider.class)) {
			return contextProvider;
		}
		return super.getAdapter(adapter);
	}
	private class ContextProvider implements IContextProvider {

		public IContext getContext(Object target) {
			// Starts from the view's fixed help context; the selected element's own context is
			// merged in under the label "Template Help:".
			MergedHelpContext context = new MergedHelpContext(HelpSystem.getContext("com.zentera.webload.Reporter.Report_view"));
	
			IStructuredSelection selection = (IStructuredSelection) treeViewer
					.getSelection();
			if (!selection.isEmpty()
					&& (selection.getFirstElement() instanceof Helpable)) {
				Helpable galleryElement = (Helpable) selection.getFirstElement();
				context.addContext(galleryElement.getHelpContext(), "Template Help:");
			}
			
			return context;
		}

		public int getContextChangeMask() {
			// SELECTION tells the help system to ask for a new context whenever the selection
			// changes.
			return IContextProvider.SELECTION;	
		}

		public String getSearchExpression(Object target) {
			
			String search = null;
			IStructuredSelection selection = (IStructuredSelection) treeViewer
					.getSelection();
			if (!selection.isEmpty()
					&& (selection.getFirstElement() instanceof ReportEditor)) {
				
				ReportEditor element = (ReportEditor) selection.getFirstElement();
				// Builds an OR query from the selected editor's title, for example "Load Test
				// Report" gives "report or Load or Test or Report"; with no ReportEditor selected
				// the result stays null.
				String [] split = element.getTitle().split(" ");
				
				StringBuilder builder = new StringBuilder();
				
				builder.append("report");
				for(int i = 0;i<split.length;i++)
				{
					builder.append(" or ");
					builder.append(split[i]);
				}
				search = builder.toString();
			}
			return search;
		}	
	}

	@Override
	public void dispose() {
		// Undoes the registration made in hookListeners before the parent class disposes the view.
		getViewSite().getPage().removePartListener(partListener);
		super.dispose();
	}

	@Override
	public void setFocus() {
		// Focus goes to the tree, where the selection and help listeners are attached.
		tree.setFocus();
	}
	
	/**
	 * Every relayed event, whatever its property, refreshes the whole tree from the root.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// refresh the view
		treeViewer.refresh();
	}

}
