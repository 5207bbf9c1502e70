/*
 * Holds one chart section's index, entry position, X value and severity, plus a mutable color and
 * highlight flag for display. Equality and hashing use only the entry index, so two instances at
 * the same entry match even when their other fields differ.
 */
package com.zentera.webload.reporter.ui.chart;

public final class SectionInfo {
	private final int sectionIndex;
	private final double entryIndex;// the ChartFX OLE control uses a double entry index
	private final double xValue;
	private final int severity;
	private float color;
	private boolean highlighted;
	
	/**
	 * xValue is unboxed into a double field, so a null argument throws NullPointerException.
	 */
	public SectionInfo(int sectionIndex, double entryIndex, Double xValue, int severity) {
		super();
		this.sectionIndex = sectionIndex;
		this.entryIndex = entryIndex;
		this.xValue = xValue;
		this.severity = severity;		
	}
	
	public void setColor(float color)
	{
		this.color = color;
	}
	
	public float getColor()
	{
		return color;
	}
	
	public void setHighlighted(boolean highlighted)
	{
		this.highlighted = highlighted;
	}
	
	public boolean isHighlighted()
	{
		return highlighted;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public double getEntryIndex() {
		return entryIndex;
	}

	public double getXValue() {
		return xValue;
	}

	public int getSeverity() {
		return severity;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// The hash folds the two 32-bit halves of the double's bit pattern together, staying
		// consistent with equals, which compares the same bits.
		temp = Double.doubleToLongBits(entryIndex);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SectionInfo other = (SectionInfo) obj;
		// Comparing bit patterns makes NaN equal to NaN but 0.0 unequal to -0.0.
		if (Double.doubleToLongBits(entryIndex) != Double.doubleToLongBits(other.entryIndex))
			return false;
		return true;
	}
}
