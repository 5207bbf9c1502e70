/*
 * Lets the user pick exactly one load session from the search table: selecting a row stores it as
 * mainSession, and opening a row selects it and presses OK. create reloads the table and keeps a
 * preset main session selected only if the list still contains it. validateOK falls back to the
 * table selection before checking that the session file exists. Importing runs ImportSessionAction
 * and clears mainSession, so the session is then taken from the table again.
 */
package com.zentera.webload.reporter.ui.dialogs.sessions;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.database.SearchCriteria;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.session.ImportSessionAction;
import com.zentera.webload.reporter.ui.providers.SessionsViewSorter;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class SingleSessionDialog extends AbstractSessionDialog {

	public SingleSessionDialog(Shell parentShell) {
		super(parentShell);
	}
	
	/**
	 * Sets the title and the help context for searching load sessions.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.SingleSessionDialog_0);
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						shell,
						"com.zentera.webload.Reporter.Searching_for_Load_Sessions");
	}

	/**
	 * SWT.SINGLE keeps getSelectionIndex pointing at the one chosen session.
	 */
	@Override
	protected int getTableStyle() {
		return SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE;
	}
	
	/**
	 * Used when a row is opened: stores that row as main session, then presses OK.
	 */
	@Override
	protected void openElement() {
		selectElement();
		okPressed();
	}

	/**
	 * Before sorting, selects the preset main session's row, or drops the preset if the search
	 * list lacks it. After sorting, the row's current index is set again, which in SWT also
	 * scrolls that row into view.
	 */
	@Override
	public void create() {
		super.create();
		
		List<SessionData> sessionList = getSessionList();
		tableViewer.setInput(sessionList);
		if (mainSession != null) {
			int indexOfSession = sessionList.indexOf(mainSession);
			if (indexOfSession >= 0) {
				findSessionsTable.setSelection(indexOfSession);
			} else {
				mainSession = null;
			}
		}
		((SessionsViewSorter) tableViewer.getSorter()).doSort(1);
		((SessionsViewSorter) tableViewer.getSorter()).doSort(1);
		tableViewer.refresh();
		
		if (mainSession != null) {
			int selectionIndex = findSessionsTable
					.getSelectionIndex();
			findSessionsTable.setSelection(selectionIndex);
		}
		
	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
		// Every selection change in the search table immediately replaces mainSession, so OK uses
		// the last clicked row.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				selectElement();
			}
		});
	}
	
	/**
	 * Left empty: this dialog has no second table of chosen sessions.
	 */
	@Override
	protected void createSelectedSessions(Composite parent) {
	
	}

	@Override
	protected boolean validateOK() {
		// A preset or clicked session takes priority; the current table selection is used only
		// when none is stored.
		if (mainSession == null) {
			int selectionIndex = findSessionsTable.getSelectionIndex();
			if (selectionIndex >= 0) {
				TableItem selectedItem = findSessionsTable.getItem(findSessionsTable.getSelectionIndex());
				mainSession = (SessionData) selectedItem.getData();
			}
		}
		
		if (mainSession == null) {
			infoLabel.setText(Messages.SingleSessionDialog_1);
			return false;
		} 
		
		// A missing file triggers a Yes/No/Cancel question: No accepts the session with the
		// measurements already stored, while Cancel or closing the question (-1) keeps the dialog
		// open.
		File e = new File(mainSession.getPath());
		if (! e.exists()) {
			String[] buttons = {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL};
			String message = NLS.bind("The selected session file was not found in the original location.\nDo you want to select the file's new location?\nOriginal location: {0}\nYes - browse new location; No - continue with existing measurements", mainSession.getPath()); //$NON-NLS-1$
			MessageDialog dialog = new MessageDialog(getShell(), "Session File Not Found", null, message, MessageDialog.QUESTION, buttons, 0); //$NON-NLS-1$
			int choice = dialog.open();
			
			switch(choice) {
			case 0:
				// Choosing Yes runs the import and keeps the dialog open. Since that import sets
				// mainSession to null, the next OK has to take the session from the table again.
				importSession(false);
				return false;
			case 1:
				break;
			case 2:
			case -1:
				return false;
			default:
				break;
			}
			
		}
		return true;
	}

	/**
	 * Returns false when the import action reports failure. On success mainSession is cleared, and
	 * with close set the dialog is closed with the OK return code without going through
	 * validateOK.
	 */
	@Override
	protected boolean importSession(boolean close) {
		ImportSessionAction action = new ImportSessionAction();
		action.run();

		if (!action.isStatusOK()) {
			return false;
		}

		mainSession = null;

		if (close) {
			setReturnCode(OK);
			close();
		}
		return true;
	}

	@Override
	public void setAdditionalSelectedSessions(
			List<SessionData> additionalSessions) {
		// do nothing, single session
	}

	/**
	 * Returns null rather than an empty list, so callers must check for null.
	 */
	@Override
	public List<SessionData> getAdditionalSelectedSessions() {
		return null;
	}
	
	/**
	 * Does nothing when no row is selected, leaving any earlier mainSession in place.
	 */
	protected void selectElement() {
		int selectionIndex = findSessionsTable.getSelectionIndex();
		if (selectionIndex >= 0) {
			TableItem selectedItem = findSessionsTable.getItem(findSessionsTable.getSelectionIndex());
			mainSession = (SessionData) selectedItem.getData();
		}
	}

    /**
     * An empty result prompts a check of the whole database with null criteria, and the
     * empty-database message shows only if that is empty too. A non-empty result drops a main
     * session that is no longer listed, so OK cannot use a session hidden by the filter.
     */
    @Override
    protected void validateSessionList(List<SessionData> sessions) throws SQLException {
        if (sessions.isEmpty()) {
            SearchCriteria criteria = new SearchCriteria(null, null, null);
            List<SessionData> allsessions = ServiceLocator.getDatabaseServiceProvider().getDatabase().findSessions(criteria);
            if (allsessions.isEmpty()) {
                infoLabel.setText(Messages.SingleSessionDialog_3);
            }
        } else {
            if (mainSession != null  && !sessions.contains(mainSession)) {
                mainSession = null;
            }
        }
    }

    /**
     * Keyword criteria plus, unless the range is -1 (no time limit), a window from that many
     * calendar days before now up to now, formatted as yyyy-MM-dd HH:mm:ss; e.g. 30 days ends at
     * the current moment and starts thirty days earlier at the same time of day.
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
