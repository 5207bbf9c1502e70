/*
 * Builds a form panel that lists a report template's statistics filters in a five-column table,
 * with push buttons and a context menu to add, remove, edit and clear them, AND/OR radio buttons
 * and an enable checkbox. createContents must run before updateTemplate, because updateTemplate
 * uses the viewer and checkbox it creates. updateTemplate then binds the template's filter list
 * and syncs the radio and checkbox state to it. Add, remove and clear change only the filter list;
 * the table shows their effect after refresh or updateTemplate.
 */
package com.zentera.webload.reporter.ui.widgets;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.Filter;
import com.zentera.webload.reporter.model.gallery.FilterList;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.ui.dialogs.statistic.StatisticsFilterDialog;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticsFilterWidget 
{
	/**
	 * Used for warnings when remove or clear fires while its precondition is not met.
	 */
	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	private Table filterTable;
	
	
	private TableViewer tableViewer;
	/**
	 * Assigned only in updateTemplate, so it is null until then; the content provider, the
	 * handlers and refreshEnabled all read it.
	 */
	private FilterList filterList;

	private Button removeRowButton;
	private Button addRowButton;
	private Button editButton;
	private Button clearFilterButton;
	private Button andButton;
	private Button orButton;
	private Report report;
	private Button statisticsFilterEnable;
	/**
	 * Kept so the add and edit dialogs can open on the parent's shell.
	 */
	public Composite parent;
	
	
	public StatisticsFilterWidget(Report report)
	{
		this.report=report;
	}
	
	
	
	/**
	 * Ignores the viewer input and always reads the filterList field. Table rows therefore follow
	 * that field's current list, in list order, which removeRow relies on.
	 */
	private class FilterContentProvider implements IStructuredContentProvider 
	{
		public Object[] getElements(Object inputElement) 
		{
			return filterList.getFilters().toArray();
		}
		public void dispose() 
		{

		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}
		
		
	}
	
	private class FilterLabelProvider implements ITableLabelProvider 
	{
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		/**
		 * Columns 0 to 4 are agenda, measurement, statistic, operator and value, the same order as
		 * the columns built in createContents; any other index yields null.
		 */
		public String getColumnText(Object element, int columnIndex) 
		{
			Filter filter = (Filter)element;
			switch (columnIndex)
	    	{
				case 0:
					return filter.getMeasurementElement().getAgendaName();
				case 1:
					return filter.getMeasurementElement().getMeasurementName();
				case 2:
					return filter.getMeasurementElement().getStatistics().getNameAndScope();
				case 3:
					return filter.getOperator().uiName();
				case 4:
					// A filter with no value shows an empty cell rather than the text "null".
					String strValue = "";
					if(filter.getValue() != null)
						strValue = filter.getValue().toString();
					return strValue;
	    	}
			return null;
		}
		public void addListener(ILabelProviderListener listener) {
		}
		public void dispose() {
		}
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}
		public void removeListener(ILabelProviderListener listener) {
		}
	}
	
	
	/**
	 * Rebinds the widget to the filter list currently held by the report's template, so it can be
	 * called again after the template changes.
	 */
	public void updateTemplate()
	{	
		this.filterList=report.getTemplate().getFilterList();
		statisticsFilterEnable.setSelection(report.getTemplate().getFilterList().isStatFilterEnable());
		tableViewer.setInput(filterList.getFilters());
		// The connector is compared with "OR " including its trailing space, the exact string the
		// OR radio writes; null or any other value selects AND.
		if(filterList.getConnector()!=null&&filterList.getConnector().equals("OR "))
		{
			this.andButton.setSelection(false);
			this.orButton.setSelection(true);
		}
		else
		{
		   this.andButton.setSelection(true);
		   this.orButton.setSelection(false);		
		}
		tableViewer.refresh();
		refreshEnabled();
	}
	
	/**
	 * Lays out a three-column grid: the table fills columns one and two over four rows, and the
	 * four push buttons stack in column three.
	 */
	public void createContents(Composite parent, FormToolkit toolkit)
	{
		this.parent=parent;
		GridData parentGridData = new GridData(SWT.FILL, SWT.FILL, true,true);
		parent.setLayoutData(parentGridData);
		GridLayout layout2 = new GridLayout(3, false);
		parent.setLayout(layout2);
		filterTable = toolkit.createTable(parent, SWT.FULL_SELECTION);
		toolkit.adapt(filterTable, true, true);
		// special case for filter table: border should cover filter buttons also ...
		filterTable.setData("FormWidgetFactory.drawBorder", "textBorder");
		GridData filterTableGridData = new GridData(SWT.FILL, SWT.FILL, true, true );
		filterTableGridData.horizontalSpan = 2;
		filterTableGridData.verticalSpan = 4;
		
		
		// Caps the table's preferred height at 95 pixels so the grid does not grow the panel to
		// fit every row.
		filterTableGridData.heightHint=95;
		
		filterTable.setLayoutData(filterTableGridData);
		filterTable.setHeaderVisible(true);
		filterTable.setLinesVisible(true);
		
		TableColumn agendaColumn = new TableColumn(filterTable, SWT.NONE);
		agendaColumn.setText(Messages.StatisticsFilterWidget_0);
		
		TableColumn measurementColumn = new TableColumn(filterTable, SWT.NONE);
		measurementColumn.setText(Messages.StatisticsFilterWidget_1);

		TableColumn statColumn = new TableColumn(filterTable, SWT.NONE);
		statColumn.setText(Messages.StatisticsFilterWidget_2);

		
		TableColumn opColumn = new TableColumn(filterTable, SWT.NONE);
		opColumn.setText(Messages.StatisticsFilterWidget_3);

		TableColumn valueColumn = new TableColumn(filterTable, SWT.NONE);
		valueColumn.setText(Messages.StatisticsFilterWidget_4);
		
		
		// A section client opened the first time has no size yet: its section's width is taken.
		Rectangle area = parent.getSize().x > 0 ? parent.getClientArea() : parent.getParent().getClientArea();
		ScrollBar vBar = filterTable.getVerticalBar();
		// Column widths are shares of the parent's client area, less the table trim, the vertical
		// scroll bar and a 95 pixel allowance; never below none.
		int width = Math.max(0, area.width - filterTable.computeTrim(0,0,0,0).width -  vBar.getSize().x - 95);
		TableLayout tableLayout = new TableLayout();
		
		
		// The five shares add up to 64/64 of the computed width. For example, a width of 640 gives
		// 150, 250, 100, 60 and 80 pixels; only the operator column is created non-resizable.
		tableLayout.addColumnData(new ColumnPixelData(width * 15 / 64, true));
		tableLayout.addColumnData(new ColumnPixelData(width * 25 / 64, true));
		tableLayout.addColumnData(new ColumnPixelData(width * 10 / 64, true));
		tableLayout.addColumnData(new ColumnPixelData(width * 6 / 64, false));
		tableLayout.addColumnData(new ColumnPixelData(width * 8 / 64, true));
		
		filterTable.setLayout(tableLayout);
		
		
		tableViewer = new TableViewer(filterTable); 
		tableViewer.setContentProvider(new FilterContentProvider());
		tableViewer.setLabelProvider(new FilterLabelProvider());
		
		 // The context menu is built on the table's shell and attached to the table, so it opens
		 // on right-click inside the table.
		 filterTable.setMenu(createContextMenu(filterTable.getShell()));	
		
		// the table spans the first two columns, the buttons are lined up in the third
		addRowButton = toolkit.createButton(parent, Messages.StatisticsFilterWidget_5, SWT.PUSH);
		GridData addRowButtonGridData = new GridData();
		addRowButtonGridData.widthHint = 80;
		addRowButtonGridData.horizontalAlignment =  SWT.END;
		addRowButtonGridData.grabExcessHorizontalSpace =  false;
		addRowButton.setLayoutData(addRowButtonGridData);
		
		removeRowButton = toolkit.createButton(parent, Messages.StatisticsFilterWidget_6, SWT.PUSH);
		GridData removeRowButtonGridData = new GridData();
		removeRowButtonGridData.widthHint = 80;
		removeRowButtonGridData.horizontalAlignment =  SWT.END;
		removeRowButtonGridData.grabExcessHorizontalSpace =  false;
		removeRowButton.setLayoutData(removeRowButtonGridData);
		
		
		editButton = toolkit.createButton(parent, Messages.StatisticsFilterWidget_7, SWT.PUSH);
		GridData editButtonGridData = new GridData();
		editButtonGridData.widthHint = 80;
		editButtonGridData.horizontalAlignment =  SWT.END;
		editButtonGridData.grabExcessHorizontalSpace =  false;
		editButton.setLayoutData(editButtonGridData);
		
		
		
		// This is the only button that grabs excess width, which lets column three widen while all
		// four buttons stay right-aligned.
		clearFilterButton = toolkit.createButton(parent,Messages.ReportFormPage_clearFilter, SWT.PUSH);
		GridData clearFilterButtonGridData = new GridData();
		clearFilterButtonGridData.horizontalAlignment =  SWT.END;
		clearFilterButtonGridData.grabExcessHorizontalSpace =  true;
		clearFilterButtonGridData.widthHint = 80;
		clearFilterButton.setLayoutData(clearFilterButtonGridData);
		
		// After the four button rows, the grid fills a fifth row in order: AND in column one, OR
		// in column two, and the checkbox in column three.
		andButton=toolkit.createButton(parent, "Match all conditions", SWT.RADIO);
		orButton=toolkit.createButton(parent, "Match any of the conditions", SWT.RADIO);
		
		// checkbox to enable/disable the statistics filter
		statisticsFilterEnable=toolkit.createButton(parent, Messages.StatisticsFilterWidget_8, SWT.CHECK);
		GridData statisticsFilterEnableData = new GridData();
		statisticsFilterEnableData.horizontalAlignment =  SWT.END;
		statisticsFilterEnable.setLayoutData(statisticsFilterEnableData);
		// The checkbox writes straight to the template's filter list on every toggle;
		// updateTemplate is what reads the flag back.
		statisticsFilterEnable.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				report.getTemplate().getFilterList().setStatFilterEnable(statisticsFilterEnable.getSelection());
			}
		});	
		
		
		
		
		
		// Each column is packed to its current content, headers only at this point, and the table
		// is then packed.
		int n = filterTable.getColumnCount();
		for (int i = 0; i < n; i++) 
		{
			TableColumn _column = filterTable.getColumn (i);
			_column.pack ();
		}
		filterTable.pack();
			
		toolkit.paintBordersFor(parent);
		
		// Must follow creation of the viewer and all buttons, since the listeners are attached to
		// them.
		attachListeners();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(tableViewer.getControl(), 
		"com.zentera.webload.Reporter.Filtering_by_Statistics-based_Time");
	}
	
	/**
	 * The filter is created empty and filled in by the dialog. It is appended only when the dialog
	 * returns OK, so a cancelled dialog discards it.
	 */
	private void addRow()
	{
		Filter filter = new Filter();
		StatisticsFilterDialog statisticDialog = new StatisticsFilterDialog(parent.getShell(), report.getSession(), filter);
		int result = statisticDialog.open();	
		if(result == Window.OK)
		{
			filterList.addFilter(filter);
		}
	}
	
	/**
	 * The table reports -1 when no row is selected.
	 */
	private boolean isRowSelected()
	{
		if (filterTable.getSelectionIndex() != -1)
			return true;
		return false;
	}
	
	/**
	 * The button and menu item are disabled without a selection, so reaching here with none is
	 * only logged.
	 */
	private void removeRow()
	{
		if (isRowSelected() == false) // remove row button should be disabled
		{
			log.warn("remove row should not have been enabled");
			return;
		}
		
		// Removes by table index, which matches the filter list index because the content provider
		// lists filters in list order and no sorter is set.
		filterList.removeFilter(filterTable.getSelectionIndex());
	}
	
	/**
	 * The dialog edits the given filter object in place; its return code is ignored here.
	 */
	protected void editRow(Filter filter)
	{
		StatisticsFilterDialog statisticDialog = new StatisticsFilterDialog(parent.getShell(), report.getSession(), filter);
		statisticDialog.open();	
	}
	
	/**
	 * Clearing is offered only while the filter list reports an active filter.
	 */
	private boolean canClearFilter()
	{
		return filterList.isFilterActive();
		
	}
	
	private void attachListeners()
	{
		
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// A double-click on a row edits the first selected element if it is a Filter; a
				// double-click with no selection does nothing.
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();			
				Object element = selection.getFirstElement();
				if (element != null && element instanceof Filter)
					editRow((Filter)element);
			}
		});
			
		// Every selection change re-evaluates which buttons are enabled.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				refreshEnabled();
			}		
		});		
		
		clearFilterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				if (canClearFilter() == false)
				{
					log.warn("clear should not have been enabled");
					return;
				}
				
				MessageBox messageBox = new MessageBox(clearFilterButton.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messageBox.setMessage(Messages.ReportFormPage_clearFilterConfirm);
				messageBox.setText(Messages.dialogs_title_Confirm_Delete);
				int result = messageBox.open();
				// YES breaks out to the reset below; NO returns and leaves the filters unchanged.
				switch(result)
				{
					case SWT.YES:
						break;
					case SWT.NO:
						return;
				}
				filterList.reset();
			}
		});
		
		addRowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				addRow();
			}
		});
		
		removeRowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				removeRow();
			}
		});
		
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();			
				// Opens the edit dialog on the first selected element.
				if(selection.size() == 1 || selection.getFirstElement() instanceof Filter)
					editRow((Filter)selection.getFirstElement());
			}
		});
		
		andButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The connector string keeps its trailing space, which updateTemplate's "OR "
				// comparison depends on.
				filterList.setConnector("AND ");
			}
		});
		
		
		orButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				filterList.setConnector("OR ");
			}
		});
		
	}
	
	/**
	 * The local menu items shadow the button fields of the same name, so the menu listener below
	 * toggles these items rather than the push buttons.
	 */
	private Menu createContextMenu(final Shell shell)
	{
		
		Menu popupMenu = new Menu(shell, SWT.POP_UP);
		// The add item is never disabled, so a filter can be added with or without a row selected.
		MenuItem addRowItem = new MenuItem(popupMenu, SWT.POP_UP);
		addRowItem.setText(Messages.StatisticsFilterWidget_11);
		addRowItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				addRow();
			}
		});
		final MenuItem removeRowButton = new MenuItem(popupMenu, SWT.POP_UP);
		removeRowButton.setText(Messages.StatisticsFilterWidget_12);
		removeRowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				removeRow();
			}
		});
		final MenuItem editButton = new MenuItem(popupMenu, SWT.POP_UP);
		editButton.setText(Messages.StatisticsFilterWidget_13);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				
				IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();			
				if(selection.size() == 1 || selection.getFirstElement() instanceof Filter)
					editRow((Filter)selection.getFirstElement());
			}
		});
		// separator
		new MenuItem(popupMenu, SWT.SEPARATOR);
		
		popupMenu.addMenuListener(new MenuListener() {
			public void menuHidden(MenuEvent e) {				
			}
			// Enablement is recomputed each time the menu opens, because the selection may have
			// changed since it was last shown.
			public void menuShown(MenuEvent e) {
				removeRowButton.setEnabled(isRowSelected());
				editButton.setEnabled(isRowSelected());
			}
		});
		
		return popupMenu;
	}

	/**
	 * Needs filterList to be set, so it is safe only after updateTemplate has run at least once.
	 */
	public void refreshEnabled()
	{
		removeRowButton.setEnabled(isRowSelected());
		editButton.setEnabled(isRowSelected());
		clearFilterButton.setEnabled(canClearFilter());
	}
	
	/**
	 * Redraws the rows from the current filter list, then updates the button states to match.
	 */
	public void refresh()
	{
		tableViewer.refresh();
		refreshEnabled();
	}
}
