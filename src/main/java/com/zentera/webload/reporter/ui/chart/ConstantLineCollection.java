/*
 * Wraps a chart's collection of constant lines so callers can read its size, clear it or remove
 * one entry by position. Count is read as a property while Clear and RemoveAt are invoked as
 * methods, all through dispatch IDs resolved once and shared by every instance.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

@SuppressWarnings("unused")
public class ConstantLineCollection {
	private final OleAutomation auto;
	
	private enum ConstantLineCollectionOleID
	{
		Clear,
		Count,
		RemoveAt;

		protected int id;
		/**
		 * Set only after every name resolves, so if a lookup throws, the next constructor tries
		 * again.
		 */
		private static boolean resolved;

		public static void resolveToOleAutomation(OleAutomation auto) {
			if(resolved) {
				return;
			}
			
			ConstantLineCollectionOleID oleIds[] = values();
			for (ConstantLineCollectionOleID oleId : oleIds) {
				int ids[] = auto.getIDsOfNames(new String[] {oleId.name()});
				if(ids==null) {
					throw new IllegalArgumentException("Name not found:" + oleId);
				}
				oleId.id = ids[0];
			}
			
			resolved=true;
		}		
	};
	
	
    
	public ConstantLineCollection(OleAutomation auto)
	{
		this.auto = auto;
		ConstantLineCollectionOleID.resolveToOleAutomation(auto);

	}
	
	public int count()
	{
		Variant value = auto.getProperty(ConstantLineCollectionOleID.Count.id);
		return value.getInt();
	}

	public void clear()
	{
		auto.invoke(ConstantLineCollectionOleID.Clear.id);
	}
	
	public void removeAt(int removeAt)
	{	
		Variant[] params = new Variant[]{new Variant(removeAt)};
		auto.invoke(ConstantLineCollectionOleID.RemoveAt.id, params);
	}
	
	public void close()
	{
		auto.dispose();
	}	
}
