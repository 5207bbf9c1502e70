/*
 * Wraps a chart command bar automation object, adding a command at an index or fetching an
 * existing one, and hands each back as a Command wrapper. As in the other wrappers, member names
 * are resolved to dispatch IDs once per class and cached in the enum constants.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

@SuppressWarnings("unused")
public class CommandBar {
	private final OleAutomation auto;

	public static final int CommandID_Gallery = 0x731E;
	
	private enum CommandBarID
	{
		AddCommand,
		Item;
	    
		protected int id;
			
		private static boolean resolved;

		public static void resolveToOleAutomation(OleAutomation auto) {
			if(resolved) {
				return;
			}
			
			CommandBarID oleIds[] = values();
			for (CommandBarID oleId : oleIds) {
				int ids[] = auto.getIDsOfNames(new String[] {oleId.name()});
				if(ids==null) {
					throw new IllegalArgumentException("Name not found:" + oleId);
				}
				oleId.id = ids[0];
			}
			
			resolved=true;
		}		
	}
	
	public CommandBar(OleAutomation auto)
	{
		this.auto = auto;
		CommandBarID.resolveToOleAutomation(auto);
	}
	
	public Command AddCommand(int index)
	{	
		Variant[] params = new Variant[]{new Variant(index)};
		// AddCommand is invoked as a method, and the returned Variant carries the new command's
		// automation object; the caller releases it through the returned Command's close.
		Variant value = auto.invoke(CommandBarID.AddCommand.id, params);
		return new Command(value.getAutomation());
	}
	
	public Command getItem(int index)
	{
		// Item is an indexed property, so the index goes in as the argument of the property get.
		Variant value = auto.getProperty(CommandBarID.Item.id, new Variant[]{ new Variant(index)});
		return new Command(value.getAutomation());
	}

    public void close()
    {
    	auto.dispose();
    }	
}
