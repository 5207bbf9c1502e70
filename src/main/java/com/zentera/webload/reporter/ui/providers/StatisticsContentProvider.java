/*
 * Feeds a JFace tree viewer from IStatistic nodes, reading children and parent from each node;
 * getElements delegates to getChildren, so the input's children become the top-level rows. One
 * flag, set through setExpandTree before the viewer asks for expanders, decides how far the tree
 * can open: when it is off, only StatisticDefinition elements report children. Other element types
 * are logged as errors and yield null or false.
 */
package com.zentera.webload.reporter.ui.providers;

import com.zentera.webload.reporter.model.interfaces.IStatistic;
import com.zentera.webload.reporter.model.statistics.StatisticDefinition;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content provider for viewing statistics tree
 *
 */
public class StatisticsContentProvider implements ITreeContentProvider {

	Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * False by default, so until setExpandTree(true) is called only definitions can be expanded.
	 */
	private boolean isExpandTree;

	public void setExpandTree(boolean isExpandTree) {
		this.isExpandTree = isExpandTree;

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement) {

		if (parentElement instanceof IStatistic) {
			IStatistic parent = (IStatistic) parentElement;
			ArrayList<IStatistic> children = parent.getChildren();

			// Null children are passed on as null rather than as an empty array.
			if (children == null) {
				return null;
			}
			return children.toArray();
		}

		log.error("Unrecognized element " + parentElement.getClass() + " in the Statistic Definition");
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element) {

		if (element instanceof IStatistic) {
			return ((IStatistic) element).getParent();
		}

		log.error("Unrecognized element " + element.getClass() + " in the Statistic Definition");
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {

		// With the flag off, an element that is not a StatisticDefinition gets no expander even if
		// it holds children, so the viewer never opens it.
		if (isExpandTree || element instanceof StatisticDefinition) {

			if (element instanceof IStatistic) {
				return ((IStatistic) element).hasChildren();
			}

			log.error("Unrecognized element " + element.getClass() + " in the Statistic Definition");
			return false;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {

		return getChildren(inputElement);
	}



}
