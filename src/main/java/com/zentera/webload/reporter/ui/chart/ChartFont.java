/*
 * Wraps a font automation object so its Size property can be read and written as a number. The
 * member id is resolved by name once, on the first construction.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

public class ChartFont {

	
	private static enum ChartFontOleId {
		Size;

		private int id;
		private static boolean resolved;

		/**
		 * Resolves only on the first call, against the first font passed; the stored id is reused
		 * by every later ChartFont.
		 */
		private static void resolveToOleAutomation(OleAutomation auto) {
			if (resolved) {
				return;
			}
			for (ChartFontOleId oid : ChartFontOleId.values()) {
				int[] ids = auto.getIDsOfNames(new String[] { oid.name() });
				if (ids == null) {
					throw new IllegalArgumentException("Name not found:" + oid);
				}
				oid.id = ids[0];
			}
			resolved = true;
		}
	}

	private final OleAutomation auto;

	
	public ChartFont(OleAutomation font) {
		this.auto = font;
		ChartFontOleId.resolveToOleAutomation(this.auto);
	}

	/**
	 * Sends the size as a long Variant, while getFontSize reads it back as an int.
	 */
	public void setFontSize(long size){
		auto.setProperty(ChartFontOleId.Size.id, new Variant( size ) );
	}

	public int getFontSize(){
		Variant value = auto.getProperty(ChartFontOleId.Size.id);
		return value.getInt();
	}

	public void close() {
		auto.dispose();
	}

}
