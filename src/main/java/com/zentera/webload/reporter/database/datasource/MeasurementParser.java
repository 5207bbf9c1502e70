package com.zentera.webload.reporter.database.datasource;

import com.zentera.webload.reporter.enums.MeasurementGroupEnum;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a measurement name of a known group into a measurement type and a value, so summary
 * charts can group e.g. "HTTP Response Status 200" as type "HTTP Response Status", value "200".
 * The last successful match is kept, so an instance serves one caller at a time.
 */
public class MeasurementParser {

	/**
	 * Tried in order by CategoryDataSource; the first match wins.
	 */
	public static final MeasurementParser[] matcherArray = {
			new MeasurementParser(MeasurementGroupEnum.HTTP_STATUSES, "(HTTP Response Status) (.*)"),
			new MeasurementParser(MeasurementGroupEnum.TRANSACTION_COUNTERS, "(.*) (Successful|Failed)"),
	};

	private final MeasurementGroupEnum group;
	private final Pattern pattern;
	/**
	 * Null until the first successful match.
	 */
	private String measurementType;
	private String measurementValue;

	/**
	 * The pattern's first capture group is the type and its second the value.
	 */
	public MeasurementParser(MeasurementGroupEnum group, String regex) {
		this.group = group;
		this.pattern = Pattern.compile(regex);
	}

	/**
	 * True when the group name is this parser's group and the whole name matches; only then are
	 * the type and value updated.
	 */
	public boolean matches(String groupName, String measurementName) {
		// A null name or another group's name returns false and leaves the last type and value as
		// they were.
		if (measurementName == null || groupName == null || !groupName.equals(group.getDisplayName()))
			return false;
		Matcher matcher = pattern.matcher(measurementName);
		// The whole name must match, and the greedy first group takes all it can, so "Login Page
		// Failed" gives type "Login Page" and value "Failed".
		if (!matcher.matches())
			return false;
		measurementType = matcher.group(1);
		measurementValue = matcher.group(2);
		return true;
	}

	public String getMeasurementType() {
		return measurementType;
	}

	public String getMeasurementValue() {
		return measurementValue;
	}
}
