/*
 * Wraps a chart constant line automation object with setters for its axis, color, value and width,
 * each written as a property under a dispatch ID looked up from the member name.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

@SuppressWarnings("unused")
public class ConstantLine {

	private final OleAutomation auto;

	private enum ConstLineOleID
	{
		Axis,
		Color,
		Value,
		Width;
	    
		protected int id;

		/**
		 * There is no resolved flag here, so every new ConstantLine looks all four names up again
		 * on its own automation object.
		 */
		public static void resolveToOleAutomation(OleAutomation auto) {
			
			ConstLineOleID oleIds[] = values();
			for (ConstLineOleID oleId : oleIds) {
				int ids[] = auto.getIDsOfNames(new String[] {oleId.name()});
				if(ids==null) {
					throw new IllegalArgumentException("Name not found:" + oleId);
				}
				oleId.id = ids[0];
			}
		}
		
	};
	
	public ConstantLine(OleAutomation auto)
	{
		this.auto = auto;
		ConstLineOleID.resolveToOleAutomation(auto);
	}
	
	public void setValue(Double Value)
	{
		auto.setProperty(ConstLineOleID.Value.id, new Variant[]{ new Variant(Value)});		
	}
	
	public void setAxis(int axisItem)
	{
		auto.setProperty(ConstLineOleID.Axis.id, new Variant[]{ new Variant(axisItem)});		
	}

	public void setColor(float floatColor)
	{
		auto.setProperty(ConstLineOleID.Color.id, new Variant[]{ new Variant(floatColor)});		
	}
	
	public void setWidth(long width)
	{
		auto.setProperty(ConstLineOleID.Width.id, new Variant[]{ new Variant(width)});		
	}

	
}
