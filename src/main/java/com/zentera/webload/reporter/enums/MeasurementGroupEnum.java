/*
 * Each constant carries a display name taken from Messages, and getDisplayName returns it.
 */
package com.zentera.webload.reporter.enums;

import com.zentera.webload.reporter.Messages;

/**
 * The groups a generator's measurements are shown under.
 */
public enum MeasurementGroupEnum {
	PERFORMANCE(Messages.MeasurementGroupEnum_Performance),
	TPS(Messages.MeasurementGroupEnum_TPS),
	TRANSACTION_RESPONSE_TIMES(Messages.MeasurementGroupEnum_TransactionReponseTimes),
	TRANSACTION_COUNTERS(Messages.MeasurementGroupEnum_TransactionCounters),
	HTTP_STATUSES(Messages.MeasurementGroupEnum_HTTPStatuses),
	USER_DEFINED(Messages.MeasurementGroupEnum_UserDefined);

	private final String displayName;

	private MeasurementGroupEnum(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * MeasurementParser compares group names with this display name, not the constant name, so
	 * changing a message changes which groups a parser accepts.
	 */
	public String getDisplayName() {
		return displayName;
	}
}
