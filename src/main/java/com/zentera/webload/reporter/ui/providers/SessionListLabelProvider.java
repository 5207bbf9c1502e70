package com.zentera.webload.reporter.ui.providers;

import com.zentera.webload.reporter.model.session.SessionData;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the session tables; columns are name, start time and end time, in the
 * order SessionsViewSorter sorts them.
 */
public class SessionListLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * A missing time (a session still running) shows as an empty cell.
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Rows that are not sessions show no text instead of failing the cast.
		if (!(element instanceof SessionData)) {
			return null;
		}
		SessionData session = (SessionData) element;
		switch (columnIndex) {
		case 0:
			return session.getName();
		case 1:
			// The time is checked before formatting, so the string getters are only called once a
			// time is set.
			return session.getStartTime() == null ? "" : session.getStartTimeString();
		case 2:
			return session.getEndTime() == null ? "" : session.getEndTimeString();
		default:
			return null;
		}
	}
}
