/*
 * Wraps a chart command automation object with typed setters for its picture and text and for
 * removing a sub-command. Building a Command maps the enum names to dispatch IDs, and each setter
 * then writes a property under the cached ID.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

@SuppressWarnings("unused")
public class Command {
	private final OleAutomation auto;

	private enum CommandID
	{
		Picture,
		Text,
		RemoveSubCommand;
	    
		private int id;
		/**
		 * Static, so the IDs are looked up on the first automation object passed in and reused for
		 * every later Command without another lookup.
		 */
		private static boolean resolved;

		public static void resolveToOleAutomation(OleAutomation auto) {
			if(resolved) {
				return;
			}
			
			CommandID oleIds[] = values();
			for (CommandID oleId : oleIds) {
				int ids[] = auto.getIDsOfNames(new String[] {oleId.name()});
				if(ids==null) {
					throw new IllegalArgumentException("Name not found:" + oleId);
				}
				oleId.id = ids[0];
			}
			
			resolved=true;
		}
	};
	
	
	public Command(OleAutomation auto)
	{
		this.auto = auto;

		CommandID.resolveToOleAutomation(auto);
	}


	public void setPicture(long value)
	{
		auto.setProperty(CommandID.Picture.id, new Variant(value));
	}
	
	public void setText(String text)
	{
		auto.setProperty(CommandID.Text.id, new Variant(text));
	}
	
	public void removeSubCommand(long subCommandId)
	{
		auto.setProperty(CommandID.RemoveSubCommand.id, new Variant(subCommandId));
	}
	
	public void close()
	{
		auto.dispose();
	}	
}
