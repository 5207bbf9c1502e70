package com.zentera.webload.reporter.database;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;
import com.zentera.webload.reporter.database.datasource.IDataSource;
import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.model.statistics.StatisticDefinition;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to represent the database we're using and to connect to it
 */
public class Database {

	private Connection connection = null;
	private Logger log = LoggerFactory.getLogger(Database.class);
	private String driver;
	private String host;
	private String port;
	private String name;
	private String username;
	private String password;

	private PreparedStatement statisticsStatement;
	private PreparedStatement sessionStatement;
	private PreparedStatement sessionNameStatement;
	private PreparedStatement minSevertyStatement;
	private int maxConnections;
	private Boolean includeRunning;

	/**
	 * Constructor for DB object
	 * 
	 * @param driver
	 * @param host
	 * @param port
	 * @param name
	 * @param username
	 * @param password
	 * @param maxConnections
	 */
	public Database( String driver, String host, String port, String name,
			String username, String password, int maxConnections ) {
		this.driver = driver;
		this.host = host;
		this.port = port;
		this.name = name;
		this.username = username;
		this.password = password;
		this.maxConnections = maxConnections;
		includeRunning = Boolean
				.valueOf( System.getProperty( "includeRunning" ) );
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	/**
	 * Get the last known connection to the database, reconnecting if it is
	 * missing or closed.
	 * 
	 * @return the connection
	 * @throws SQLException
	 *             if reconnecting fails
	 */
	public Connection getConnection() throws SQLException {
		if ( connection == null || connection.isClosed() ) {
			log.warn( "Trying to connect again..." );
			try {
				connect();
			} catch ( SQLException e ) {
				throw new SQLException(
						"Not connected to the database. Failed to re-connect.",
						e );
			}
		}
		return connection;
	}

	public Connection connect() throws SQLException {
		if ( connection != null ) {
			close();
		}
		connection = createConnection();
		return connection;
	}

	private Connection createConnection() throws SQLException {
		String url = new StringBuilder( "jdbc:postgresql://" ).append( host )
				.append( ":" ).append( port ).append( "/" ).append( name )
				.toString();

		try {
			Class.forName( driver ).newInstance();
		} catch ( Exception e ) {
			log.warn(
					"Exception while instantiating database driver, may not be able to get connection",
					e );
		}
		log.debug( "Connecting to {}", url );
		return DriverManager.getConnection( url, username, password );
	}

	/**
	 * Check if database is configured
	 * 
	 * @return
	 */
	public boolean isConfigured() {
		return StringUtils.isNotBlank( host );
	}

	/**
	 * Close database
	 */
	public void close() {
		if ( connection != null ) {
			try {
				connection.close();
			} catch ( SQLException e ) {
				log.warn( "Could not close database.", e );
			} finally {
				connection = null;
				statisticsStatement = null;
				sessionStatement = null;
				sessionNameStatement = null;
				minSevertyStatement = null;
			}
		}
	}

	/**
	 * Query DB for minium log severity
	 * 
	 * @param sessionid
	 * @return
	 * @throws SQLException
	 */
	public int getMinLogSeverity( int sessionid ) throws SQLException {
		ResultSet rs = null;
		String minSevertyImported = null;
		String minSevertyOldVersion = null;

		if ( minSevertyStatement == null ) {
			minSevertyStatement = getConnection()
					.prepareStatement(
							"SELECT sd.goals, sd.aicustom1 FROM SessionData sd WHERE sd.sessionid = ?" );
		}
		minSevertyStatement.setInt( 1, sessionid );
		rs = minSevertyStatement.executeQuery();
		while ( rs.next() ) {
			minSevertyImported = rs.getString( 1 );
			minSevertyOldVersion = rs.getString( 2 );
		}
		rs.close();

		if ( minSevertyImported == null ) {
			// this is only for compatibilty and should be removed
			minSevertyImported = "5";
		} else if ( minSevertyImported.isEmpty() ) {
			minSevertyImported = minSevertyOldVersion;
			// this is only for compatibilty and should be removed
			if ( minSevertyImported == null ) {
				minSevertyImported = "5";
			}
		}
		return Integer.parseInt( minSevertyImported );
	}

	/**
	 * Query DB for max loadsize applicable to the given measurements
	 * 
	 * @param measurementIds
	 *            comma separated measurement ids
	 * @return
	 * @throws SQLException
	 */
	public double getMaxLoadSize( String measurementIds ) throws SQLException {
		ResultSet rs = null;

		String[] ids = StringUtils.split( measurementIds, ',' );
		if ( ids == null ) {
			ids = new String[0];
		}
		StringBuilder placeholders = new StringBuilder();
		for ( int i = 0; i < ids.length; i++ ) {
			if ( i > 0 ) {
				placeholders.append( "," );
			}
			placeholders.append( "?" );
		}

		String query = String
				.format( "SELECT max(loadsize) FROM sessionstatdata sd WHERE sd.id IN (%s)",
						placeholders.toString() );
		PreparedStatement loadSizeStatement = getConnection()
				.prepareStatement( query );
		for ( int i = 0; i < ids.length; i++ ) {
			loadSizeStatement.setLong( i + 1, Long.parseLong( ids[i].trim() ) );
		}

		rs = loadSizeStatement.executeQuery();
		double maxLoadSize = 0;
		while ( rs.next() ) {
			maxLoadSize = rs.getDouble( 1 );
		}
		rs.close();
		return maxLoadSize;
	}

	/**
	 * Get a list of available statistics
	 * 
	 * @param sessionid
	 *            session id
	 * @return statistic definition
	 * @throws SQLException
	 */
	public StatisticDefinition getStatictics( int sessionid )
			throws SQLException {
		ResultSet rs = null;
		StatisticDefinition statistic = new StatisticDefinition();

		// TODO: Replace all the adds to the list with a single SQL statement
		if ( statisticsStatement == null ) {
			statisticsStatement = getConnection()
					.prepareStatement(
							"select  sf.generatorname ,sf.measurementid , sf.measurementname, sf.measurementtype ,sf.id from sessionstatdef sf where sessionid = ? order by sf.generatorname , sf.measurementname" );
		}
		statisticsStatement.setInt( 1, sessionid );
		rs = statisticsStatement.executeQuery();
		while ( rs.next() ) {
			String generatorname = rs.getString( 1 );
			int measurementid = rs.getInt( 2 );
			String measurementname = rs.getString( 3 );
			String measurementtype = rs.getString( 4 );
			int id = rs.getInt( 5 );
			statistic.addStstistic( generatorname, measurementid,
					measurementname, measurementtype, id );
		}
		rs.close();
		return statistic;
	}

	/**
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	private List<SessionData> getSessionListFromQuery( String query )
			throws SQLException {
		List<SessionData> result = new ArrayList<SessionData>();
		ResultSet rs;
		Statement statement = getConnection().createStatement();
		statement.execute( query );
		rs = statement.getResultSet();
		if ( rs != null ) {
			while ( rs.next() ) {
				int id = rs.getInt( 1 );
				String name = rs.getString( 2 );
				String path = rs.getString( 3 );
				Timestamp startTime = rs.getTimestamp( 4 );
				Timestamp endTime = rs.getTimestamp( 5 );
				int reportResolution = rs.getInt( 6 );
				String returnCode = rs.getString( 7 );
				if ( !includeRunning
						&& ( returnCode.equals( "Running" ) || returnCode
								.endsWith( "*" ) ) ) {
					// Skip Running Sessions unless specified otherwise
					continue;
				}
				SessionData currentSession = new SessionData( id, name, path,
						startTime, endTime, reportResolution );
				result.add( currentSession );
			}
		} else {
			log.info( "No results found for query: " + query );
		}
		return result;
	}

	/**
	 * Search for sessions matching all of the search criteria.
	 * 
	 * @param criteria
	 * @return
	 * @throws SQLException
	 */
	public List<SessionData> findSessions( SearchCriteria criteria )
			throws SQLException {
		return findSessions( criteria.getName(), criteria.getStartTime(),
				criteria.getEndTime() );
	}

	/**
	 * @param name
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws SQLException
	 */
	public List<SessionData> findSessions( String name, String startTime,
			String endTime ) throws SQLException {
		String query;
		String query_where_name;
		String query_where_starttime;
		String query_where_termtime;

		String query_where_like;
		boolean isWhereAdded = false;
		query = "SELECT sd.SessionID, sd.Name , sd.path, sd.StartTime, sd.TerminateTime , sd.reportresolution, sd.ReturnCode FROM SessionData sd ";
		if ( StringUtils.isNotBlank( name ) ) {

			StringTokenizer strToken = new StringTokenizer( name, " " );
			String str;
			query_where_like = "(";
			while ( strToken.hasMoreTokens() ) {
				str = strToken.nextToken();
				query_where_like += "sd.Name ILIKE '%" + str.replace( "'", "''" ) + "%'";
				if ( strToken.hasMoreTokens() ) {
					query_where_like += " OR ";
				}
			}
			query_where_like += ")";
			query_where_name = "WHERE " + query_where_like;
			isWhereAdded = true;
			query += query_where_name;
		}
		if ( StringUtils.isNotBlank( startTime ) ) {
			if ( isWhereAdded ) {
				query_where_starttime = " AND sd.StartTime >= '"
						+ startTime.replace( "'", "''" ) + "'";
				query += query_where_starttime;

			} else {
				query_where_starttime = " WHERE sd.StartTime >= '"
						+ startTime.replace( "'", "''" ) + "'";
				isWhereAdded = true;
				query += query_where_starttime;
			}
		}
		if ( StringUtils.isNotBlank( endTime ) ) {
			if ( isWhereAdded ) {
				query_where_termtime = " AND sd.TerminateTime <= '"
						+ endTime.replace( "'", "''" ) + "'";
				query += query_where_termtime;
			} else {
				query_where_termtime = " WHERE sd.TerminateTime <= '"
						+ endTime.replace( "'", "''" ) + "'";
				query += query_where_termtime;
			}
		}
		log.debug(
				"Searching for session: {} from:{} to:{} using query {}", //$NON-NLS-1$
				new Object[] { name, startTime, endTime, query } );
		return getSessionListFromQuery( query );
	}

	/**
	 * Get session by id
	 * 
	 * @param sessionId
	 * @return
	 * @throws SQLException
	 */
	public SessionData getSessionById( int sessionId ) throws SQLException {
		String query;
		query = "SELECT sd.SessionID, sd.Name , sd.path, sd.StartTime, sd.TerminateTime , sd.reportresolution, sd.ReturnCode FROM SessionData sd WHERE sd.SessionID =  ("
				+ sessionId + ")";
		List<SessionData> foundSessions = getSessionListFromQuery( query );

		if ( foundSessions.size() > 1 ) {
			log.error( "More than one session with id: {} found in database",
					sessionId );
			return null;
		} else if ( foundSessions.size() == 0 ) {
			log.error( "Could not find session with id: " + sessionId );
			return null;
		}

		return foundSessions.get( 0 );
	}

	/**
	 * Get session information from session name
	 * 
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	public SessionData getSession( String name, Timestamp startTime,
			Timestamp endTime ) throws SQLException {

		if ( StringUtils.isBlank( name ) ) {
			log.error( "SessionData name is missing for query" ); //$NON-NLS-1$
			return null;
		}

		log.debug( "Searching for session: {} from:{} to:{}",
				new Object[] { name, startTime, endTime } ); //$NON-NLS-1$

		List<SessionData> result = new ArrayList<SessionData>();
		ResultSet rs = null;
		if ( startTime == null && endTime == null ) {
			if ( sessionNameStatement == null ) {
				sessionNameStatement = getConnection()
						.prepareStatement(
								"SELECT sd.SessionID, sd.Name , sd.path, sd.StartTime, sd.TerminateTime , sd.reportresolution FROM SessionData sd WHERE sd.Name = ?" );
			}
			sessionNameStatement.setString( 1, name );
			rs = sessionNameStatement.executeQuery();
		} else {
			if ( sessionStatement == null ) {
				sessionStatement = getConnection()
						.prepareStatement(
								"SELECT sd.SessionID, sd.Name, sd.path, sd.StartTime, sd.TerminateTime , sd.reportresolution FROM SessionData sd WHERE sd.Name = ? AND sd.StartTime = ? AND sd.TerminateTime = ?" );
			}
			sessionStatement.setString( 1, name );
			sessionStatement.setTimestamp( 2, startTime );
			sessionStatement.setTimestamp( 3, endTime );
			rs = sessionStatement.executeQuery();
		}
		while ( rs.next() ) {
			// SessionID, Name, path, StartTime, TerminateTime , reportresolution
			int id = rs.getInt( 1 );
			String path = rs.getString( 3 );
			startTime = rs.getTimestamp( 4 );
			endTime = rs.getTimestamp( 5 );
			int reportResolution = rs.getInt( 6 );
			SessionData currentSession = new SessionData( id, name, path,
					startTime, endTime, reportResolution );
			result.add( currentSession );
		}
		rs.close();

		if ( result.size() == 0 ) {
			log.error(
					"Could not find session with with name: {} start time: {} end time: {} in database", //$NON-NLS-1$
					new Object[] { name, startTime, endTime } );
			return null;
		}
		return result.get( 0 );
	}

	/**
	 * Delete session from DB
	 * 
	 * @param sessionId
	 *            session id to delete
	 * @param monitor
	 * @throws SQLException
	 */
	public void deleteSessionByID( int sessionId, IProgressMonitor monitor )
			throws SQLException {
		PreparedStatement deleteStatement = getConnection().prepareStatement(
				"DELETE FROM SessionData WHERE SessionID = ?" ); //$NON-NLS-1$
		deleteStatement.setInt( 1, sessionId );
		waitForCancel( monitor, deleteStatement );
		try {
			deleteStatement.executeUpdate();
		} finally {
			deleteStatement.close();
		}
	}

	public float[] MinMaxValues( long id, String sqlFiled ) throws SQLException {
		float[] result = new float[2];
		ResultSet rs = null;
		String query = String
				.format( "select MIN(%1$s), MAX(%1$s) from sessionstatdata where id = ?",
						sqlFiled );
		PreparedStatement minMaxStatement = getConnection()
				.prepareStatement( query );
		minMaxStatement.setLong( 1, id );
		rs = minMaxStatement.executeQuery();

		if ( rs.next() ) {
			result[0] = rs.getFloat( 1 );
			result[1] = rs.getFloat( 2 );
		} else {
			log.error( "Error getting min/max values for field {} sessionstatdata id:{}",
					sqlFiled, id ); //$NON-NLS-1$
		}
		rs.close();
		minMaxStatement.close();

		return result;
	}

	/**
	 * Query data from appropriate statistic table to generate data series.
	 * 
	 * @param xAxis
	 * @param dataSource
	 *            - data source object
	 * @param numberOfSeries
	 *            - total number of selected series, server and client
	 * @param filter
	 *            - Filter to apply to the results
	 * @param correlationMeasurement
	 *            - measurement to correlate with, or null
	 * @param aggregationFunction
	 * @throws SQLException
	 */
	public void fillDataSource( MeasurementElement xAxis, IDataSource dataSource,
			int numberOfSeries, String filter,
			MeasurementElement correlationMeasurement,
			String aggregationFunction ) throws SQLException {
		int correlationMeasurementCount = 3;

		boolean isPercentile = xAxis.equals( MeasurementElement.PERCENTILE_MEASUREMENT );
		boolean isCorrelation = correlationMeasurement != null;

		if ( isCorrelation ) {
			// count the values of the correlation measurement itself
			PreparedStatement correlationStatement = getStatisticsForMeasurement(
					xAxis, true, correlationMeasurement,
					correlationMeasurement, filter, isPercentile,
					aggregationFunction );
			ResultSet correlationResultSet = correlationStatement
					.executeQuery();

			if ( correlationResultSet.next() ) {
				// 1 is average, 2 is max, 3 is count(measurement), 4 is correlation
				correlationMeasurementCount = correlationResultSet.getInt( 3 );
			}
			correlationStatement.close();
		}

		// fill all series
		for ( int i = 0; i < numberOfSeries; i++ ) {
			// get the series to fill
			DataSourceSeries dataSourceSeries = dataSource.getSeries( i );

			// Get details from measurement table
			PreparedStatement statisticsStatement = getStatisticsForMeasurement(
					xAxis, false, correlationMeasurement,
					dataSourceSeries.getMeasurement(), filter, isPercentile,
					aggregationFunction );
			ResultSet statisticsResultSet = statisticsStatement.executeQuery();

			// Get details from measurement summary table
			PreparedStatement summaryStatement = getStatisticsForMeasurement(
					xAxis, true, correlationMeasurement,
					dataSourceSeries.getMeasurement(), filter, isPercentile,
					aggregationFunction );
			ResultSet summaryResultSet = summaryStatement.executeQuery();

			if ( summaryResultSet.next() ) {
				if ( xAxis.getStatistics().equals( StatisticsEnum.SUMMARY ) ) {
					dataSourceSeries.setMax( summaryResultSet.getDouble( 2 ) );
				} else {
					if ( isCorrelation ) {
						// 1 is average, 2 is max, 3 is count(measurement), 4 is correlation
						dataSourceSeries.setAverage( summaryResultSet
								.getDouble( 1 ) );
						dataSourceSeries.setMax( summaryResultSet.getDouble( 2 ) );

						double measurementCount = summaryResultSet
								.getDouble( 3 );
						Double corrlation = (Double) summaryResultSet
								.getObject( 4 );

						// if there are less then 3 entries or less then half of the number of measurements (less outliers)
						if ( measurementCount < 3
								|| measurementCount < correlationMeasurementCount / 2 ) {
							corrlation = 0.0;
						}

						dataSourceSeries.setCorrelationCoefficient( corrlation );

					} else {
						// 1 is average, 2 is min, 3 is max, 4 is std dev
						dataSourceSeries.setAverage( summaryResultSet
								.getDouble( 1 ) );
						dataSourceSeries.setMin( summaryResultSet.getDouble( 2 ) );
						dataSourceSeries.setMax( summaryResultSet.getDouble( 3 ) );
						dataSourceSeries.setStdAverage( summaryResultSet
								.getDouble( 4 ) );
					}
				}
			} else {
				log.warn( "No summary results found" ); //$NON-NLS-1$
			}

			int seriesIdx = dataSourceSeries.getOriginalIndex();
			if ( isPercentile ) {
				addPercentileResultsToSeries( statisticsResultSet, dataSource, seriesIdx );
			} else {
				addResultsToSeries( statisticsResultSet, dataSource, seriesIdx );
			}

			summaryStatement.close( );
			statisticsStatement.close( );
		}
	}

	/**
	 * Add raw percentile results to the series
	 * 
	 * @param statisticsResultSet
	 * @param ds
	 * @param seriesIdx
	 * @throws SQLException
	 */
	private void addPercentileResultsToSeries( ResultSet statisticsResultSet,
			IDataSource ds, int seriesIdx ) throws SQLException {
		statisticsResultSet.last();
		int count = statisticsResultSet.getRow();
		log.debug( "series " + seriesIdx + " has " + count + " items" );
		if ( count == 0 ) {
			log.warn( "series " + seriesIdx
					+ " has no values. Not adding series" );
			return;
		}

		for ( double perc = 0.00; perc <= 100.00; perc += 1 ) {
			double n = ( ( ( count / 100.00f ) ) * perc + 0.5 );
			int row = (int) Math.round( n );
			if ( row > count ) {
				row = count;
			}
			statisticsResultSet.absolute( row );
			double y = statisticsResultSet.getDouble( 1 );
			if ( statisticsResultSet.wasNull() ) {
				log.warn( "percentile " + perc
						+ " was null, this shouldn't happen. adding series:"
						+ seriesIdx );
			} else {
				ds.add( seriesIdx, perc, y );
			}
		}
	}

	/**
	 * Add raw results to the series
	 * 
	 * @param statisticsResultSet
	 * @param ds
	 * @param seriesIdx
	 * @throws SQLException
	 */
	private void addResultsToSeries( ResultSet statisticsResultSet,
			IDataSource ds, int seriesIdx ) throws SQLException {
		// goes over the result set and add the right values to the series
		while ( statisticsResultSet.next() ) {
			// first column is the x-axis value, second is value0
			double xAxisValue = statisticsResultSet.getDouble( 1 );
			double yValue = statisticsResultSet.getDouble( 2 );
			if ( !statisticsResultSet.wasNull() ) {
				ds.add( seriesIdx, xAxisValue, yValue );
			}
		}

	}

	/**
	 * 
	 * @param xAxis
	 * @param summaryTable
	 * @param correlationMeasurement
	 * @param measurement
	 * @param filter
	 * @param isPercentile
	 * @param aggregationFunction
	 * @return
	 * @throws SQLException
	 */
	private PreparedStatement getStatisticsForMeasurement(
			MeasurementElement xAxis, boolean summaryTable,
			MeasurementElement correlationMeasurement,
			MeasurementElement measurement, String filter,
			boolean isPercentile, String aggregationFunction )
			throws SQLException {
		StringBuilder sqlBuffer = new StringBuilder();
		String sqlFiled = measurement.getStatistics().getSqlFiled();

		sqlBuffer.append( "select " ); //$NON-NLS-1$
		if ( correlationMeasurement != null && summaryTable ) {
			sqlBuffer.append( "avg(t1." ); //$NON-NLS-1$
			sqlBuffer.append( sqlFiled );
			sqlBuffer.append( "), max(t1." );
			sqlBuffer.append( sqlFiled );
			sqlBuffer.append( "), count(t1." );
			sqlBuffer.append( sqlFiled );
			sqlBuffer.append( "), corr(t1." );
			sqlBuffer.append( sqlFiled );
			sqlBuffer.append( ", t2." );
			sqlBuffer.append( correlationMeasurement.getStatistics().getSqlFiled() );
			sqlBuffer.append( ") from sessionstatdata t1 left outer join sessionstatdata t2 on (t1.time = t2.time and t2.id=" );
			sqlBuffer.append( correlationMeasurement.getId( ) );
			sqlBuffer.append( ") " );
		} else {
			if ( xAxis.getStatistics().equals( StatisticsEnum.SUMMARY ) ) {
				// single point. average is the value and min and max are irrelevant
				// the x-Axis will hold the session name
				sqlBuffer.append( "0, " );
				sqlBuffer.append( aggregationFunction );
				sqlBuffer.append( "(t1." );
				sqlBuffer.append( sqlFiled );
				sqlBuffer.append( ") as value0 from sessionstatdata t1 " );
			} else if ( summaryTable ) {
				// get various measurements avg, min, max
				sqlBuffer.append( "avg(" ); //$NON-NLS-1$
				sqlBuffer.append( sqlFiled );
				sqlBuffer.append( "), min(" ); //$NON-NLS-1$
				sqlBuffer.append( sqlFiled );
				sqlBuffer.append( "), max(" ); //$NON-NLS-1$
				sqlBuffer.append( sqlFiled );
				sqlBuffer.append( "), stddev_pop(" ); //$NON-NLS-1$
				sqlBuffer.append( sqlFiled );
				sqlBuffer.append( ") from sessionstatdata t1 " ); //$NON-NLS-1$
			} else if ( xAxis.getStatistics().equals( StatisticsEnum.TIME ) ) {
				sqlBuffer.append( "time, " ); //$NON-NLS-1$

				sqlBuffer.append( sqlFiled );
				sqlBuffer.append( " as value0 from sessionstatdata t1 " ); //$NON-NLS-1$
			} else {
				if ( isPercentile ) {
					sqlBuffer.append( sqlFiled );
					sqlBuffer.append( " as value0 from sessionstatdata t1 " ); //$NON-NLS-1$
				} else if ( xAxis.equals( MeasurementElement.TOTAL_LOADSIZE_MEASUREMENT ) ) {
					int rounding = xAxis.getSessionIndex( );
					if ( rounding == 0 ) {
						sqlBuffer.append( "ceil(loadsize) as ceil, " );
						sqlBuffer.append( aggregationFunction );
						sqlBuffer.append( "(" );
					} else {
						sqlBuffer.append( "(ceil(loadsize/" );
						sqlBuffer.append( rounding );
						sqlBuffer.append( ")*" );
						sqlBuffer.append( rounding );
						sqlBuffer.append( ") as ceil, " );
						sqlBuffer.append( aggregationFunction );
						sqlBuffer.append( "(" );
					}
					sqlBuffer.append( sqlFiled );
					sqlBuffer.append( ") as value0 from sessionstatdata t1 " );
				} else {
					// do join to combine to X axis
					sqlBuffer.append( "avg(t2." ); //$NON-NLS-1$
					sqlBuffer.append( xAxis.getStatistics().getSqlFiled() );
					sqlBuffer.append( "), avg(t1." ); //$NON-NLS-1$
					sqlBuffer.append( sqlFiled );
					sqlBuffer.append( ") as value0 from sessionstatdata t1 " ); //$NON-NLS-1$
					sqlBuffer.append( " INNER JOIN sessionstatdata t2 on (t1.time = t2.time and t2.id=" ); //$NON-NLS-1$
					sqlBuffer.append( xAxis.getId( ) );
					sqlBuffer.append( ") " );
				}
			}
		}

		sqlBuffer.append( " where " ); //$NON-NLS-1$
		sqlBuffer.append( " t1.id = ? " ); //$NON-NLS-1$
		sqlBuffer.append( " and t1." ); //$NON-NLS-1$
		sqlBuffer.append( sqlFiled );
		sqlBuffer.append( " is not null" ); //$NON-NLS-1$

		sqlBuffer.append( filter );

		if ( !summaryTable ) {
			if ( isPercentile ) {
				sqlBuffer.append( " order by t1." ); //$NON-NLS-1$
				sqlBuffer.append( sqlFiled );
			} else if ( xAxis.getStatistics().equals( StatisticsEnum.TIME ) ) {
				sqlBuffer.append( " order by t1.time" ); //$NON-NLS-1$
			} else if ( xAxis.equals( MeasurementElement.TOTAL_LOADSIZE_MEASUREMENT ) ) {
				sqlBuffer.append( " and loadsize > 0" );
				sqlBuffer.append( " group by ceil" ); //$NON-NLS-1$
				sqlBuffer.append( " order by ceil" ); //$NON-NLS-1$
			} else if ( !xAxis.getStatistics().equals( StatisticsEnum.SUMMARY ) ) {
				// otherwise all single point of summary are already handled
				String xAxisField = xAxis.getStatistics().getSqlFiled();
				sqlBuffer.append( " group by t2." ); //$NON-NLS-1$
				sqlBuffer.append( xAxisField );
				sqlBuffer.append( " order by t2." ); //$NON-NLS-1$
				sqlBuffer.append( xAxisField );
			}
		}

		// getting and returning results
		log.debug( "SQL for getting {} of {} ( {} )\n {}", //$NON-NLS-1$
				new Object[] {
						( summaryTable ? "summary" : "detail" ), measurement, measurement.getId(), //$NON-NLS-1$
						sqlBuffer } );

		// the measurement must be resolved before it can be used
		if ( !measurement.isResolved() ) {
			throw new IllegalStateException(
					"Cannot use measurement before it is resolved:"
							+ measurement.toString() );
		}

		// Only do the scrollable statement here
		// so that we don't use extra statements.
		PreparedStatement statement;
		if ( isPercentile ) {
			statement = getConnection().prepareStatement(
					sqlBuffer.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY );
		} else {
			statement = getConnection().prepareStatement( sqlBuffer.toString() );
		}

		statement.setLong( 1, measurement.getId() );
		return statement;
	}

	/**
	 * vacuum the database in the background while display the supplied progress
	 * monitor and stopping and allowing cancel if monitor is canceled
	 * 
	 * @param monitor
	 *            progress monitor
	 * @throws SQLException
	 * 
	 */
	public void vacuum( IProgressMonitor monitor ) throws SQLException {
		// must use a different connection here since this is running in the
		// background and using the same connection causes problems
		Connection vacuum_connection = createConnection();
		Statement statement = vacuum_connection.createStatement();
		waitForCancel( monitor, statement );
		try {
			statement.execute( "vacuum analyze" ); //$NON-NLS-1$
		} finally {
			statement.close();
			vacuum_connection.close();
		}
	}

	/**
	 * wait in a background thread until the supplied progress monitor is
	 * canceled, at which point cancel the statement
	 * 
	 * @param monitor
	 *            progress monitor
	 * @param statement
	 *            statement
	 * @throws SQLException
	 * 
	 */
	public static void waitForCancel( final IProgressMonitor monitor,
			final Statement statement ) throws SQLException {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					while ( !statement.isClosed() ) {
						if ( monitor.isCanceled() && !statement.isClosed() ) {
							statement.cancel();
							break;
						}
						try {
							Thread.sleep( 500 );
						} catch ( InterruptedException e ) {
						}
					}
				} catch ( SQLException e ) {
					// ignoring this exception
					LoggerFactory
							.getLogger( Database.class )
							.debug( "SQL Error in waitForCancel", e ); //$NON-NLS-1$
				}
			}
		};
		t.start();
	}
}
