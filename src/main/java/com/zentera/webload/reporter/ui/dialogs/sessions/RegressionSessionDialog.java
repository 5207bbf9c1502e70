/*
 * Lets the user choose several load sessions for a regression chart. Sessions found by the
 * inherited search table are added with the Add button or by opening them, collected in
 * selectedSessions and shown in a second table whose viewer reads that same list. One of them is
 * the main session: highlightMainSession keeps it at index 0 and paints that row red, and the
 * remove and set-as-main handlers rely on that ordering. On OK, validateOK demands a main session
 * and at least two sessions. It offers to relocate any session whose file no longer exists through
 * importSession, which imports a .ls file into the database and appends the new session.
 */
package com.zentera.webload.reporter.ui.dialogs.sessions;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.database.ImportAdapter;
import com.zentera.webload.reporter.database.SearchCriteria;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.providers.SessionListContentProvider;
import com.zentera.webload.reporter.ui.providers.SessionListLabelProvider;
import com.zentera.webload.reporter.ui.providers.SessionsViewSorter;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class RegressionSessionDialog extends AbstractSessionDialog {

	// List of the session selected by the user
	protected List<SessionData> selectedSessions = new ArrayList<SessionData>();
	// Selected session Viewer (table of selected sessions)
	protected Table selectedSessionsTable;
	protected TableViewer selectedSessionsViewer;

	
	public RegressionSessionDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Sets the window title and ties the shell to the help context for creating regression charts,
	 * so the platform help key opens that topic.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.SessionSelectionDialog_title);
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						shell,
						"com.zentera.webload.Reporter.Creating_Regression_Chart");
	}


	/**
	 * Builds the lower part of the dialog: an Add button that runs openElement, then a group
	 * holding the selected-sessions table, the set-as-main button and the remove button; the
	 * button and the group each span 5 columns of the parent grid.
	 */
	@Override
	protected void createSelectedSessions(Composite parent) {

		Button addButton = toolkit.createButton(parent, Messages.RegressionSessionDialog_3, SWT.PUSH);
		GridData addButtonGridData = new GridData();
		addButtonGridData.grabExcessHorizontalSpace = true;
		addButtonGridData.verticalIndent = 5;
		addButtonGridData.horizontalAlignment = SWT.CENTER;
		addButtonGridData.widthHint = 120;
		addButtonGridData.horizontalSpan = 5;
		addButton.setLayoutData(addButtonGridData);
		addButton.setImage(Activator.getDefault().getImage("ADD_ICON")); //$NON-NLS-1$
		
		addButton.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				openElement();	
			}
		});
		
		Group selectedSessionsGroup = new Group(parent, SWT.NONE);
		selectedSessionsGroup.setText(Messages.SessionSelectionDialog_Selected_sessions);
		toolkit.adapt(selectedSessionsGroup);
		GridData selectedSessionsGroupGridData = new GridData();
		selectedSessionsGroupGridData.grabExcessHorizontalSpace = true;
		selectedSessionsGroupGridData.horizontalAlignment = SWT.FILL;
		selectedSessionsGroupGridData.horizontalSpan = 5;
		selectedSessionsGroup.setLayoutData(selectedSessionsGroupGridData);

		GridLayout layout = new GridLayout(5, false);
		selectedSessionsGroup.setLayout(layout);
		
		Composite tableComposite = toolkit.createComposite(selectedSessionsGroup);
		// The 90-pixel height hint gives the table a modest default height, while grab(true, true)
		// lets it grow with the dialog.
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT,90).span(5, SWT.DEFAULT).applyTo(tableComposite);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);
		
		// SWT.SINGLE means getSelectionIndex in the remove and set-as-main handlers always refers
		// to exactly one row.
		selectedSessionsTable = new Table(tableComposite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		selectedSessionsTable.setHeaderVisible(true);
		selectedSessionsTable.setLinesVisible(true);
		TableColumn column1 = new TableColumn (selectedSessionsTable, SWT.LEFT);
		column1.setText (Messages.SessionView_name);
		TableColumn column2 = new TableColumn (selectedSessionsTable, SWT.LEFT);
		column2.setText (Messages.SessionView_from);
		TableColumn column3 = new TableColumn (selectedSessionsTable, SWT.LEFT);
		column3.setText (Messages.SessionView_to);
		
		// Weights 4:3:3 split the table width into 40% for the name and 30% each for the from and
		// to columns, and TableColumnLayout recomputes them on resize.
		tableColumnLayout.setColumnData(column1, new ColumnWeightData(4));
		tableColumnLayout.setColumnData(column2, new ColumnWeightData(3));
		tableColumnLayout.setColumnData(column3, new ColumnWeightData(3));
		
		
		selectedSessionsViewer = new TableViewer(selectedSessionsTable);
		selectedSessionsViewer.setContentProvider(new SessionListContentProvider());
		selectedSessionsViewer.setLabelProvider(new SessionListLabelProvider());
		// The list object itself is the input, so later changes to selectedSessions appear after
		// refresh without calling setInput again.
		selectedSessionsViewer.setInput(selectedSessions);
		
		// Keeps the set-as-main and remove buttons enabled only while a row of this table is
		// selected.
		selectedSessionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				selectedSessionsEnabled();
			}
		});
				
		GridData mainButtonGridData = new GridData();
		mainButtonGridData.grabExcessHorizontalSpace = false;
		mainButtonGridData.horizontalAlignment = SWT.LEFT;
		mainButtonGridData.widthHint = 120;
		
		createSetAsMainButton(selectedSessionsGroup, mainButtonGridData);
		
		removeButton = toolkit.createButton(selectedSessionsGroup, Messages.SessionSelectionDialog_10, SWT.PUSH);
		GridData removeButtonGridData = new GridData();
		removeButtonGridData.grabExcessHorizontalSpace = false;
		removeButtonGridData.horizontalAlignment = SWT.LEFT;
		removeButtonGridData.widthHint = 80;
		removeButton.setLayoutData(removeButtonGridData);
		
		removeButton.addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				int index = selectedSessionsTable.getSelectionIndex();
				if (index == -1) {
					return;
				}
				// Because the main session is kept at index 0, taking element 0 leaves the main
				// session unchanged unless it was the row just removed; e.g. removing M from [M,
				// A, B] makes A the main session.
				selectedSessions.remove(index);
				if (selectedSessions.size() > 0) {
					mainSession = selectedSessions.get(0);
				}
				// If the list became empty, mainSession still holds the removed session at this
				// point; highlightMainSession then clears it.
				selectedSessionsViewer.refresh();
				highlightMainSession();
				infoLabel.setText(""); //$NON-NLS-1$
			}
			
		});
		
		toolkit.paintBordersFor(selectedSessionsGroup);
	}

	protected void createSetAsMainButton(Group selectedSessionsGroup, GridData mainButtonGridData) {
		setAsMainButton = toolkit.createButton(selectedSessionsGroup, Messages.SessionSelectionDialog_8, SWT.PUSH);
		setAsMainButton.setLayoutData(mainButtonGridData);
		setAsMainButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// No sorter is set on this viewer, so the table row index equals the index in
				// selectedSessions.
				int index = selectedSessionsTable.getSelectionIndex();
				if (index == -1) {
					return;
				}
				mainSession = selectedSessions.get(index);
				selectedSessionsTable.deselectAll();
				// Moves the chosen session to index 0 and paints it red; e.g. choosing row 2 of
				// [A, B, C] gives [C, A, B].
				highlightMainSession();		
				infoLabel.setText(""); //$NON-NLS-1$
			}

		});
	}
	
	/**
	 * setAsMainButton is checked for null because it is only assigned inside
	 * createSetAsMainButton, while removeButton is created in createSelectedSessions before this
	 * listener can fire.
	 */
	protected void selectedSessionsEnabled() {
		boolean enabled = false;
		if (selectedSessionsTable.getSelectionIndex() != -1) {
			enabled = true;
		}
		if (setAsMainButton != null) {
			setAsMainButton.setEnabled(enabled);
		}
		removeButton.setEnabled(enabled);
	}
		
	/**
	 * Copies every row selected in the search table, which allows multiple selection here, into
	 * selectedSessions. A session already present is skipped with a notice instead of being added
	 * twice, and if there is no main session the first one added becomes it.
	 */
	@Override
	protected void openElement() {
		TableItem[] tItems = findSessionsTable.getSelection();
		infoLabel.setText(""); //$NON-NLS-1$
		
		for (TableItem selectedItem : tItems) {

			SessionData selectedSession = (SessionData) selectedItem.getData();
    		if (selectedSessions.contains(selectedSession)) {
    			infoLabel.setText(Messages.SessionSelectionDialog_23);
				continue;
			}
			if (mainSession == null) {
				mainSession = selectedSession;
			}
			selectedSessions.add(selectedSession);
				
			// warn when more sessions are selected than can be shown
			if (selectedSessions.size() > 6
					&& setAsMainButton != null) {
			    infoLabel.setText(Messages.SessionSelectionDialog_24);
			}
		}
		selectedSessionsViewer.refresh();
		findSessionsTable.deselectAll();
		// Reorders the list so the main session sits at index 0 and is painted red.
		highlightMainSession();
	}
		
	/**
	 * Appends the session the superclass stored in mainSession, so a main session passed in before
	 * the dialog opens is listed; on an empty list it lands at index 0, where highlightMainSession
	 * expects it.
	 */
	@Override
	public void setMainSession(SessionData sessionData) {
		super.setMainSession(sessionData);
		selectedSessions.add(this.mainSession);
	}
	
	/**
     * All sessions selected by the user, including the main session.
     * 
     * @return sessionList
     */	
	public List<SessionData> getAllSelectedSessions() {
		// Returns the dialog's own list rather than a copy, so it reflects any removal done by
		// getAdditionalSelectedSessions.
		return selectedSessions;
	}

	
	/**
     * Removes the main session from the selected sessions and returns
     * the remaining ones.
     * 
     * @return sessionList  
     */
	@Override
	public List<SessionData> getAdditionalSelectedSessions() {
		// Removes from the shared list itself, so after this call getAllSelectedSessions and the
		// selected table no longer contain the main session.
		if (selectedSessions.contains(mainSession)) {
			selectedSessions.remove(mainSession);
		}
		return selectedSessions;
	}
	
	@Override
	public void setAdditionalSelectedSessions(List<SessionData> sessions) {
		// Appends after whatever is already selected, for example after a main session added by
		// setMainSession; it neither skips duplicates nor refreshes the viewer.
		selectedSessions.addAll(sessions);
	}

	/**
	 * Clears mainSession when the list is empty or no longer contains it. Otherwise it moves the
	 * main session to index 0, refreshes the viewer if it moved and paints row 0 red. With an
	 * empty list or no main session it returns before touching the table.
	 */
	private void highlightMainSession() {
		
		if (selectedSessions.isEmpty()) {
			mainSession = null;
			return;
		}
		if (!selectedSessions.contains(mainSession)) {
			mainSession = null;
		}
		
		int index = selectedSessions.indexOf(mainSession);
		if (index == -1) {
			return;
		}
		if (index > 0) {
			selectedSessions.remove(index);
			selectedSessions.add(0, mainSession);
			selectedSessionsViewer.refresh();
		}
		
		TableItem ti = selectedSessionsTable.getItem(0);
		ti.setForeground(selectedSessionsTable.getDisplay().getSystemColor(SWT.COLOR_RED));

	}
		
	/**
	 * super.create() has built the widgets, so the search viewer can now be filled; the initial
	 * highlight covers a main session supplied through setMainSession before the dialog opened.
	 */
	@Override
	public void create() {
		super.create();
		tableViewer.setInput(getSessionList());
		((SessionsViewSorter) tableViewer.getSorter()).doSort(1);
		((SessionsViewSorter) tableViewer.getSorter()).doSort(1);
		highlightMainSession();
		tableViewer.refresh();
	}

	@Override
	protected int getTableStyle() {
		// SWT.MULTI lets one Add click move several found sessions at once.
		return SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI;
	}

	/**
	 * Shown by validateSessionList when the whole database has no sessions.
	 */
	protected String getEmptyDatabaseMsg() {
		return Messages.SingleSessionDialog_3;
	}

	/**
	 * Refuses OK without a main session or with fewer than two sessions; e.g. a single selected
	 * session shows RegressionSessionDialog_1. Then each session whose file is missing asks the
	 * user through sessionNotFound, and Cancel or closing that question stops the OK.
	 */
	@Override
	protected boolean validateOK() {
		if (mainSession == null) {
			infoLabel.setText(Messages.RegressionSessionDialog_0);
			return false;
		}
		
		if (selectedSessions.size() < 2) {
			infoLabel.setText(Messages.RegressionSessionDialog_1);
			return false;
		}
		
		// Iterates over a copy because choosing Yes in sessionNotFound calls importSession, which
		// may append to selectedSessions during the loop.
		for (SessionData sessionData : new ArrayList<SessionData>(selectedSessions)) {

			File e = new File(sessionData.getPath());
			if (!e.exists()) {
				boolean isValid = sessionNotFound(sessionData);
				if (!isValid) {
					return false;
				}
			}
			
		}
		
		return true;
	}
	
	/**
	 * Returns false only when the user cancels or closes the question. Yes runs a file import and
	 * No keeps the stored measurements; both let validation go on to the next session.
	 */
	private boolean sessionNotFound(SessionData session) {
		String[] buttons = {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL};
		String message = NLS.bind("The selected session file was not found in the original location.\nDo you want to select the file's new location?\nOriginal location: {0}\nYes - browse new location; No - continue with existing measurements", session.getPath()); //$NON-NLS-1$
		MessageDialog dialog = new MessageDialog(getShell(), "Session File Not Found", null, message, MessageDialog.QUESTION, buttons, 0); //$NON-NLS-1$
		int choice = dialog.open();
		
		switch(choice) {
		case 0:
			importSession(false);
			break;
		case 1:
			break;
		case 2:
		// MessageDialog returns -1 when it is closed without pressing a button.
		case -1:
			return false;
		default:
			break;
		}
		return true;
	}

	
	/**
	 * Opens a file chooser for .ls files, imports the file and treats a positive result from
	 * ImportAdapter.doImport as the database id of the new session. The session is added, and
	 * becomes main if none exists, unless it is already selected; a non-positive result clears the
	 * path field. Every path returns false.
	 */
	@Override
	protected boolean importSession(boolean close) {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
		String[] extensions = {"*.ls"}; //$NON-NLS-1$
		dialog.setFilterExtensions(extensions);
		String fileName = dialog.open();
		
		if (StringUtils.isBlank(fileName)) {
			log.debug("no file selected . import action canceled");
			return false;
		}
		
		int result = ImportAdapter.doImport(getShell(), fileName);
		
		
		if (result > 0) {
		    SessionData newSession;
            try {
                newSession = ServiceLocator.getDatabaseServiceProvider().getDatabase().getSessionById(result);
            } catch (SQLException e) {
                // A database failure is logged and then handled like a missing session below.
                log.error("Database error getting session with id " + result, e);
                newSession = null;
            }
            if (newSession != null) {
				if (selectedSessions.contains(newSession)) {
					infoLabel.setText(Messages.RegressionSessionDialog_2);
					return false;
				}
				if (mainSession == null) {
					mainSession = newSession;
				}
				selectedSessions.add(newSession);
				selectedSessionsViewer.refresh();
				highlightMainSession();
		    	infoLabel.setText(""); //$NON-NLS-1$
		    	// Reloads the search table so the newly imported session is listed.
		    	tableViewer.setInput(getSessionList());
		    	pathText.setText(fileName);
            } else {
                infoLabel.setText(Messages.SessionSelectionDialog_15);
                log.error(Messages.SessionSelectionDialog_15);
            }
		} else {
	    	pathText.setText(""); //$NON-NLS-1$
		}
		return false;
	}
	
    /**
     * Queries all sessions with null criteria only when the search found nothing. It shows the
     * empty-database message only if that query also returns nothing, leaving the info label
     * unchanged otherwise.
     */
    @Override
    protected void validateSessionList(List<SessionData> sessions) throws SQLException {
        if (sessions.isEmpty()) {
            SearchCriteria criteria = new SearchCriteria(null, null, null);
            List<SessionData> allsessions = ServiceLocator.getDatabaseServiceProvider().getDatabase().findSessions(criteria);
            if (allsessions.isEmpty()) {
                infoLabel.setText(getEmptyDatabaseMsg());
            }
        } 
    }

    /**
     * Builds keyword criteria from the text field. Unless the selected range is -1 (no time
     * limit), it adds a window ending now and starting that many calendar days earlier at the same
     * time of day, both as yyyy-MM-dd HH:mm:ss strings; e.g. a 7-day range starts exactly seven
     * days before the current moment.
     */
    @Override
    protected SearchCriteria getSearchCriteria() {

        SearchCriteria criteria = new SearchCriteria( keywordsText.getText(), null, null);
        if (currentRange.getDays() != -1) {
            Date toDate=new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(toDate);
            calendar.add(Calendar.DATE, -currentRange.getDays());
            Date fromDate = calendar.getTime();
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            criteria.setStartTime(simpleFormat.format(fromDate));
            criteria.setEndTime(simpleFormat.format(toDate));
            
        }
        return criteria;
    }
}
