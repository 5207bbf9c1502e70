/*
 * Sorts SessionData rows by the column and direction kept in the inherited TableViewerSorter:
 * column 0 by name ignoring case, column 1 by start time, column 2 by end time.
 */
package com.zentera.webload.reporter.ui.providers;

import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.ui.providers.templatesview.TableViewerSorter;

import org.eclipse.jface.viewers.Viewer;

public class SessionsViewSorter extends TableViewerSorter {

	/* (non-Javadoc)
	 * @see com.zentera.webload.reporter.ui.providers.templatesview.TableViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Viewer viewer, Object source, Object target) {
		int rc = 0;

		// direction 0: not sorted
		if (getDirection() == 0) {
			return rc;
		} 

		// Every element must be a SessionData, or these casts fail, but they run only once a
		// direction is set.
		SessionData sourceSession = ((SessionData) source);
		SessionData targetSession = ((SessionData) target);

		switch (getColumn()) {

		case 0:
			rc = sourceSession.getName().compareToIgnoreCase(targetSession.getName());
			break;
		case 1:
			rc = sourceSession.getStartTime().compareTo(targetSession.getStartTime());
			break;
		case 2:
			rc = sourceSession.getEndTime().compareTo(targetSession.getEndTime());
			break;
		// Other columns compare equal.
		default:
			break;
		}

		// direction 2: descending
		if (getDirection() == 2) {
			rc = -rc;
		}

		return rc;
	}

}
