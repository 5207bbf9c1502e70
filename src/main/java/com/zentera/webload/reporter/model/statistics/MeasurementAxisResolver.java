package com.zentera.webload.reporter.model.statistics;

import com.zentera.webload.reporter.enums.StatisticsEnum;

/**
 * Tells which kind of Y axis a measurement is drawn on, so that charts consolidating Y axes by
 * type put series of the same unit on one axis.
 */
public class MeasurementAxisResolver {
	private static final MeasurementAxisResolver instance = new MeasurementAxisResolver();

	public static final String TIME = "Time (Seconds)";
	public static final String COUNT = "Count";
	public static final String RATE = "Per Second";
	public static final String LOAD_SIZE = "Load Size";
	public static final String BYTES = "Bytes";
	public static final String BYTES_RATE = "Bytes Per Second";
	public static final String VALUE = "Value";

	private MeasurementAxisResolver() {
	}

	public static MeasurementAxisResolver getInstance() {
		return instance;
	}

	/**
	 * Count statistics are counts whatever the measurement; otherwise the measurement type
	 * decides, and the name when the type is not known or says nothing about the unit.
	 */
	public String resolveAxis(MeasurementElement measurementElement) {
		StatisticsEnum statistics = measurementElement.getStatistics();
		// This is checked first, so a count statistic of a timer still goes on the Count axis.
		if (statistics == StatisticsEnum.SUM_COUNT || statistics == StatisticsEnum.CURR_COUNT)
			return COUNT;
		String name = measurementElement.getMeasurementName();
		if (name == null)
			name = "";
		String type = null;
		if (measurementElement.getMeasurement() != null)
			type = measurementElement.getMeasurement().getMeasurementType();
		// Name checks come before the time check. For example, a Timer named "Page Size" gets the
		// Bytes axis.
		if ("LoadSize".equals(type) || name.equals("Load Size"))
			return LOAD_SIZE;
		// This comes before the "Size" check, so "Received Bytes Per Second" is a rate and not
		// Bytes.
		if (name.contains("Bytes Per Second") || name.contains("Bits Per Second"))
			return BYTES_RATE;
		if (name.contains("Size"))
			return BYTES;
		// Name suffixes count only when the type is unknown. A Counter named "Response Time" gets
		// Count.
		if ("Timer".equals(type) || "TransactionTimer".equals(type) || (type == null && name.endsWith("Time")))
			return TIME;
		if ("CounterPerSec".equals(type) || "AccumulatorPerSec".equals(type) || (type == null && name.endsWith("Per Second")))
			return RATE;
		// An unknown type falls back to Count; a known type that does not end in Counter, such as
		// NTPerformance, gets Value.
		if (type == null || type.endsWith("Counter"))
			return COUNT;
		return VALUE;
	}
}
