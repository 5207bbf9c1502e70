/*
 * Wraps a chart section automation object to set its From and To range and its text, background
 * and alternate colors, and to read the two background colors back. Colors travel as float
 * Variants, matching the float type of the palette constants. Dispatch IDs are resolved by name
 * for the first instance and reused by all later ones.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

@SuppressWarnings("unused")
public class Sections {
	/**
	 * Each hex literal is an int widened to float; every value here is below 2^24, so the float
	 * holds it exactly (e.g. 0x00B3B3FF is 11,777,023).
	 */
	public static final float LIGHT_RED = 0x00B3B3FF;    //RGB(255,179,179)
	public static final float RED = 0x008080FF;          //RGB(255,128,128)
	
	public static final float LIGHT_YELLOW = 0x00CCFFFF; //RGB(255,255,204)
	public static final float YELLOW = 0x0099FFFF;        //RGB(255,255,153)
	public static final float DARKER_YELLOW = 0x0066E2F2; //RGB(242,226,102)

	public static final float LIGHT_GREEN = 0x00CCFED3; //RGB(211,254,204)
	public static final float GREEN = 0x0099FF99; //RGB(153,255,153)
	
	public static final float DARK_RED = 0x007A65A9; //RGB(169,101,122)
	
	private final OleAutomation auto;

	private enum SectionsOleID
	{
		AlternateColor,
		BackColor,
		From,
		TextColor,
		To;
	    
		protected int id;
		
		private static boolean resolved;

		public static void resolveToOleAutomation(OleAutomation auto) {
			if(resolved) {
				return;
			}
			
			SectionsOleID oleIds[] = values();
			for (SectionsOleID oleId : oleIds) {
				int ids[] = auto.getIDsOfNames(new String[] {oleId.name()});
				if(ids==null) {
					throw new IllegalArgumentException("Name not found:" + oleId);
				}
				oleId.id = ids[0];
			}
			
			resolved=true;
		}		
	};
	
	public Sections(OleAutomation auto)
	{
		this.auto = auto;
		SectionsOleID.resolveToOleAutomation(auto);
	}


	public void setFrom(Double from)
	{
		auto.setProperty(SectionsOleID.From.id, new Variant[]{ new Variant(from)});		
	}
	
	public void setTextColor(float floatColor)
	{
		auto.setProperty(SectionsOleID.TextColor.id, new Variant[]{ new Variant(floatColor)});		
	}
	
	public void setBackColor(float floatColor)
	{
		auto.setProperty(SectionsOleID.BackColor.id, new Variant[]{ new Variant(floatColor)});		
	}

	/**
	 * Reads BackColor back as a float, the same type the setter writes.
	 */
	public float getBackColor()
	{
		Variant value = auto.getProperty(SectionsOleID.BackColor.id);
		return value.getFloat();
	}

	public float getAlternateColor()
	{
		Variant value = auto.getProperty(SectionsOleID.AlternateColor.id);
		return value.getFloat();
	}

	public void setAlternateColor(float floatColor)
	{
		auto.setProperty(SectionsOleID.AlternateColor.id, new Variant[]{ new Variant(floatColor)});		
	}
	
	public void setTo(Double to)
	{
		auto.setProperty(SectionsOleID.To.id, new Variant[]{ new Variant(to)});		
	}
	
	public void close()
	{
		auto.dispose();
	}
}
