/*
 * Stand-in for SWT's Windows-only OleListener: receives the events of an OLE control site.
 */
package org.eclipse.swt.ole.win32;

public interface OleListener {

	void handleEvent(OleEvent event);
}
