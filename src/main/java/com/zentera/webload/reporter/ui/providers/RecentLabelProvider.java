package com.zentera.webload.reporter.ui.providers;

import com.zentera.webload.reporter.model.recent.RecentProjectLink;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the recent reports table: column 0 is the report name, column 1 its project
 * file (the same columns ReportViewSorter sorts by).
 */
public class RecentLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// The input holds only RecentProjectLink rows; any other element fails the cast.
		RecentProjectLink link = (RecentProjectLink) element;
		switch (columnIndex) {
		case 0:
			return link.getName();
		case 1:
			return link.getProjectFile();
		// Any index past column 1 shows no text.
		default:
			return null;
		}
	}
}
