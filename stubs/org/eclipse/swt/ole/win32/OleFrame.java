/*
 * Stand-in for SWT's Windows-only OleFrame: a plain Composite that lays its OLE site over its
 * whole client area.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class OleFrame extends Composite {

	public OleFrame(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
	}

	@Override
	protected void checkSubclass() {
		// a stand-in outside org.eclipse.swt.widgets
	}
}
