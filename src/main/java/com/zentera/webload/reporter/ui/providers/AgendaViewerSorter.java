/*
 * Orders viewer elements so that a Generator whose text is "Total" comes before any other element,
 * and leaves every other pair to the default label comparison.
 */
package com.zentera.webload.reporter.ui.providers;

import com.zentera.webload.reporter.model.statistics.Generator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class AgendaViewerSorter extends ViewerSorter {

	@Override
	public int compare(final Viewer viewer, Object e1, Object e2) {

		if (e1 instanceof Generator && ((Generator)e1).toString().equals("Total")) {
			return -1;
		}

		if (e2 instanceof Generator && ((Generator)e2).toString().equals("Total")) {
			return 1;
		}
		return super.compare(viewer, e1, e2);
	}

}
