/*
 * A base dialog for picking stored load sessions. It filters sessions by a name typed into a text
 * field and by a time range chosen on a slider, and lists them newest-first in a sortable
 * three-column table. Building the dialog area runs in a fixed order: the red info label, the
 * import group, the search group, the subclass's selected-sessions area, and then the listeners
 * that link them. Each keystroke or slider move queries the database through getSessionList, which
 * uses the subclass's search criteria and validation. Subclasses provide the table style, the
 * selected-sessions area, opening an element, importing, and the check that decides whether OK
 * closes the dialog.
 */
package com.zentera.webload.reporter.ui.dialogs.sessions;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.database.SearchCriteria;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.providers.SessionListContentProvider;
import com.zentera.webload.reporter.ui.providers.SessionListLabelProvider;
import com.zentera.webload.reporter.ui.providers.SessionsViewSorter;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSessionDialog extends TrayDialog {

	/**
	 * Column count of the search group's grid; the name label, text field, slider (two cells) and
	 * range label fill one row of five, and the table spans all of them.
	 */
	protected static final int WIDGET_COLUMNS = 5;
	
	/**
	 * Width hint in pixels for the whole dialog area.
	 */
	private static final int LIST_WIDTH = 700;
	
	/**
	 * Created in configureShell, which JFace runs before the dialog area is built, and disposed in
	 * close.
	 */
	protected FormToolkit toolkit;
	
	protected Color whiteColor;
	
	protected Text pathText;
	
	protected Table table;
	
	protected TableViewer tableViewer;

	/**
	 * Holds the answer from a message box a subclass opens, such as SWT.YES.
	 */
	protected int result;
	
	protected Text keywordsText;
	
    protected Label infoLabel;
	
    protected Table findSessionsTable;
    
	protected Label todayLabel;
	
	protected SessionData mainSession;
	
	protected Button removeButton;
	
	protected Button setAsMainButton;
	
	protected Button buttonHelp;

	protected Button buttonOK;
	
	protected Button buttonCancel;
	
	/**
	 * Slider positions map to these constants by ordinal, so their order sets which range each
	 * position selects; a days value of -1 means no time limit and equals ALL_DAYS.
	 */
	enum TimeSearchRange {
		ALL(Messages.SessionSelectionDialog_1, -1),
		LAST_YEAR(Messages.SessionSelectionDialog_2, 365),
		LAST_3_MONTH(Messages.SessionSelectionDialog_3, 90),
		LAST_MONTH(Messages.SessionSelectionDialog_4, 30),
		LAST_WEEK(Messages.SessionSelectionDialog_5, 7),
		LAST_3_DAYS(Messages.SessionSelectionDialog_6, 3),
		LAST_DAY(Messages.SessionSelectionDialog_7, 1);
		
		private final int days;
		
		private final String description;
		
		private TimeSearchRange(String description, int days) {
			this.days = days;
			this.description = description;
		}

		public String getDescription() {
			return this.description;
		}
		
		public int getDays() {
			return days;
		}		
	};

	/**
	 * Starts as ALL, which matches the first description shown in todayLabel before the slider is
	 * moved.
	 */
	TimeSearchRange currentRange = TimeSearchRange.ALL;
	
	protected Button importButton;

	protected Scale timeRangeScale;
	
	/**
	 * Marker that getDays returns for the ALL range; a subclass compares against it to skip the
	 * date filter.
	 */
	protected static final int ALL_DAYS = -1;
	
	protected Logger log = LoggerFactory.getLogger(getClass());


	/**
	 * Constructor for AbstractSessionDialog.
	 */
	public AbstractSessionDialog(Shell parentShell) {
		super(parentShell);
		// Adds SWT.RESIZE to the inherited shell style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	    currentRange = TimeSearchRange.ALL;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		setHelpAvailable(true);
		toolkit = new FormToolkit(shell.getDisplay());
		whiteColor = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setBackground(whiteColor);
		// The cast expects the parent dialog to have given its area GridData; the 700-pixel hint
		// then sets the area's width.
		GridData gridData = (GridData)composite.getLayoutData();
		gridData.widthHint = LIST_WIDTH ;

		// The order matters: attachListeners runs last because it registers on keywordsText,
		// timeRangeScale and tableViewer, and these exist only after createFindSessions.
		createInfoLable(composite);		
		createImportArea(composite);		
		createFindSessions(composite);
		createSelectedSessions(composite);
		attachListeners();		

		return composite;
	}


	private void createInfoLable(Composite composite) {
		// Starts empty and shows red text; subclasses write messages here, for example when OK is
		// refused.
		infoLabel = toolkit.createLabel(composite, "");
		GridData infoLabelGridData = new GridData();
		infoLabelGridData.horizontalAlignment = GridData.FILL;
		infoLabelGridData.heightHint = 20;
		infoLabelGridData.grabExcessHorizontalSpace = true;
		infoLabel.setLayoutData(infoLabelGridData);
		infoLabel.setForeground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED));
	}


	/**
	 * Builds a three-cell row: a label, a read-only path field and a browse button.
	 */
	protected void createImportArea(Composite composite) {
		Group sessionFileGroup =  new Group(composite, SWT.NONE);
		sessionFileGroup.setText(Messages.AbstractSessionDialog_0);
		toolkit.adapt(sessionFileGroup);
		GridData sessionFileGroupGridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		sessionFileGroup.setLayoutData(sessionFileGroupGridData);	
		GridLayout layout = new GridLayout(3, false);
		sessionFileGroup.setLayout(layout);

		Label importLabel = toolkit.createLabel(sessionFileGroup, Messages.AbstractSessionDialog_1);
		GridData imporLabelGridData = new GridData(SWT.NONE, SWT.CENTER, false, false);	
		importLabel.setLayoutData(imporLabelGridData);

		pathText = toolkit.createText(sessionFileGroup, "", SWT.BORDER | SWT.READ_ONLY);
		GridData pathTextGridData = new GridData(SWT.FILL, SWT.FILL, true, true);	
		pathText.setLayoutData(pathTextGridData);
		pathText.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		pathText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);

		importButton = toolkit.createButton(sessionFileGroup,  Messages.Browse_Button, SWT.PUSH);		

		GridData importButtonGridData = new GridData();
		importButtonGridData.horizontalAlignment = SWT.RIGHT;
		importButtonGridData.widthHint = 80;
		importButton.setLayoutData(importButtonGridData);
		importButton.addListener(SWT.Selection , new Listener() {
			public void handleEvent(Event event) {
				// Passes true, so the subclass's import runs with duplicates ignored.
				importSession(true);
			}
		});
	}

	private void createFindSessions(Composite parent) {
		Group searchByKeywordsGroup =  new Group(parent, SWT.NONE);
		searchByKeywordsGroup.setText(Messages.SessionSelectionDialog_Find_sessions);

		toolkit.adapt(searchByKeywordsGroup);
		GridData searchByKeywordsGroupGridData =
			new GridData(SWT.FILL, SWT.FILL, true, true);
		searchByKeywordsGroupGridData.horizontalSpan = WIDGET_COLUMNS;
		searchByKeywordsGroupGridData.verticalIndent = 10;
		searchByKeywordsGroup.setLayoutData(searchByKeywordsGroupGridData);
		GridLayout layout = new GridLayout(WIDGET_COLUMNS, false);
		searchByKeywordsGroup.setLayout(layout);

		toolkit.createLabel(searchByKeywordsGroup, Messages.SessionSelectionDialog_Session_name);
		keywordsText = toolkit.createText(searchByKeywordsGroup, "");
		GridData keywordsTextGridData = new GridData();
		keywordsTextGridData.grabExcessHorizontalSpace = true;
		keywordsTextGridData.horizontalAlignment = GridData.FILL;
		keywordsText.setLayoutData(keywordsTextGridData);

		timeRangeScale = new Scale (searchByKeywordsGroup, SWT.NONE);
		toolkit.adapt(timeRangeScale, true, true);
		GridData timeRangeScaleGridData = new GridData();
		timeRangeScaleGridData.horizontalSpan = 2;
		timeRangeScaleGridData.horizontalAlignment = SWT.RIGHT;
		timeRangeScaleGridData.grabExcessHorizontalSpace = true;
		timeRangeScale.setLayoutData(timeRangeScaleGridData);
		// Positions run from 1 to the number of ranges; with seven ranges, 1 selects ALL and 7
		// selects LAST_DAY.
		timeRangeScale.setMaximum(TimeSearchRange.values().length);
		timeRangeScale.setMinimum(1);
		timeRangeScale.setIncrement(1);
		timeRangeScale.setPageIncrement(1);

		todayLabel = toolkit.createLabel(searchByKeywordsGroup, TimeSearchRange.values()[0].getDescription());		
		GridData todayLabelGridData = new GridData();
		todayLabelGridData.horizontalAlignment = GridData.FILL;
		todayLabelGridData.grabExcessHorizontalSpace = true;
		todayLabel.setLayoutData(todayLabelGridData);

		Composite tableComposite = toolkit.createComposite(searchByKeywordsGroup);
		// The table gets a 175-pixel height hint, spans all five columns and grows with the
		// dialog.
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 175).
		span(WIDGET_COLUMNS, SWT.DEFAULT).applyTo(tableComposite);
		
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);

		findSessionsTable = new Table(tableComposite, getTableStyle());
		findSessionsTable.setHeaderVisible(true);
		findSessionsTable.setLinesVisible(true);

		TableColumn column1 = new TableColumn(findSessionsTable, SWT.LEFT);
		column1.setText(Messages.SessionView_name);
		// Each column header asks the sorter to sort by that column's index (0 name, 1 from, 2 to)
		// and then refreshes so the new order shows; the cast works because a SessionsViewSorter
		// is installed below.
		column1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((SessionsViewSorter)tableViewer.getSorter())
				.doSort(0);
				tableViewer.refresh();
			}
		});
		TableColumn column2 = new TableColumn(findSessionsTable, SWT.LEFT);
		column2.setText(Messages.SessionView_from);
		column2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((SessionsViewSorter)tableViewer.getSorter())
				.doSort(1);
				tableViewer.refresh();
			}
		});
		TableColumn column3 = new TableColumn(findSessionsTable, SWT.LEFT);
		column3.setText(Messages.SessionView_to);
		column3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((SessionsViewSorter)tableViewer.getSorter())
				.doSort(2);
				tableViewer.refresh();
			}
		});



		tableViewer = new TableViewer(findSessionsTable);
		tableViewer.setContentProvider(new SessionListContentProvider());
		tableViewer.setLabelProvider(new SessionListLabelProvider());
		tableViewer.setSorter(new SessionsViewSorter());

		findSessionsTable.setFocus();

		// The 4:3:3 weights give the name column 40% of the table width and each time column 30%.
		tableColumnLayout.setColumnData(column1, new ColumnWeightData(4));
		tableColumnLayout.setColumnData(column2, new ColumnWeightData(3));
		tableColumnLayout.setColumnData(column3, new ColumnWeightData(3));
	    toolkit.paintBordersFor(searchByKeywordsGroup);
	}




	protected void attachListeners() {
		keywordsText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Every key release runs a fresh database query with the current text, so the list
				// follows typing.
				tableViewer.setInput(getSessionList());
			}
		});
		timeRangeScale.addListener (SWT.Selection, new Listener() {
			@SuppressWarnings("synthetic-access")
			public void handleEvent(Event event) {
				// scale positions start at 1, range values at index 0
				currentRange = TimeSearchRange.values()[timeRangeScale.getSelection()-1]; 
			     tableViewer.setInput(getSessionList());
			     // The label is updated after the query so it names the range that now applies.
			     todayLabel.setText(currentRange.getDescription());
			}
		});
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			@SuppressWarnings("synthetic-access")
			public void doubleClick(DoubleClickEvent event) {
				// A double click on a row hands control to the subclass.
				openElement();
			}
		});
	}

	protected abstract void openElement();
	
	/**
	 * @return sessions matching the current search criteria, in reverse order
	 */
	protected List<SessionData> getSessionList() {
		// The criteria come from the subclass, so the filter on name and time is defined there.
		SearchCriteria searchCriteria = getSearchCriteria();

		List<SessionData> sessionsList;  
		
		try{ 
			sessionsList = ServiceLocator.getDatabaseServiceProvider().getDatabase().findSessions(searchCriteria);
			// A subclass may throw SQLException here as well, which is handled the same way as a
			// failed query.
			validateSessionList(sessionsList);
		} catch(SQLException e) {
			MessageUtils.showError(getShell(), 
					Messages.SessionSelectionDialog_Database_error, e);
			// On a database error the user sees a message and the table gets an empty list.
			sessionsList = Collections.emptyList();
		}
		// Reverses the returned list in place; reversing the empty list changes nothing, so the
		// immutable empty list does not fail here.
		Collections.reverse(sessionsList);
		return sessionsList;
	}

	protected abstract void validateSessionList(List<SessionData> sessionsList) throws SQLException;

	/**
	 * @return SearchCriteria
	 */
	protected abstract SearchCriteria getSearchCriteria();

	protected abstract void createSelectedSessions(Composite parent);
	
	protected abstract int getTableStyle();
	

	public void setMainSession(SessionData mainSession) {
		this.mainSession = mainSession;				
	}

	public abstract List<SessionData> getAdditionalSelectedSessions(); 
	
	public SessionData getMainSession() {
		return mainSession;		
	}
	
	public abstract void setAdditionalSelectedSessions(List<SessionData> additionalSelectedSessions);
		
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		// The button bar, help control and each button's parent are painted white to match the
		// form-styled dialog area.
		parent.setBackground(whiteColor);
		return super.createButtonBar(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createHelpControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createHelpControl(Composite parent) {
		parent.setBackground(whiteColor);
		return super.createHelpControl(parent);
	}

	
	
	protected void okPressed() {
	    // When validation fails the method returns and the dialog stays open; only a passing check
	    // lets the parent close it with OK.
	    if (!validateOK()){
	    		return;
	    }
	    super.okPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close() {
		// Disposes the toolkit made in configureShell before the window closes.
		toolkit.dispose();
		return super.close();
	}

	
	protected abstract boolean validateOK();
	
	protected abstract boolean importSession(boolean ignoreDuplications);
	
	
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		parent.setBackground(whiteColor);
		return super.createButton(parent, id, label, defaultButton);
	}


}
