/*
 * Stand-in for SWT's Windows-only OleClientSite. No ActiveX control runs here: the site is a
 * plain Composite holding the state of the control's automation object (see OleAutomation),
 * which every OleAutomation made on this site shares.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.widgets.Composite;

public class OleClientSite extends Composite {

	final OleAutomation.Node state;

	/**
	 * Takes any progId; SWT rejects unknown ones.
	 */
	public OleClientSite(Composite parent, int style, String progId) {
		super(parent, style);
		state = new OleAutomation.Node(null, progId, "", this); //$NON-NLS-1$
	}

	/**
	 * Showing or activating needs nothing here; 0 is OLE's S_OK.
	 */
	public int doVerb(int verb) {
		return 0;
	}

	@Override
	protected void checkSubclass() {
		// a stand-in outside org.eclipse.swt.widgets
	}
}
