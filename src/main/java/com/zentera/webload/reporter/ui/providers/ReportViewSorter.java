/*
 * Sorts RecentProjectLink rows by the column and direction held in the inherited TableViewerSorter
 * state: column 0 by name, column 1 by project file.
 */
package com.zentera.webload.reporter.ui.providers;

import com.zentera.webload.reporter.model.recent.RecentProjectLink;
import com.zentera.webload.reporter.ui.providers.templatesview.TableViewerSorter;

import org.eclipse.jface.viewers.Viewer;

public class ReportViewSorter extends TableViewerSorter {

	@Override
	public int compare(Viewer viewer, Object source, Object target) {

		int rc = 0;

		// direction 0: not sorted
		if (getDirection() == 0) {
			return rc;
		}

		RecentProjectLink sourceReportLink = (RecentProjectLink) source;
		RecentProjectLink targetReportLink = (RecentProjectLink) target;

		switch (getColumn()) {

		case 0:
			rc = sourceReportLink.getName().compareTo(targetReportLink.getName());
			break;
		case 1:
			rc = sourceReportLink.getProjectFile().compareTo(targetReportLink.getProjectFile());
			break;
		// Any other column leaves rc at 0, so those rows rank equal.
		default:
			break;
		}

		// direction 2: descending
		if (getDirection() == 2) {
			// Negating flips the order: names "a" and "b" give a negative value that becomes
			// positive, so "b" sorts first.
			rc = -rc;
		}

		return rc;
	}
}
