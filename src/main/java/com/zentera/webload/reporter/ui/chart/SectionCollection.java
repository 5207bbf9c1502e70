/*
 * Wraps a chart's collection of sections to report its size, clear it or remove one by position.
 * Count is a property get, Clear and RemoveAt are method invocations, and the dispatch IDs come
 * from the enum names, resolved once and shared by every instance.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

@SuppressWarnings("unused")
public class SectionCollection {
	private final OleAutomation auto;
	
	private enum SectionCollectionOleID
	{
		Clear,
		Count,
		RemoveAt;
	    
		protected int id;

		private static boolean resolved;

		public static void resolveToOleAutomation(OleAutomation auto) {
			if(resolved) {
				return;
			}
			
			SectionCollectionOleID oleIds[] = values();
			for (SectionCollectionOleID oleId : oleIds) {
				int ids[] = auto.getIDsOfNames(new String[] {oleId.name()});
				if(ids==null) {
					throw new IllegalArgumentException("Name not found:" + oleId);
				}
				oleId.id = ids[0];
			}
			
			resolved=true;
		}
	};
	
	public SectionCollection(OleAutomation auto)
	{
		this.auto = auto;
		SectionCollectionOleID.resolveToOleAutomation(auto);
	}
	
	public int count()
	{
		Variant value = auto.getProperty(SectionCollectionOleID.Count.id);
		return value.getInt();
	}
	
	public void clear()
	{
		auto.invoke(SectionCollectionOleID.Clear.id);
	}
	
	public void removeAt(int removeAt)
	{	
		Variant[] params = new Variant[]{new Variant(removeAt)};
		auto.invoke(SectionCollectionOleID.RemoveAt.id, params);
	}
	
	/**
	 * Disposes the automation object, so no further calls may be made on this wrapper.
	 */
	public void close()
	{
		auto.dispose();
	}
}
