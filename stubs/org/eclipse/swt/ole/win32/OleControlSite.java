/*
 * Stand-in for SWT's Windows-only OleControlSite: the client site of an ActiveX control plus its
 * event listeners. The stand-in control raises no events of its own, so the listeners are only
 * kept per automation object and event id.
 */
package org.eclipse.swt.ole.win32;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class OleControlSite extends OleClientSite {

	private final List<Object[]> listeners = new ArrayList<Object[]>();

	public OleControlSite(Composite parent, int style, String progId) {
		super(parent, style, progId);
	}

	public void addEventListener(OleAutomation automation, int eventID, OleListener listener) {
		listeners.add(new Object[] { automation, eventID, listener });
	}

	public void removeEventListener(OleAutomation automation, int eventID, OleListener listener) {
		listeners.removeIf(l -> l[0] == automation && (Integer) l[1] == eventID && l[2] == listener);
	}
}
