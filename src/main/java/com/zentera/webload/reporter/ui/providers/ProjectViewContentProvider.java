/*
 * Feeds a JFace tree viewer from a hierarchy of IProjectReference objects, reading each node's
 * children, parent and expandable flag straight from the node. The viewer's input is treated as a
 * node too: getElements delegates to getChildren, so the input's children become the top-level
 * rows. No state is kept between calls, which is why dispose and inputChanged do nothing. Elements
 * of any other type are logged as errors and yield null or false.
 */
package com.zentera.webload.reporter.ui.providers;

import com.zentera.webload.reporter.model.interfaces.IProjectReference;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectViewContentProvider implements ITreeContentProvider {

	Logger log = LoggerFactory.getLogger(getClass());
	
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

		if (parentElement instanceof IProjectReference) {
			IProjectReference parent = (IProjectReference) parentElement;
			ArrayList<IProjectReference> children = parent.getChildren();

			// A node without a child list gives the viewer null rather than an empty array.
			if (children == null) {
				return null;
			}

			return children.toArray();
		}

		log.error("Unrecognized element " + parentElement.getClass() + " in the Report View Content Provider");
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element) {

		if (element instanceof IProjectReference) {
			return ((IProjectReference) element).getParent();
		}

		log.error("Unrecognized element " + element.getClass() + " in the Report View Content Provider");
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element) {

		if (element instanceof IProjectReference) {
			return ((IProjectReference) element).hasChildren();
		}

		log.error("Unrecognized element " + element.getClass() + " Report View Content Provider");
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {

		// An input that is not an IProjectReference therefore logs an error and shows no rows.
		return getChildren(inputElement);
	}

}
