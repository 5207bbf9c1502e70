/*
 * Wraps the OLE automation object of an axis title and writes its text and alignment through
 * dispatch ids. The ids are resolved by name on the first construction and cached on the nested
 * enum for all later instances. close disposes the wrapped object.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

public class AxisTitle {
	
	//Variables
	private final OleAutomation auto;	
	
	private enum AxisAttOleId {
		Alignment, Text;
		private int id;
		private static boolean resolved;

		private static void resolveToOleAutomation(OleAutomation auto){
			if(resolved)return;
	        for (AxisAttOleId oleID:values()){
	        	int[] ids = auto.getIDsOfNames(new String[]{oleID.name()});
	            if (ids == null) {
	                // The exception is thrown before resolved is set, so a later construction
	                // tries all names again.
	                throw new IllegalArgumentException("Name not found:"+oleID);
	            }
	            oleID.id=ids[0];
	        } 
			resolved=true;
		}
	}
		
	//Constructor
	public AxisTitle(OleAutomation axisTitle){
		auto=axisTitle;
		AxisAttOleId.resolveToOleAutomation(auto);
	}
	
		
	//setters
	public void setTitleText(String input){
		auto.setProperty(AxisAttOleId.Text.id, new Variant(input));
	}
	public void setTitleAlignment(long alignment){
		// The long value is sent as a 64-bit integer variant.
		auto.setProperty(AxisAttOleId.Alignment.id, new Variant(alignment));
	}
	
	
	//close object in order to clean the memory
	public void close(){
		auto.dispose();
		}	

}
