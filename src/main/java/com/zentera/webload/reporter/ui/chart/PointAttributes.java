/*
 * Wraps a chart point-attributes automation object with setters for color, marker shape, marker
 * size and picture, each written as a property through a dispatch ID. The IDs are resolved from
 * the member names when the first instance is built and shared by all later instances through the
 * static enum state.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

@SuppressWarnings("unused")
public class PointAttributes {
	private final OleAutomation auto;

	private enum PointAttributesID
	{
		Color,
		MarkerShape,
		MarkerSize,
		Picture;
	    
		protected int id;
		
		private static boolean resolved;

		public static void resolveToOleAutomation(OleAutomation auto) {
			if(resolved) {
				return;
			}
			
			PointAttributesID oleIds[] = values();
			for (PointAttributesID oleId : oleIds) {
				int ids[] = auto.getIDsOfNames(new String[] {oleId.name()});
				if(ids==null) {
					throw new IllegalArgumentException("Name not found:" + oleId);
				}
				oleId.id = ids[0];
			}
			
			resolved=true;
		}		
	};
	
	public PointAttributes(OleAutomation auto)
	{
		this.auto = auto;
		PointAttributesID.resolveToOleAutomation(auto);
	}

	public void setColor(float floatColor)
	{
		auto.setProperty(PointAttributesID.Color.id, new Variant[]{ new Variant(floatColor)});		
	}

	public void setMarkerShape(int markerShape)
	{
		auto.setProperty(PointAttributesID.MarkerShape.id, new Variant[]{ new Variant(markerShape)});		
	}

	/**
	 * The picture is given as a string and passed through unchanged as a string Variant.
	 */
	public void setPicture(String picPath)
	{
		auto.setProperty(PointAttributesID.Picture.id, new Variant[]{ new Variant(picPath) });		
	}
	
	public void setMarkerSize(int markerSize)
	{
		auto.setProperty(PointAttributesID.MarkerSize.id, new Variant[]{ new Variant(markerSize)});		
	}

	public void close()
	{
		auto.dispose();
	}	
}
