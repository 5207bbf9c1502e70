/*
 * Stand-in for SWT's Windows-only OleFunctionDescription: one method of an automation object as
 * listed by the type information.
 */
package org.eclipse.swt.ole.win32;

public class OleFunctionDescription {

	public int id;
	public String name;
	public OleParameterDescription[] args;
	public int optionalArgCount;
	public short returnType;
	public int invokeKind;
	public String documentation;
	public String helpFile;
}
