/*
 * Wraps a chart toolbar's OLE automation object, giving indexed access to items and insertion or
 * removal of item ranges. The dispatch ids of the three members are resolved on the first
 * construction and shared by all later instances. Every call is a property get or put on the
 * wrapped object.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

public class ToolBar {
  
  private final OleAutomation auto;

  private enum ToolBarID {
    InsertAt, Item, RemoveAt;

    private int id;
    private static boolean resolved;
    public static void resolveToOleAutomation(OleAutomation auto) {
      if (resolved)
        return;
      for (ToolBarID oleId : values()) {
        int[] dispIds = auto.getIDsOfNames(new String[] { oleId.name() });
        if (dispIds == null)
          throw new IllegalArgumentException("Name not found:"+oleId);
        oleId.id = dispIds[0];
      }
      resolved = true;
    }
  }

  public ToolBar(OleAutomation auto) {
    this.auto = auto;
    ToolBarID.resolveToOleAutomation(auto);
  }

  /**
   * In the array form of setProperty, SWT treats the last Variant as the assigned value and the
   * earlier ones as indexes. Here nPos is the index and nItems the value, and each long becomes a
   * 64-bit Variant.
   */
  public void RemoveAt(long nPos, long nItems) {
    auto.setProperty(ToolBarID.RemoveAt.id, new Variant[] {new Variant(nPos), new Variant(nItems )});
  }

  public void InsertAt(long nPos, long nItems) {
    auto.setProperty(ToolBarID.InsertAt.id, new Variant[] {new Variant(nPos), new Variant(nItems )});
  }

  public void setItem(long item, long value) {
    auto.setProperty(ToolBarID.Item.id, new Variant[] {new Variant(item), new Variant(value )});
  }

  /**
   * The item number is sent as the only index of a property get, and the result is read back as an
   * int.
   */
  public int getItem(long item) {
    Variant[] params = new Variant[] {new Variant(item)};
    Variant value = auto.getProperty(ToolBarID.Item.id, params);
    return value.getInt();
  }

  public void close() {
    auto.dispose();
  }
}
