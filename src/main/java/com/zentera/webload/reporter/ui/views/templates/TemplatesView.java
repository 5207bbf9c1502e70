/*
 * Displays the template gallery as a filtered, sorted tree with drag and drop, and opens
 * templates, template links and portfolios in a report editor on double-click or Enter. init
 * fetches the gallery from the model service and subscribes to it; gallery events then arrive in
 * propertyChange, which refreshes the tree and, for a newly added template, expands its parent and
 * selects it. createViewer must run before the sorter, action, menu and listener setup, since all
 * of them read treeViewer or tree. Most actions listen to the viewer's selection to set their own
 * enablement, and five are bound to the workbench Delete, Copy, Paste, Rename and Refresh
 * commands. F1 and dynamic help come from the selected element through the nested context
 * provider.
 */
package com.zentera.webload.reporter.ui.views.templates;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.help.Helpable;
import com.zentera.webload.reporter.help.MergedHelpContext;
import com.zentera.webload.reporter.model.gallery.GalleryElement;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.gallery.TemplateLink;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.gallery.AddTemplateAction;
import com.zentera.webload.reporter.ui.actions.gallery.AddToPortfolioAction;
import com.zentera.webload.reporter.ui.actions.gallery.CopyGalleryElementAction;
import com.zentera.webload.reporter.ui.actions.gallery.DeleteGalleryElementAction;
import com.zentera.webload.reporter.ui.actions.gallery.ImportTemplateAction;
import com.zentera.webload.reporter.ui.actions.gallery.NewCategoryAction;
import com.zentera.webload.reporter.ui.actions.gallery.NewPortfolioAction;
import com.zentera.webload.reporter.ui.actions.gallery.NewSubReportAction;
import com.zentera.webload.reporter.ui.actions.gallery.PasteGalleryElementAction;
import com.zentera.webload.reporter.ui.actions.gallery.ReloadGalleryAction;
import com.zentera.webload.reporter.ui.actions.gallery.RenameGalleryElementAction;
import com.zentera.webload.reporter.ui.actions.gallery.ReverttoDefaultAction;
import com.zentera.webload.reporter.ui.actions.gallery.RunWithIReport;
import com.zentera.webload.reporter.ui.dnd.TemplateDragListener;
import com.zentera.webload.reporter.ui.dnd.TemplateTreeDropAdapter;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewContentProvider;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewFilter;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewLabelProvider;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewSorter;
import com.zentera.webload.reporter.ui.views.recent.ModelViews;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.beans.PropertyChangeEvent;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * View the Templates.
 * 
 */
public class TemplatesView  extends ModelViews {

	private TreeViewer treeViewer;
	
	private SelectionListenerAction copyAction;

	private SelectionListenerAction pasteAction;

	private SelectionListenerAction renameAction;

	private SelectionListenerAction newCategoryAction;

	private SelectionListenerAction deleteAction;
	
	private SelectionListenerAction ireportAction;
	
	private SelectionListenerAction newReportAction;
	
	private SelectionListenerAction importTemplateAction;
	
	private SelectionListenerAction reverttoDefaultAction;
	
	private SelectionListenerAction addToPortfolioAction;
	
	private SelectionListenerAction addTemplateAction;
	
	private SelectionListenerAction newPortfolioAction;

	private Action reloadGalleryAction;
	
	/**
	 * Both the tree's input and the source of the model events handled in propertyChange.
	 */
	private TemplateGallery viewRoot;
	
	private Tree tree;

	/**
	 * Assigned only in hookListeners, so until that runs getAdapter returns null for
	 * IContextProvider.
	 */
	private IContextProvider contextProvider;
	
