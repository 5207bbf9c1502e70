/*
 * Stand-in for SWT's Windows-only OleParameterDescription: one argument of an automation
 * member as listed by the type information.
 */
package org.eclipse.swt.ole.win32;

public class OleParameterDescription {

	public String name;
	public short flags;
	public short type;
}
