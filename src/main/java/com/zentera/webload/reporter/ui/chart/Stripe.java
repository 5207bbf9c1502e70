/*
 * Wraps a chart stripe's OLE automation object so that its axis, color and numeric range can be
 * set from Java. Construction resolves the four property names to dispatch ids. Each setter then
 * sends its value as a one-element Variant array to the matching id.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

public class Stripe {

  private enum StripeOleID {
    Axis,
    Color,
    From,
    To;

    protected int id;
  
    /**
     * No flag guards this loop, so every new Stripe repeats the name lookup against its own
     * automation object.
     */
    public static void resolveToOleAutomation(OleAutomation auto) {
      for (StripeOleID oleId : values()) {
        int[] dispIds = auto.getIDsOfNames(new String[]{oleId.name()});
        if (dispIds == null)
          throw new IllegalArgumentException("Name not found:" + oleId);
        oleId.id = dispIds[0];
      }
    }
  }

  private final OleAutomation auto;

  public Stripe(OleAutomation auto) {
    this.auto = auto;
    StripeOleID.resolveToOleAutomation(auto);
  }

  public void setAxis(final int axisItem) {
    auto.setProperty(StripeOleID.Axis.id, new Variant[]{new Variant(axisItem)});
  }
  
  public void setColor(final float floatColor) {
    auto.setProperty(StripeOleID.Color.id, new Variant[]{new Variant(floatColor)});
  }

  /**
   * From is boxed, so a null argument throws NullPointerException in doubleValue before anything
   * is sent to the object.
   */
  public void setFrom(final Double from) {
    auto.setProperty(StripeOleID.From.id, new Variant[]{new Variant(from.doubleValue())});
  }
  
  public void setTo(final Double to) {
    auto.setProperty(StripeOleID.To.id, new Variant[]{new Variant(to.doubleValue())});
  }
  
}
