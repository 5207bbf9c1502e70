/*
 * Keeps a per-session cache of statistic definitions and the fixed measurement tables that the
 * reporter works from. Definitions are read from the injected Database only on a cache miss and
 * are then kept until start, removeSession(-1) or removeSession(id) drops them. The Database must
 * be set before start, stop or getStatisticsForSession is called. start checks that the database
 * is configured, empties the cache and connects; stop closes the connection.
 */
package com.zentera.webload.reporter.services;

import com.zentera.webload.reporter.database.Database;
import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.statistics.StatisticDefinition;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Statistics Provider for the Reporter plug-in
 */
public class DatabaseServiceProvider {
	
	private Database database;
	/**
	 * Keyed by session id; a null definition returned by the database is stored too, but because
	 * get then yields null again, the next lookup for that id queries the database again.
	 */
	private Map<Integer, StatisticDefinition> StatisticsDef = new HashMap<Integer, StatisticDefinition>();
	private ArrayList<String> measurements;
	/**
	 * Maps a measurement type to the statistic shown by default: the eight counter-like types use
	 * CURR_SUM and the four timing-like types use CURR_AVERAGE.
	 */
	private  Map<String, StatisticsEnum> measurementDefault = new HashMap<String, StatisticsEnum>(12);
	
	public DatabaseServiceProvider(){
		
		measurementDefault.put("Accumulator", StatisticsEnum.CURR_SUM);
		measurementDefault.put("AccumulatorPerSec", StatisticsEnum.CURR_SUM);
		measurementDefault.put("Counter", StatisticsEnum.CURR_SUM);
		measurementDefault.put("CounterPerSec", StatisticsEnum.CURR_SUM);
		measurementDefault.put("HTTPResponseStatusCounter", StatisticsEnum.CURR_SUM);
		measurementDefault.put("LoadSize", StatisticsEnum.CURR_SUM);
		measurementDefault.put("TransactionCounter", StatisticsEnum.CURR_SUM);
		measurementDefault.put("TransactionReasonCounter", StatisticsEnum.CURR_SUM);
		measurementDefault.put("Measurement", StatisticsEnum.CURR_AVERAGE);
		measurementDefault.put("NTPerformance", StatisticsEnum.CURR_AVERAGE);
		measurementDefault.put("Timer", StatisticsEnum.CURR_AVERAGE);
		measurementDefault.put("TransactionTimer", StatisticsEnum.CURR_AVERAGE);

		
		// The 46 names below fill the list exactly to its initial capacity, in a fixed order that
		// callers see unchanged.
		measurements = new ArrayList<String>(46);
		measurements.add("Load Size");
		measurements.add("Round Time");
		measurements.add("Rounds");
		measurements.add("Successful Rounds");
		measurements.add("Failed Rounds");
		measurements.add("Rounds Per Second");
		measurements.add("Successful Rounds Per Second");
		measurements.add("Failed Rounds Per Second");
		measurements.add("Page Time");
		measurements.add("Pages");
		measurements.add("Pages Per Second");
		measurements.add("Hit Time");
		measurements.add("Hits");
		measurements.add("Successful Hits");
		measurements.add("Failed Hits");
		measurements.add("Hits Per Second");
		measurements.add("Successful Hits Per Second");
		measurements.add("Failed Hits Per Second");
		measurements.add("Attempted Connections");
		measurements.add("Successful Connections");
		measurements.add("Failed Connections");
		measurements.add("Connect Time");
		measurements.add("Process Time");
		measurements.add("Receive Time");
		measurements.add("Send Time");
		measurements.add("Time To First Byte");
		measurements.add("Throughput (Bytes Per Second)");
		measurements.add("Response Time");
		measurements.add("Response Data Size");
		measurements.add("Return  status");
		measurements.add("Transaction Time");
		measurements.add("Transactions");
		measurements.add("Successful Transactions");
		measurements.add("Failed Transactions");
		measurements.add("Transactions Per Second");
		measurements.add("Successful Transactions Per Second");
		measurements.add("Failed Transactions Per Second");
		measurements.add("Packets Sent");
		measurements.add("Packets Sent Per Second");
		measurements.add("Responses");
		measurements.add("DNS Lookup Time");
		measurements.add("Aborted Rounds");
		measurements.add("Connection Speed (Bits Per Second)");
		measurements.add("Content Size");
		measurements.add("Errors");
		measurements.add("Warnings");

	}
	
	public void setDatabase(Database database) {
		this.database = database;
	}
	
	public Database getDatabase() {
		return database;
	}
	
	/**
	 * Returns null for any type not among the twelve keys, for example "Timer" gives CURR_AVERAGE
	 * but "timer" gives null, since keys are matched case-sensitively.
	 */
	public StatisticsEnum getMeasurementDefault(String measurementType){
		return measurementDefault.get(measurementType);
	}

	
	/**
	 * Gets the Statistics Definition of a given session
	 * @throws SQLException 
	 */
	public StatisticDefinition getStatisticsForSession(int sessionId) throws SQLException {
		// Lazy load: for example, a first call with id 7 reads from the database and stores the
		// result, and a second call with 7 returns the stored object without a query.
		StatisticDefinition statistic = StatisticsDef.get(sessionId);
		if (statistic == null) {
			statistic = database.getStatictics(sessionId);
			StatisticsDef.put(sessionId, statistic);
		}
		return statistic;
	}
	
	/**
	 * Returns the field itself, so a caller that adds or removes names changes the list for every
	 * later caller.
	 */
	public ArrayList<String> getMeasurements(){
		return measurements;
	}
	
	public void start() {
		// When the database is not configured, the method returns before the cache is cleared or a
		// connection is tried.
		if (!database.isConfigured()) {
			MessageUtils
					.showError(null, "Please set database properties");
			return;
		}
		// Cleared before connecting so that definitions read in an earlier run are not reused
		// after a restart.
		StatisticsDef.clear();
		try {
			database.connect();
		} catch (SQLException e) {
			// The failure is only shown, not rethrown, so a caller such as ServiceLocator.start
			// goes on to start the other services.
			MessageUtils.showError("Error connecting to database", e);
		}
	}
	
	public void stop() {
		database.close();
	}
	
	public void removeSession(int sessionId) {
		// -1 acts as a wildcard that drops every cached session; any other id removes only that
		// entry, and an unknown id changes nothing.
		if (sessionId == -1) {
			StatisticsDef.clear();
		} else {
			StatisticsDef.remove(sessionId);
		}
	}

}
