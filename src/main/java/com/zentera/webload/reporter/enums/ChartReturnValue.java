package com.zentera.webload.reporter.enums;

/**
 * The outcome of drawing a chart.
 */
public enum ChartReturnValue {
	CHART_OK,
	CHART_FAILED,
	/**
	 * A failure for lack of data, kept apart from CHART_FAILED.
	 */
	CHART_NO_DATA_FAILED
}
