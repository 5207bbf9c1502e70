/*
 * Loads the ChartFX control into an SWT shell that is never opened and prints its automation type
 * information to standard output: each function with its invoke kind, dispatch ID, signature,
 * documentation and help file, then each variable with its ID, name and type. A one-line summary
 * form is also available. Helper methods turn OLE type codes, parameter flag bits and invoke kinds
 * into readable text.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.internal.ole.win32.TYPEATTR;
import org.eclipse.swt.ole.win32.OLE;
import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.OleClientSite;
import org.eclipse.swt.ole.win32.OleFrame;
import org.eclipse.swt.ole.win32.OleFunctionDescription;
import org.eclipse.swt.ole.win32.OlePropertyDescription;
import org.eclipse.swt.widgets.Shell;

/**
 * Application that demonstrates useful SWT OLE automation API.
 */
public class OleExplorer {

/**
 * Prints the automation info of the ChartFX control.
 */
public static void main(String[] args) {
	// The control is located by this ProgID, so it must be registered on the machine for the
	// client site to be created.
	String progID = "ChartFX.ClientServer.62";

	Shell shell = new Shell();
 
	OleFrame frame = new OleFrame(shell, SWT.NONE);

	OleAutomation auto= null;
	OleClientSite csite = null;
	// If the control cannot be loaded, creating the site or its automation wrapper throws
	// SWTException; the stack trace and a message are printed and main returns.
	try {		
		csite = new OleClientSite(frame, SWT.NONE, progID);
		auto = new OleAutomation(csite);		
	} catch (SWTException ex) {
		ex.printStackTrace();
		System.out.println("Unable to open type library for " + progID);
		return;
	}
	
	printAutomationInfo(auto);

	// The automation object is released first; disposing the shell then also disposes the frame
	// and client site created as its children.
	auto.dispose();
	shell.dispose();	
}

/**
 * Prints one line: every function as its raw invoke-kind number, name and argument count, then,
 * after ",Variables: ", each property name with its type. If no type attributes are available
 * nothing is printed.
 */
public static void printShortInfo(OleAutomation auto) {
	TYPEATTR typeattr = auto.getTypeInfoAttributes();
	if (typeattr != null) {
		for(int i=0;i<typeattr.cFuncs;i++) {
			OleFunctionDescription data = auto.getFunctionDescription(i);
			System.out.print(data.invokeKind+" "+data.name+"("+data.args.length+") ");
		}
		if(typeattr.cVars>0) System.out.print(",Variables: ");
		for(int i=0;i<typeattr.cVars;i++) {
			OlePropertyDescription data = auto.getPropertyDescription(i);
			System.out.print(data.name+"("+getTypeName(data.type)+")");
		}
		System.out.println();
	}
}

/**
 * Prints a block for each function and then for each variable; if the type attributes are
 * unavailable nothing is printed.
 */
public static void printAutomationInfo(OleAutomation auto) {
	// print methods (including properties)
	TYPEATTR typeattr = auto.getTypeInfoAttributes();
	if (typeattr != null) {
		if(typeattr.cFuncs>0) System.out.println("Functions for " +auto);
		for(int i=0;i<typeattr.cFuncs;i++) {
			OleFunctionDescription data = auto.getFunctionDescription(i);
			String argList = ""; //$NON-NLS-1$
			// Optional arguments come last, so the first optional index is the total minus the
			// optional count; e.g. 3 arguments with 1 optional gives 2, marking only the third as
			// optional.
			int firstOptionalArgIndex = data.args.length - data.optionalArgCount;

			// Each argument renders as its flags in brackets, then type and name; e.g. an in-only
			// int named x becomes "[in] int x", with ", " between arguments but not after the
			// last.
			for(int j=0;j<data.args.length;j++) {
				argList = argList + "["; //$NON-NLS-1$
				if(j>=firstOptionalArgIndex) {
					argList = argList + "optional, "; //$NON-NLS-1$
				}
				argList = argList + getDirection(data.args[j].flags) +"] "+ //$NON-NLS-1$
					getTypeName(data.args[j].type) + " " + data.args[j].name; //$NON-NLS-1$

				if(j<data.args.length-1) {
					argList = argList + ", "; //$NON-NLS-1$
				}				
			}
			System.out.println(getInvokeKind(data.invokeKind) + " (id = " + //$NON-NLS-1$
					data.id + ") " + //$NON-NLS-1$
					"Signature   : " + getTypeName(data.returnType) + " " + //$NON-NLS-1$ //$NON-NLS-2$
					data.name + "(" + argList + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			if(data.documentation!=null) {
				System.out.println("\tDescription : " + data.documentation); //$NON-NLS-1$

			}
			if(data.helpFile!=null) {
				System.out.println("\tHelp File   : " + data.helpFile); //$NON-NLS-1$
			}
		}
		if(typeattr.cVars>0) System.out.println("\n\nVariables for " +auto+" :\n");
		for(int i=0;i<typeattr.cVars;i++) {
			OlePropertyDescription data = auto.getPropertyDescription(i);
			System.out.println("PROPERTY (id = " + data.id +") :"+ //$NON-NLS-1$
					"\n\tName : " + data.name + "\n\tType : " + getTypeName(data.type)+"\n"); //$NON-NLS-1$
		}
	}
}

/**
 * Maps a VARTYPE code to a readable type name, including by-reference forms built by OR-ing
 * VT_BYREF into the base code; e.g. VT_BYREF | VT_I4 gives "int *". Any code not listed falls
 * through to "unknown " followed by the number.
 */
public static String getTypeName(int type) {
	switch (type) {
	case OLE.VT_I2:
		return "short"; //$NON-NLS-1$
	case OLE.VT_I4:
		return "int"; //$NON-NLS-1$
	case OLE.VT_R4:
		return "float"; //$NON-NLS-1$
	case OLE.VT_R8:
		return "double"; //$NON-NLS-1$
	case OLE.VT_BOOL:
		return "boolean"; //$NON-NLS-1$
	case OLE.VT_CY:
		return "Currency"; //$NON-NLS-1$
	case OLE.VT_DATE:
		return "Date"; //$NON-NLS-1$
	case OLE.VT_BSTR:
		return "String"; //$NON-NLS-1$
	case OLE.VT_UNKNOWN:
		return "IUnknown"; //$NON-NLS-1$
	case OLE.VT_DISPATCH:
		return "IDispatch"; //$NON-NLS-1$
	case OLE.VT_VARIANT:
		return "Variant"; //$NON-NLS-1$
	case 29: // VT_USERDEFINED
		return "UserDefined"; //$NON-NLS-1$

	case OLE.VT_UI1:
		return "unsigned char"; //$NON-NLS-1$
	case OLE.VT_UI4:
		return "unsigned int"; //$NON-NLS-1$
	case 25: // VT_HRESULT
		return "int"; //$NON-NLS-1$
	case 24: // VT_VOID
		return "void"; //$NON-NLS-1$

	case OLE.VT_BYREF | OLE.VT_I2:
		return "short *"; //$NON-NLS-1$
	case OLE.VT_BYREF | OLE.VT_I4:
		return "int *"; //$NON-NLS-1$
	case OLE.VT_BYREF | OLE.VT_R4:
		return "float *"; //$NON-NLS-1$
	case OLE.VT_BYREF | OLE.VT_R8:
		return "double *"; //$NON-NLS-1$
	case OLE.VT_BYREF | OLE.VT_BOOL:
		return "boolean *"; //$NON-NLS-1$
	case OLE.VT_BYREF | OLE.VT_CY:
		return "Currency *"; //$NON-NLS-1$
	case OLE.VT_BYREF | OLE.VT_DATE:
		return "Date *"; //$NON-NLS-1$
	case OLE.VT_BYREF | OLE.VT_BSTR:
		return "String *"; //$NON-NLS-1$
	case OLE.VT_BYREF | OLE.VT_UNKNOWN:
		return "IUnknown *"; //$NON-NLS-1$
	case OLE.VT_BYREF | OLE.VT_DISPATCH:
		return "IDispatch *"; //$NON-NLS-1$
	case OLE.VT_BYREF | OLE.VT_VARIANT:
		return "Variant *"; //$NON-NLS-1$
	case OLE.VT_BYREF | 29:
		return "UserDefined *"; //$NON-NLS-1$

	case OLE.VT_BYREF | OLE.VT_UI1:
		return "unsigned char *"; //$NON-NLS-1$
	case OLE.VT_BYREF | OLE.VT_UI4:
		return "unsigned int *"; //$NON-NLS-1$
	default:
		return "unknown " + type; //$NON-NLS-1$
	}
}

/**
 * Builds a comma-separated list from the parameter flag bits in the order in, out, lcid, retval;
 * the comma flag adds a separator only after an earlier word. E.g. in and out set gives "in, out",
 * and no known bit set gives an empty string.
 */
private static String getDirection(int direction) {
	String dirString = ""; //$NON-NLS-1$
	boolean comma = false;
	if((direction & OLE.IDLFLAG_FIN) != 0) {
		dirString = dirString + "in"; //$NON-NLS-1$
		comma = true;
	}
	if((direction & OLE.IDLFLAG_FOUT) != 0) {
		if(comma) dirString = dirString + ", "; //$NON-NLS-1$
		dirString = dirString + "out"; //$NON-NLS-1$
		comma = true;
	}
	if((direction & OLE.IDLFLAG_FLCID) != 0) {
		if(comma) dirString = dirString + ", "; //$NON-NLS-1$
		dirString = dirString + "lcid"; //$NON-NLS-1$
		comma = true;
	}
	if((direction & OLE.IDLFLAG_FRETVAL) != 0) {
		if(comma) dirString = dirString + ", "; //$NON-NLS-1$
		dirString = dirString + "retval"; //$NON-NLS-1$
	}
	return dirString;
}

/**
 * Names the four invoke kinds handled here; any other value comes back as "unknown " plus the
 * number.
 */
private static String getInvokeKind(int invKind) {
	switch (invKind) {
	case OLE.INVOKE_FUNC:
		return "METHOD"; //$NON-NLS-1$
	case OLE.INVOKE_PROPERTYPUT:
		return "PROPERTY PUT"; //$NON-NLS-1$
	case OLE.INVOKE_PROPERTYPUTREF:
		return "PROPERTY PUT BY REF"; //$NON-NLS-1$
	case OLE.INVOKE_PROPERTYGET:
		return "PROPERTY GET"; //$NON-NLS-1$
	default:
		return "unknown " + invKind; //$NON-NLS-1$
	}
}
}
