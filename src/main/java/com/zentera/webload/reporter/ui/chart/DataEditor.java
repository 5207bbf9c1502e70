/*
 * Wraps a chart data editor automation object and exposes one setting, whether X values are
 * hidden, written as a boolean property. Its dispatch ID is looked up by name when the first
 * DataEditor is built and reused afterwards.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

@SuppressWarnings("unused")
public class DataEditor {
	private final OleAutomation auto;
	
	private enum DataEditorID
	{
		HideXValues;
	    
		private int id;
		private static boolean resolved;

		public static void resolveToOleAutomation(OleAutomation auto) {
			if(resolved) {
				return;
			}
			
			DataEditorID oleIds[] = values();
			for (DataEditorID oleId : oleIds) {
				int ids[] = auto.getIDsOfNames(new String[] {oleId.name()});
				if(ids==null) {
					throw new IllegalArgumentException("Name not found:" + oleId);
				}
				oleId.id = ids[0];
			}
			
			resolved=true;
		}		
	};
	
	public DataEditor(OleAutomation auto)
	{
		this.auto = auto;
		DataEditorID.resolveToOleAutomation(auto);
	}

	public void setHideXValues(boolean isHideXValues)
	{
		auto.setProperty(DataEditorID.HideXValues.id, new Variant(isHideXValues));	
	}
	
	/**
	 * Disposes the automation object; the wrapper must not be used after this.
	 */
	public void close()
	{
		auto.dispose();
	}	
}
