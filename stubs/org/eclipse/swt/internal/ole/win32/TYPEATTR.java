/*
 * Stand-in for SWT's Windows-only TYPEATTR: the counts of methods (cFuncs) and properties
 * (cVars) in an automation object's type information.
 */
package org.eclipse.swt.internal.ole.win32;

public class TYPEATTR {

	public short cFuncs;
	public short cVars;
}
