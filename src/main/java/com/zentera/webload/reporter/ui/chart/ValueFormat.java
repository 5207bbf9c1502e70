/*
 * Wraps an OLE value-format object so a chart axis can get a predefined or a custom number format.
 * The two property names are resolved to dispatch ids on the first construction and reused by
 * later instances.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

public class ValueFormat {
  private enum ValueFormatOleId {
    CustomFormat, Format;
    
    private int id;
    private static boolean resolved;
    private static void resolveToOleAutomation(OleAutomation auto) {
      if (resolved)
        return;
      for (ValueFormatOleId oleId : values()) {
        int[] dispIds = auto.getIDsOfNames(new String[] { oleId.name() });
        if (dispIds == null) {
          throw new IllegalArgumentException("Name not found:"+oleId);
        }
        oleId.id = dispIds[0];
      }
      resolved = true;
    }

  }
  
  /**
   * Predefined format codes that setAxisFormat writes to the Format property.
   */
  public static int AxisFormat_None = 0;
  public static int AxisFormat_Number = 1;

  public static int AxisFormat_Time = 7;
  public static int AxisFormat_DateTime = 8;
  
  private final OleAutomation auto;

  public ValueFormat(OleAutomation auto) {
    this.auto = auto;
    ValueFormatOleId.resolveToOleAutomation(auto);
  }
  
  public void setAxisFormat(int axisFormat) {
    auto.setProperty(ValueFormatOleId.Format.id, new Variant[] {new Variant(axisFormat)});
  }
  
  /**
   * A custom pattern goes to the separate CustomFormat property, which setAxisFormat does not
   * touch.
   */
  public void setCustomFormat(String format) {
    auto.setProperty(ValueFormatOleId.CustomFormat.id, new Variant(format));
  }

  public void close() {
    auto.dispose();
  }
  
}
