package com.zentera.webload.reporter.enums;

/**
 * Line styles of the compared sessions, in the order of the chart's line styles (solid, dash,
 * dot, dash-dot, dash-dot-dot).
 */
public enum DashStyle {
	SOLID(null),
	/**
	 * Each array alternates drawn and blank lengths, so DASH draws 6 units and then leaves 3
	 * blank.
	 */
	DASH(new float[] { 6f, 3f }),
	DOT(new float[] { 1f, 2f }),
	DASH_DOT(new float[] { 6f, 2f, 1f, 2f }),
	DASH_DOT_DOT(new float[] { 6f, 2f, 1f, 2f, 1f, 2f });

	private final float[] dashPattern;

	private DashStyle(float[] dashPattern) {
		this.dashPattern = dashPattern;
	}

	/**
	 * @return the dash pattern for a java.awt.BasicStroke, null for a solid line
	 */
	public float[] getDashPattern() {
		return dashPattern;
	}
}
