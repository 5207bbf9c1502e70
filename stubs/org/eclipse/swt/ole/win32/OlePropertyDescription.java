/*
 * Stand-in for SWT's Windows-only OlePropertyDescription: one property of an automation object
 * as listed by the type information.
 */
package org.eclipse.swt.ole.win32;

public class OlePropertyDescription {

	public int id;
	public String name;
	public int type;
}
