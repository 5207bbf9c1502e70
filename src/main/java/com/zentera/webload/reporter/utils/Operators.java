/*
 * Comparison operators for filters, each with a sign for display and the text used in SQL; the
 * one-argument constructor uses one string for both.
 */
package com.zentera.webload.reporter.utils;

public enum Operators {
	EQUAL("="), NOT_EQUAL("\u2260","!="),GREATER(">"), LESS("<"), GREATER_OR_EQUAL("\u2265",">="), LESS_OR_EQUAL("\u2264","<="), IS_NULL("IS NULL", "IS NULL"), IS_NOT_NULL("IS NOT NULL", "IS NOT NULL");

	private final String uiSign;
	private final String sqlOperator;

	private Operators(String uiName) {
		this.uiSign = uiName;
		this.sqlOperator = uiName;
	}
	
	private Operators(String uiName, String sqlOperator) {
		this.uiSign = uiName;
		this.sqlOperator = sqlOperator;
	}

	public String uiName() {
		return uiSign;
	}

	public String sqlOperator() {
		return sqlOperator;
	}

	/**
	 * Returns display signs in declaration order, so index i matches values()[i].
	 */
	public static String[] getOperatorUINames() {
		String[] result = new String[Operators.values().length];
		int i = 0;
		for (Operators oper : Operators.values()) {
			result[i] = oper.uiName();
			i++;
		}
		return result;
	}
}
