package com.zentera.webload.reporter.model.interfaces;

import com.zentera.webload.reporter.help.Helpable;
import com.zentera.webload.reporter.model.exceptions.GalleryException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 
 * Interface that represents the structure inside Galleries. 
 * Each element in a class that implements this should be a node in the Gallery tree structure.  
 */
public interface IGalleryElement  extends Helpable{
	
	/**
	 * @return A list a children elements for this element
	 */
	public List<? extends IGalleryElement> getChildren();
	
	/**
	 * @return Returns the parent of this element
	 */
	public IGalleryElement getParent();
	
	/**
	 * @return True if this element has children
	 */
	public boolean hasChildren();
	
	/**
	 * @return The display name of this element
	 */
	public String getName();
	
	/**
	 * @return The object type as string
	 */
	public String getObjectTypeName();
	
	/**
	 * @return The model element id
	 * Every model object should have a unique id in it's format
	 */
	public String getModelElementId();

	/**
	 * @return True if its modifiable
	 */
	public boolean isModifiable();
	
	/**
	 * Loads the element from the gallery
	 * @throws GalleryException 
	 */
	void load() throws GalleryException;
	/**
	 * Resolves the actual element
	 *  (some elements may be in a tempory state after load, and require more loading)
	 * @throws GalleryException 
	 */
	void resolve() throws GalleryException;
	
	/**
	 * Delete this element
	 * @throws GalleryException 
	 */
	void delete() throws GalleryException;
	
	/**
	 * Rename the element
	 * @throws GalleryException 
	 */
	void rename(String newName) throws GalleryException;
	
	/**
	 * Add a gallery element listener
	 * @param listenter
	 */
	void addListener(final PropertyChangeListener listenter);
	
	/**
	 * Remove a gallery element listener
	 * @param listenter
	 */
	void removeListener(final PropertyChangeListener listenter);
	
	/**
	 * Notify all listeners of a change in the model
	 * @param oldName
	 * @param oldObject
	 * @param newObject
	 */
	void notifyChanged(String oldName, Object oldObject, Object newObject);
	
	/**
	 * Notify change in the element
	 * @param event
	 */
	
	void notifyChanged(PropertyChangeEvent event);

	
}
