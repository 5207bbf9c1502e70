package com.zentera.webload.reporter.model.interfaces;

import java.util.ArrayList;

/**
 * Tree node for statistics. toString is the display name, so implementations must override it.
 */
public interface IStatistic {
	/**
	 * @return A list a children elements for this element
	 */
	public ArrayList<IStatistic> getChildren();
	
	/**
	 * @return Returns the parent of this element
	 */
	public IStatistic getParent();
	
	/**
	 * @return True if this element has children
	 */
	public boolean hasChildren();

	/**
	 * @return the specified name of this element
	 */
	public String toString();
}
