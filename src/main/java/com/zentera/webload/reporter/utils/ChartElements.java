package com.zentera.webload.reporter.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element of a chart settings file to be removed, with the node it is removed from.
 */
public class ChartElements {

	/**
	 * The parent is kept because a DOM element is removed through its parent's removeChild.
	 */
	private final Node perent;
	private final Element elementToRemove;

	public ChartElements(Node parent, Element child) {
		this.perent = parent;
		this.elementToRemove = child;
	}

	public Node getPerent() {
		return perent;
	}

	public Element getElementToRemove() {
		return elementToRemove;
	}
}