	/**
	 * Set the site and add the listeners to changed in the gallery.
	 * 
	 */
	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		viewRoot = ServiceLocator.getModelServiceProvider().getGallery();
		// From now on, gallery events reach propertyChange.
		viewRoot.addListener(this);
	}

	/**
	 * Creates tree viewer as a subcomponent of a Form.
	 */
	protected void createViewer() {

	// SINGLE keeps the selection to one element, matching the help provider's use of the first
	// element; FULL_SELECTION highlights the whole row.
	treeViewer = new TreeViewer(form.getBody(), SWT.SINGLE
				| SWT.BORDER | SWT.FULL_SELECTION);
		tree = treeViewer.getTree();
		tree.setLinesVisible(true);
		treeViewer.setContentProvider(new TemplatesViewContentProvider(true));
		treeViewer.setLabelProvider(new TemplatesViewLabelProvider());
		treeViewer.addFilter(new TemplatesViewFilter());
		treeViewer.setInput(viewRoot);
		// Drag and drop carry the viewer's own selection within the application through
		// LocalSelectionTransfer and allow copy, move or link; the drag listener and drop adapter
		// decide what each one does.
		final int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		final Transfer[] transfers = new Transfer[] { LocalSelectionTransfer
				.getTransfer() };
		treeViewer.addDragSupport(ops, transfers,
				new TemplateDragListener(treeViewer));
		treeViewer.addDropSupport(ops, transfers,
				new TemplateTreeDropAdapter(treeViewer));
		// Runs after setInput, so the top two levels of the gallery are already open when the view
		// appears.
		treeViewer.expandToLevel(2);

		GridData treeViewerData = new GridData(SWT.FILL, SWT.FILL, true, true);

		tree.setLayoutData(treeViewerData);
		getSite().setSelectionProvider(treeViewer);
	}




	
	protected void createFiltersAndSorters()
	{
		// Needs treeViewer, so it can only run after createViewer.
		treeViewer.setSorter(new TemplatesViewSorter());
	}
	
	/**
	 * Hook double-click and default selection events.
	 */
	protected void hookListeners() {
		tree.addSelectionListener(new SelectionAdapter() {

			// Only default selection, a double-click or Enter, is handled; a single click just
			// changes the selection seen by the actions.
			public void widgetDefaultSelected(SelectionEvent event) {

					Object element = event.item.getData();
					if (element == null) {
						return;
					}

					// Templates, links and portfolios are checked first, so they open an editor
					// and are never toggled even if they are expandable.
					if (element instanceof Template) {
							Template template = (Template) element;
							TemplateUtils.openReportEditor(template);
					} else if (element instanceof TemplateLink) {
							TemplateLink templateLink = (TemplateLink) element;
							// A link whose target template is missing reports an error naming the
							// link and opens nothing.
							if (!templateLink.hasTemplate()) {
								MessageUtils.showError(NLS.bind(
										Messages.UnvalidTemplate,
										templateLink.getName()));
								return;
							}
							TemplateUtils.openReportEditor(templateLink
								.getTemplate());
					} else if (element instanceof Portfolio) {
						
							Portfolio portfolio = (Portfolio) element;
							// Portfolios go through the editor-opening variant that also takes a
							// message string, here Messages.TemplateUtils_11.
							TemplateUtils.openReportEditor(
									portfolio, Messages.TemplateUtils_11);
						} 
					else if (treeViewer.isExpandable(element)) {
							// Toggles the node: an open node collapses with all levels below it, a
							// closed one opens one level.
							if (treeViewer.getExpandedState(element))
								treeViewer.collapseToLevel(element,
									TreeViewer.ALL_LEVELS);
							else
								treeViewer.expandToLevel(element, 1);
						}
				
			}
		});
		// Created here rather than with the field, so the help listener below and getAdapter see
		// it only after this line runs.
		contextProvider = new TemplatesViewContextProvider();
		tree.addHelpListener(new HelpListener(){
			public void helpRequested(HelpEvent e) {
				
				IContext context = contextProvider.getContext(tree);
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(context);
			}
			
			
		});
	}
	
	private class TemplatesViewContextProvider implements IContextProvider {

		public IContext getContext(Object target) {
			// Merges up to three contexts: gallery view help, chart creation help with no label,
			// and the selected element's own context under "Gallery Help:" when the element
			// returns a non-null one.
			MergedHelpContext context = new MergedHelpContext(HelpSystem.getContext("com.zentera.webload.Reporter.Gallery_view"));
			context.addContext(HelpSystem.getContext("com.zentera.webload.Reporter.Creating_New_Charts"),  null);
			IStructuredSelection selection = (IStructuredSelection) treeViewer
					.getSelection();
			if (!selection.isEmpty()
					&& (selection.getFirstElement() instanceof Helpable)) {
				Helpable galleryElement = (Helpable) selection.getFirstElement();
		
				IContext helpContext= galleryElement.getHelpContext();
				if (helpContext != null)
						context.addContext(helpContext, "Gallery Help:");
					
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
					&& (selection.getFirstElement() instanceof GalleryElement)) {

				GalleryElement galleryElement = (GalleryElement) selection
						.getFirstElement();
				// Portfolio and portfolio gallery elements search just for "portfolio"; any other
				// gallery element builds an OR query from its name, so "Hit Rate" gives "template
				// or Hit or Rate"; with no GalleryElement selected the result is null.
				String modelElementId = galleryElement.getModelElementId();
				if ("webload.reporter.model.Portfolio".equals(modelElementId)
						|| "webload.reporter.model.PortfolioGallery"
								.equals(modelElementId)) {
					search = "portfolio";
				} else {
					String[] split = galleryElement.getName().split(" ");

					StringBuilder builder = new StringBuilder();

					builder.append("template");
					for (int i = 0; i < split.length; i++) {
						builder.append(" or ");
						builder.append(split[i]);
					}
					search = builder.toString();
				}
			}
			return search;
		}	
	}

	/**
	 * {@inheritDoc}
	 * org.eclipse.ui.part.WorkbenchPart#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
			if (adapter.equals(IContextProvider.class)) {
			// Dynamic help uses the provider created in hookListeners; other adapter types go to
			// the superclass.
			return contextProvider;
		}
		return super.getAdapter(adapter);
	}
	/**
	 * {@inheritDoc}
	 * org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		// Focus goes to the tree, which carries the selection and help listeners.
		tree.setFocus();
		
	}
	
	
	/**
	 * Create actions that are used for context & toolbar menu.
	 */
	protected void createActions() {
		// Thirteen actions are built; all but reloadGalleryAction are registered below as
		// listeners on the viewer's selection.
		newCategoryAction = new NewCategoryAction();
		deleteAction = new DeleteGalleryElementAction();
		copyAction = new CopyGalleryElementAction();
		pasteAction = new PasteGalleryElementAction();
		renameAction = new RenameGalleryElementAction();
		importTemplateAction = new ImportTemplateAction();
		ireportAction= new RunWithIReport();
		newReportAction = new NewSubReportAction();
		reloadGalleryAction = new ReloadGalleryAction();
		newPortfolioAction = new NewPortfolioAction();
		addToPortfolioAction = new AddToPortfolioAction();
		addTemplateAction = new AddTemplateAction();
		reverttoDefaultAction = new ReverttoDefaultAction();
		
		treeViewer.addSelectionChangedListener(newCategoryAction);
		treeViewer.addSelectionChangedListener(deleteAction);
		treeViewer.addSelectionChangedListener(copyAction);
		treeViewer.addSelectionChangedListener(pasteAction);
		treeViewer.addSelectionChangedListener(renameAction);
		treeViewer.addSelectionChangedListener(importTemplateAction);
		treeViewer.addSelectionChangedListener(ireportAction);
		treeViewer.addSelectionChangedListener(newReportAction);
		treeViewer.addSelectionChangedListener(newPortfolioAction);
		treeViewer.addSelectionChangedListener(addToPortfolioAction);
		treeViewer.addSelectionChangedListener(addTemplateAction);
		treeViewer.addSelectionChangedListener(reverttoDefaultAction);
		
	
		// These eight start disabled until a selection change updates them; the category, import,
		// portfolio and revert actions keep whatever state their constructors gave them.
		pasteAction.setEnabled(false);
		deleteAction.setEnabled(false);
		copyAction.setEnabled(false);
		renameAction.setEnabled(false);
		newReportAction.setEnabled(false);
		addTemplateAction.setEnabled(false);
		addToPortfolioAction.setEnabled(false);
		ireportAction.setEnabled(false);

		// While this view is active, the workbench Delete, Copy, Paste, Rename and Refresh
		// commands run this view's actions; updateActionBars makes the bindings take effect.
		getViewSite().getActionBars()
				.setGlobalActionHandler(ActionFactory.DELETE.getId(),
						deleteAction);
		getViewSite()
				.getActionBars()
				.setGlobalActionHandler(ActionFactory.COPY.getId(),
						copyAction);
		getViewSite().getActionBars()
				.setGlobalActionHandler(ActionFactory.PASTE.getId(),
						pasteAction);
		getViewSite().getActionBars()
				.setGlobalActionHandler(ActionFactory.RENAME.getId(),
						renameAction);
		getViewSite().getActionBars()
				.setGlobalActionHandler(ActionFactory.REFRESH.getId(),
						reloadGalleryAction);
	
		getViewSite().getActionBars().updateActionBars();
	}

	/**
	 * This view adds nothing to the toolbar.
	 */
	protected void createToolbar() {
	}

	/**
	 * Define context menu groups and associated actions.
	 */
	protected void createContextMenu() {
		MenuManager menuManager = new MenuManager();
		Menu contextMenu = menuManager.createContextMenu(tree);
		// Items run in groups: new report, then gallery organisation, portfolio actions, editing
		// and reload, and ireportAction last.
		menuManager.add(newReportAction);
	
		menuManager.add(new Separator());
		menuManager.add(newCategoryAction);
		menuManager.add(importTemplateAction);
		menuManager.add(addToPortfolioAction);
		menuManager.add(reverttoDefaultAction);
		
		menuManager.add(new Separator());
		menuManager.add(newPortfolioAction);
		menuManager.add(addTemplateAction);
		menuManager.add(new Separator());
		menuManager.add(renameAction);
		menuManager.add(deleteAction);
		menuManager.add(copyAction);
		
		menuManager.add(pasteAction);
		menuManager.add(reloadGalleryAction);
		// The "additions" group is the usual anchor where registered contributions insert their
		// items, so they appear before ireportAction.
		menuManager.add(new Separator("additions"));
		menuManager.add(ireportAction);
	
		tree.setMenu(contextMenu);
		// Registering against the viewer lets menu contributions add items here and use
		// treeViewer's selection.
		getSite().registerContextMenu(menuManager, treeViewer);
	}

	/**
	 * {@inheritDoc}
	 * com.zentera.webload.reporter.ui.views.recent.ModelViews
	 * #propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// The new value is taken to be a gallery element: its parent is expanded, the tree
		// refreshed so the new item exists, and only then is the item selected, which also updates
		// the selection-driven actions.
		if (event.getPropertyName().equals("gallery.template.added")) {
			treeViewer.setExpandedState(((IGalleryElement) event.getNewValue()).getParent(),true);
			treeViewer.refresh();
			treeViewer.setSelection(new StructuredSelection(event.getNewValue()));
		}
		else if (event.getPropertyName().equals(
		"TemplateChanged")) {
			// A changed template leaves the selection as it was, so the revert action is handed
			// the current selection again to recompute its state; every event, these two included,
			// then ends in a full refresh.
			reverttoDefaultAction.selectionChanged((IStructuredSelection) treeViewer
				.getSelection());
		}
		// just refresh
		treeViewer.refresh();
	}

	/**
	 * This is an implementation of  from  {@inheritDoc}
	 * com.zentera.webload.reporter.ui.views.recent.ModelViews#getFormLabel()
	 * 
	 * @return <b>null</b>.
	 */
	protected String getFormLabel() {
		return null;
	}

	/**
	 * This is an implementation of  from  {@inheritDoc}
	 * com.zentera.webload.reporter.ui.views.recent.ModelViews#getToolkitText()
	 * 
	 * @return <b>null</b>.
	 */
	protected String getToolkitText() {
		return null;
	}
}
