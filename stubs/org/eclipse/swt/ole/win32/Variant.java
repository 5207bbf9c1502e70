/*
 * Stand-in for SWT's Windows-only Variant: a typed value passed to and from an automation
 * object. The getters convert between the types (numbers, booleans and strings), as OLE's
 * VariantChangeType does. A Variant read from a property that was never set is empty
 * (0, false, "") and, asked for getAutomation, turns that property into a sub-object.
 */
package org.eclipse.swt.ole.win32;

public class Variant {

	private final short type;
	private final Object value;
	/** Where an empty read came from, so getAutomation can create the sub-object there. */
	private final OleAutomation.Node owner;
	private final String name;
	private final String index;

	/** An empty result, as the stand-in's methods return. */
	Variant() {
		this(OLE.VT_EMPTY, null);
	}

	public Variant(int val) {
		this(OLE.VT_I4, Integer.valueOf(val));
	}

	public Variant(long val) {
		this(OLE.VT_I8, Long.valueOf(val));
	}

	public Variant(float val) {
		this(OLE.VT_R4, Float.valueOf(val));
	}

	public Variant(double val) {
		this(OLE.VT_R8, Double.valueOf(val));
	}

	public Variant(boolean val) {
		this(OLE.VT_BOOL, Boolean.valueOf(val));
	}

	public Variant(String string) {
		this(OLE.VT_BSTR, string);
	}

	private Variant(short type, Object value) {
		this(type, value, null, null, null);
	}

	Variant(short type, Object value, OleAutomation.Node owner, String name, String index) {
		this.type = type;
		this.value = value;
		this.owner = owner;
		this.name = name;
		this.index = index;
	}

	/** Wraps a stored value (a number, boolean, string or sub-object; null for empty). */
	static Variant of(Object value, OleAutomation.Node owner, String name, String index) {
		short type = value instanceof Integer ? OLE.VT_I4 : value instanceof Long ? OLE.VT_I8
				: value instanceof Float ? OLE.VT_R4 : value instanceof Double ? OLE.VT_R8
				: value instanceof Boolean ? OLE.VT_BOOL : value instanceof String ? OLE.VT_BSTR
				: value instanceof OleAutomation.Node ? OLE.VT_DISPATCH : OLE.VT_EMPTY;
		return new Variant(type, value, owner, name, index);
	}

	/** The stored form of this value: a Number, Boolean, String or sub-object, or null. */
	Object value() {
		return value;
	}

	public short getType() {
		return type;
	}

	public OleAutomation getAutomation() {
		if (value instanceof OleAutomation.Node) {
			return new OleAutomation((OleAutomation.Node) value);
		}
		if (owner == null) {
			// SWT throws SWTException for a Variant that is not an automation object; this stub
			// throws IllegalStateException.
			throw new IllegalStateException("Variant of type " + type + " is not an automation object"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new OleAutomation(owner.child(name, index));
	}

	public double getDouble() {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? -1 : 0; // VARIANT_TRUE is -1
		}
		if (value instanceof String && !((String) value).trim().isEmpty()) {
			String s = ((String) value).trim();
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) { //$NON-NLS-1$ //$NON-NLS-2$
				return Boolean.parseBoolean(s) ? -1 : 0;
			}
			// A string that is not a number throws NumberFormatException here; SWT throws
			// SWTException when the type cannot be changed.
			return Double.parseDouble(s);
		}
		return 0;
	}

	public float getFloat() {
		return (float) getDouble();
	}

	public int getInt() {
		return (int) Math.round(getDouble());
	}

	public long getLong() {
		return value instanceof Number ? ((Number) value).longValue() : Math.round(getDouble());
	}

	public boolean getBoolean() {
		return getDouble() != 0;
	}

	public String getString() {
		if (value == null) {
			return ""; //$NON-NLS-1$
		}
		return value.toString();
	}

	@Override
	public String toString() {
		return "Variant {" + type + "} : " + getString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
