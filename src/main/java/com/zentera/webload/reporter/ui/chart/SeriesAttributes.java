/*
 * Wraps the OLE automation object of one chart series, so typed Java getters and setters become
 * COM property gets and puts. The nested enum turns each property name into a dispatch id on the
 * first construction, and every accessor then uses that cached id. Values are passed as SWT
 * Variants. After close disposes the wrapped object, the accessors must not be used.
 */
package com.zentera.webload.reporter.ui.chart;

import org.eclipse.swt.ole.win32.OleAutomation;
import org.eclipse.swt.ole.win32.Variant;

public class SeriesAttributes {

  // Gallery_Bar - Bar chart formatting:
  public static final int Gallery_Bar = 2;

  private OleAutomation auto;
  /**
   * Each constant's name() is passed to getIDsOfNames as it stands, so it must match a property
   * name on the object exactly, or construction throws.
   */
  private enum SerAttOleID {
    Legend,
    Gallery,
    LineStyle,
    LineWidth,
    Color,
    MarkerSize,
    MarkerShape,
    YAxis,
    Visible,
    PointLabelAlign;
    
    protected int id;
    /**
     * Because the flag is static, names are resolved once per class load, and later instances
     * reuse the ids found through the first automation object.
     */
    private static boolean resolved;
    public static void resolveToOleAutomation(OleAutomation auto) {
      if (resolved)
        return;
      for (SerAttOleID oleId : values()) {
        // SWT returns null for an unknown name. Only one name is requested, so index 0 holds that
        // member's id.
        int[] dispIds = auto.getIDsOfNames(new String[] { oleId.name() });
        if (dispIds == null)
          throw new IllegalArgumentException("Name not found:"+oleId);
        oleId.id = dispIds[0];
      }
      // The flag is set only after every name has resolved, so a failed lookup leaves it false and
      // the next constructor tries again.
      resolved = true;
    }
  }

  public SeriesAttributes(OleAutomation auto) {
    this.auto = auto;
    // This must run before any accessor, because every accessor reads the enum ids directly.
    SerAttOleID.resolveToOleAutomation(auto);
  }
  
  public void setLegend(String legend) {
    auto.setProperty(SerAttOleID.Legend.id, new Variant(legend));
  }

  public String getLegend() {
    Variant value = auto.getProperty(SerAttOleID.Legend.id);
    return value.getString();
  }

  public void setGallery(int gallery) {
    auto.setProperty(SerAttOleID.Gallery.id, new Variant[]{new Variant(gallery)});
  }
  
  public int getGallery() {
    Variant value = auto.getProperty(SerAttOleID.Gallery.id);
    return value.getInt();
  }

  public float getColor() {
    return auto.getProperty(SerAttOleID.Color.id).getFloat();
  }
  
  public void setColor(float color) {
    auto.setProperty(SerAttOleID.Color.id, new Variant(color));
  }

  
  public void setYAxis(int yAxis)
  {
    auto.setProperty(SerAttOleID.YAxis.id, new Variant(yAxis));
  }

  
  public void setLineStyle(int lineStyle)
  {
    auto.setProperty(SerAttOleID.LineStyle.id, new Variant(lineStyle));
  }

  public void setLineWidth(int lineWidth)
  {
    auto.setProperty(SerAttOleID.LineWidth.id, new Variant(lineWidth));
  }

  public int getLineWidth() {
    return auto.getProperty(SerAttOleID.LineWidth.id).getInt();
  }

  public void setMarkerSize(int markerSize)
  {
    auto.setProperty(SerAttOleID.MarkerSize.id, new Variant(markerSize));
  }

  public int getMarkerSize() {
    return auto.getProperty(SerAttOleID.MarkerSize.id).getInt();
  }
  
  public void setMarkerShape(int markerShape)
  {
    auto.setProperty(SerAttOleID.MarkerShape.id, new Variant[]{ new Variant(markerShape) });
  }
  
  public void setPointLabelAlign(int pointLabelAlign)
  {
    auto.setProperty(SerAttOleID.PointLabelAlign.id, new Variant(pointLabelAlign));
  }
  
  public void setVisible(boolean isVisible) {
    auto.setProperty(SerAttOleID.Visible.id, new Variant(isVisible));
  }
  
  public boolean isVisible() {
    Variant value = auto.getProperty(SerAttOleID.Visible.id);
    return value.getBoolean();
  }
  
  /**
   * Disposes the wrapped object, but the cached static ids remain usable by later instances.
   */
  public void close() {
    auto.dispose();
  }

}
