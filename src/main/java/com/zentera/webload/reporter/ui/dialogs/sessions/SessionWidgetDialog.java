/*
 * Single-session dialog whose import reads a chosen .ls file through ImportAdapter and makes the
 * resulting database session the main session, optionally pressing OK at once.
 */
package com.zentera.webload.reporter.ui.dialogs.sessions;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.database.ImportAdapter;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class SessionWidgetDialog  extends SingleSessionDialog { 

	public SessionWidgetDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Returns false only when no file is chosen. After a positive import result, the session
	 * fetched by that id becomes mainSession, and with close set okPressed is called straight
	 * away. A failed lookup shows SessionSelectionDialog_15, and a non-positive result clears the
	 * path field.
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
		        log.error("Database error getting session with id "+result, e);
		        newSession = null;
		    }
			if (newSession != null) {
			    mainSession = newSession;
				if (close) {
					okPressed();
				}
			} else {
				infoLabel.setText(Messages.SessionSelectionDialog_15);
				log.error(Messages.SessionSelectionDialog_15);
			}
		} else {
	    	pathText.setText(""); //$NON-NLS-1$
		}
		return true;
	}

}
