package com.zentera.webload.reporter.model;

/**
 * Holds the gallery element that was copied or dragged, until it is pasted or dropped.
 */
public class ObjectClipboard {

	/**
	 * Holds one element at a time; setting another replaces the previous one.
	 */
	private Object object;

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
