package com.zentera.webload.reporter.ui.providers.series;

import com.zentera.webload.reporter.database.datasource.SeriesList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the series table: the rows are the series of a SeriesList input.
 */
public class SeriesContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		// Any other input, null included, gives an empty table rather than an error.
		if (inputElement instanceof SeriesList) {
			return ((SeriesList) inputElement).toArray();
		}
		return new Object[0];
	}

	/**
	 * Nothing to release: the provider keeps no state.
	 */
	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
