/*
 * Stand-in for SWT's Windows-only OleEvent: the event type (dispatch id), detail and arguments
 * an OLE control sends to its listeners.
 */
package org.eclipse.swt.ole.win32;

public class OleEvent {

	public int type;
	public int detail;
	public Variant[] arguments;
}
