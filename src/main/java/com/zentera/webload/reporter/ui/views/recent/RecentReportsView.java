/*
 * Shows the recent-reports history as a two-column table of name and directory. Each row can be
 * opened or deleted from the toolbar, the context menu, a double-click or the workbench Delete
 * key. The view listens to the history holder for property changes and refreshes the table on each
 * one, and it stops listening on dispose. A click on a column header passes that column index to
 * the sorter and refreshes the table.
 */
package com.zentera.webload.reporter.ui.views.recent;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.recent.RecentHistoryHolder;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.recent.DeleteRecentReport;
import com.zentera.webload.reporter.ui.actions.recent.OpenRecentReportAction;
import com.zentera.webload.reporter.ui.providers.RecentContentProvider;
import com.zentera.webload.reporter.ui.providers.RecentLabelProvider;
import com.zentera.webload.reporter.ui.providers.ReportViewSorter;

import java.beans.PropertyChangeEvent;
import java.util.Collections;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RecentReportsView extends ModelViews {

    private SelectionListenerAction  openRecentReportAction;
    private SelectionListenerAction  deleteRecentReportAction;
	
	private TableViewer tableViewer;
	/**
	 * This is resolved when the view object is constructed, before createPartControl, so both
	 * createViewer and hookListeners can use it.
	 */
	private  RecentHistoryHolder reportHistory= ServiceLocator.getModelServiceProvider().getRecentReportsHistory();

	@Override
	protected void createViewer() {
	     
        Composite tableComposite = toolkit.createComposite(form.getBody());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComposite);
        
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableComposite.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
        // TableColumnLayout sizes the columns of the table that is this composite's only child,
        // using the weights set below.
        tableComposite.setLayout(tableColumnLayout);

        Table table = new Table(tableComposite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // The content provider, label provider and sorter are set before any input is given.
        tableViewer = new CheckboxTableViewer(table);
		tableViewer.setContentProvider(new RecentContentProvider());
		tableViewer.setLabelProvider(new RecentLabelProvider());
		tableViewer.setSorter(new ReportViewSorter());
		
		TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText(Messages.ReportView_name);
		nameColumn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) {
				((ReportViewSorter)tableViewer.getSorter()).doSort(0);;
				// Refreshing re-sorts the rows using the column and direction the sorter now
				// holds.
				tableViewer.refresh();
				
			}
		});
		TableColumn dateColumn = new TableColumn(table, SWT.LEFT);
		dateColumn.setText(Messages.ReportView_directory);
		dateColumn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event) {
				((ReportViewSorter)tableViewer.getSorter()).doSort(1);;
				tableViewer.refresh();
			}
		});
		// Equal weights of 1 give each column half of the table's width as it resizes.
		tableColumnLayout.setColumnData(nameColumn, new ColumnWeightData(1));
		tableColumnLayout.setColumnData(dateColumn, new ColumnWeightData(1));
		
		try
		{
			// Reading the history can fail; in that case the table still gets an input.
			tableViewer.setInput(reportHistory.getList());
		}
		catch(Exception ex)
		{
			log.warn("Could not locate recent report history, empty list is set");
			// With an empty list as input, the table shows no rows instead of staying without
			// input.
			tableViewer.setInput(Collections.EMPTY_LIST);
			
		}
		//help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(tableViewer.getTable(), "com.zentera.webload.Reporter.Opening_Reports_from_Recent_Reports_Tab");
	    	
		

	}

	@Override
	public void setFocus() {
		tableViewer.getControl().setFocus();
	}
    

	/**
	 * Runs after createViewer, so tableViewer already exists when the actions attach to it.
	 */
	protected void createActions() {
		/**
		 * open recent report action.
		 */
		openRecentReportAction = new OpenRecentReportAction(
				mParent.getShell() );

		// Both actions listen to selection changes on the viewer and update their state from the
		// current selection.
		deleteRecentReportAction = new DeleteRecentReport();

		// register action for selection listners
		tableViewer.addSelectionChangedListener(openRecentReportAction);
		tableViewer.addSelectionChangedListener(deleteRecentReportAction);

		// register action for double click
		tableViewer.addDoubleClickListener((IDoubleClickListener)openRecentReportAction);
		
		//register action to keyboard
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(),
				deleteRecentReportAction);
		// Applies the Delete key handler set just above.
		getViewSite().getActionBars().updateActionBars();

		//disable by default
		openRecentReportAction.setEnabled(false);
		// Both actions start disabled and stay that way until a selection event arrives.
		deleteRecentReportAction.setEnabled(false);

	}
	
	protected void createToolbar() {
		
		IActionBars actionBars = getViewSite().getActionBars();
		IToolBarManager toolbarManager = actionBars.getToolBarManager();
		
		// The toolbar holds the same action instances as the context menu.
		toolbarManager.add(openRecentReportAction);
		toolbarManager.add(deleteRecentReportAction);
	}

	@Override
	protected void createContextMenu() {
		/**
		 * creates context menu for table viewer
		 */
		MenuManager manager = new MenuManager();	
		// The menu is built on the table control, and setMenu below makes it appear on
		// right-click.
		Menu contextMenu = manager.createContextMenu(tableViewer.getControl());
		/*
		 * add actions to context menu
		 */
        manager.add(openRecentReportAction);
        manager.add(deleteRecentReportAction);
		tableViewer.getControl().setMenu(contextMenu);
		
		/*
		 * register to workbench
		 */
		getSite().registerContextMenu(manager, tableViewer);
		
	}

	@Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Every property change from the history reloads all rows, whatever property changed.
        this.tableViewer.refresh();
    }
	@Override
	protected String getToolkitText() {
		return Messages.ReportsView_recent_reports_ToolkitText;
	}
	@Override
	protected String getFormLabel() {
		return Messages.ReportsView_recent_reports_label;
	}

	@Override
	protected void hookListeners() {
		// Hooks in after the viewer exists, so propertyChange never refreshes a null tableViewer.
		reportHistory.registerRecentListener(this);		
	}

	@Override
	public void dispose() {
		// Unregisters before super.dispose so the history holder stops calling a closed view.
		reportHistory.removeListener(this);
		super.dispose();
	}
}
