package com.zentera.webload.reporter.enums;

import com.zentera.webload.reporter.Messages;

/**
 * The Enum for a statistics measurement element.
 */
public enum StatisticsEnum {
	
	/** The summary minimum. */
	SUM_MIN
	(Messages.StatisticsEnum_Min,ScopeEnum.SUMMARY,"sessionmin", "min"),
	
	/** The summary maximum. */
	SUM_MAX
	(Messages.StatisticsEnum_Max,ScopeEnum.SUMMARY,"sessionmax", "max"),
	
	/** The summary count. */
	SUM_COUNT
	(Messages.StatisticsEnum_Count,ScopeEnum.SUMMARY,"sessioncount", "sum"),
	
	/** The summary sum. */
	SUM_SUM
	(Messages.StatisticsEnum_Sum,ScopeEnum.SUMMARY,"sessionsum", "sum"),
	
	/** The summary average. */
	SUM_AVERAGE
	(Messages.StatisticsEnum_Average,ScopeEnum.SUMMARY,"sessionaverage","avg"),
	
	/** The summary standard deviation. */
	SUM_STDEV
	(Messages.StatisticsEnum_STDev,ScopeEnum.SUMMARY,"sessionstddev","avg"),
	
	/** The current minimum. */
	CURR_MIN
	(Messages.StatisticsEnum_Min,ScopeEnum.CURRENT,"lastmin","min"),
	
	/** The current maximum. */
	CURR_MAX
	(Messages.StatisticsEnum_Max,ScopeEnum.CURRENT,"lastmax","max"),
	
	/** The current count. */
	CURR_COUNT
	(Messages.StatisticsEnum_Count,ScopeEnum.CURRENT,"lastcount", "sum"),
	
	/** The current sum. */
	CURR_SUM
	(Messages.StatisticsEnum_Sum,ScopeEnum.CURRENT,"lastsum", "sum"),
	
	/** The current average. */
	CURR_AVERAGE
	(Messages.StatisticsEnum_Average,ScopeEnum.CURRENT,"lastaverage","avg"),
	
	/** The current standard deviation. */
	CURR_STDEV
	(Messages.StatisticsEnum_STDev,ScopeEnum.CURRENT,"laststddev","avg"),
	
	/** The TIME. */
	TIME
	(Messages.StatisticsEnum_Time,ScopeEnum.HIDDEN,"time","avg"),
	
	/** The PERCENTILE. */
	PERCENTILE
	(Messages.StatisticsEnum_Percentile,ScopeEnum.HIDDEN,"n/a","n/a"),
	
	/** The SUMMARY. */
	SUMMARY
	("Summary",ScopeEnum.HIDDEN,"n/a",           "n/a"),
	
	/** The no data. */
	NO_DATA
	("",       ScopeEnum.HIDDEN,"n/a",           "n/a")
	;

	// These are open for i18n
	/**
	 * The Enum ScopeEnum.
	 */
	public enum ScopeEnum{
		
		/** The SUMMARY. */
		SUMMARY(Messages.StatisticsEnum_Summary),
		
		/** The CURRENT. */
		CURRENT(Messages.StatisticsEnum_Current),
		
		/** The HIDDEN. */
		HIDDEN("");
		
		private String scopeName;
		private ScopeEnum(String scopeName){
			this.scopeName =  scopeName;
		}	
	}
	
	private final String displayName;
	private final ScopeEnum scope;
	private final String sqlFiled;
	private final String sqlAggregationFunction;
	
	private StatisticsEnum(String displayName, ScopeEnum scope,String sqlFiled, String sqlAggregationFunction){
		this.displayName = displayName;
		this.scope = scope;
		this.sqlFiled = sqlFiled;
		this.sqlAggregationFunction = sqlAggregationFunction;
	}
	
	/**
	 * Gets the display name.
        * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Gets the scope.
        * @return the scope
	 */
	public ScopeEnum getScope() {
		return scope;
	}
	
	/**
	 * Gets the sqlFiled name.
        * @return the sqlFiled
	 */
	public String getSqlFiled() {
		return sqlFiled;
	}
	
	/**
	 * Gets the sqlAggregationFunction name.
        * @return the sqlAggregationFunction
	 */
	public String getSqlAggregationFunction() {
		return sqlAggregationFunction;
	}
	
	/**
	 * Gets the display name and the scope, in case it's applicable.
	 * 
	 * @return the name and scope
	 */
	public String getNameAndScope(){
		// HIDDEN has an empty scope name, so for hidden constants this returns just the display
		// name.
		return displayName + scope.scopeName;
	}

	
	/**
	 * Returns a string that's perfect for short display.
	 */
	public String toShortString() {
		// Current-scope values are shown without a scope suffix; summary and hidden values get the
		// scope name appended.
		if (scope.equals(ScopeEnum.CURRENT)) {
			return displayName;
		} else {
			return getNameAndScope();
		}
	}
	
}
