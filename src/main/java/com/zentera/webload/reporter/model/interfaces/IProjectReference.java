package com.zentera.webload.reporter.model.interfaces;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * Tree node for project references: each node knows its parent, its children and an SWT image.
 */
public interface IProjectReference {
	/**
	 * @return A list a children elements for this element
	 */
	public ArrayList<IProjectReference> getChildren();
	
	/**
	 * @return Returns the parent of this element
	 */
	public IProjectReference getParent();
	
	/**
	 * @return True if this element has children
	 */
	public boolean hasChildren();

	public Image getImage();
}
