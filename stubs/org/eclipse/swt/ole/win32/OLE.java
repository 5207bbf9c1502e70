/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.ole.win32.OLE: only the constants the reporter
 * uses, with the values of the Windows headers, as compile-time constants (they appear in switch
 * cases).
 */
package org.eclipse.swt.ole.win32;

public final class OLE {

	public static final int OLEIVERB_SHOW = -1;

	public static final short VT_EMPTY = 0;
	public static final short VT_I2 = 2;
	public static final short VT_I4 = 3;
	public static final short VT_R4 = 4;
	public static final short VT_R8 = 5;
	public static final short VT_CY = 6;
	public static final short VT_DATE = 7;
	public static final short VT_BSTR = 8;
	public static final short VT_DISPATCH = 9;
	public static final short VT_BOOL = 11;
	public static final short VT_VARIANT = 12;
	public static final short VT_UNKNOWN = 13;
	public static final short VT_UI1 = 17;
	public static final short VT_UI4 = 19;
	public static final short VT_I8 = 20;
	public static final short VT_BYREF = 0x4000;

	public static final int IDLFLAG_FIN = 1;
	public static final int IDLFLAG_FOUT = 2;
	public static final int IDLFLAG_FLCID = 4;
	public static final int IDLFLAG_FRETVAL = 8;

	public static final int INVOKE_FUNC = 1;
	public static final int INVOKE_PROPERTYGET = 2;
	public static final int INVOKE_PROPERTYPUT = 4;
	public static final int INVOKE_PROPERTYPUTREF = 8;

	private OLE() {
	}
}
