package com.zentera.webload.reporter.utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class of the model elements that tell their listeners about changes.
 */
public class ChangeNotifier {

	/**
	 * Every event is fired with this object as its source.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public void addListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Hands the event on to every listener.
	 */
	public void notifyChanged(PropertyChangeEvent event) {
		// PropertyChangeSupport fires nothing when the old and new values are equal and not null.
		changeSupport.firePropertyChange(event);
	}

	/**
	 * Tells every listener that the named property changed from oldObject to newObject.
	 */
	public void notifyChanged(String propertyName, Object oldObject, Object newObject) {
		notifyChanged(new PropertyChangeEvent(this, propertyName, oldObject, newObject));
	}
}
