/*
 * These tests import the example session once in @BeforeAll and keep its id in a static field that
 * the other tests read through Database. JUnit runs them in the @Order sequence, and later tests
 * depend on earlier ones. Test 4 imports the agenda samples that test 2 finds missing, and test 6
 * deletes the session, so @AfterAll usually has nothing left to delete. Small helpers wrap the
 * import, the lookup of a measurement by generator and name, and the filling of a DataSource with
 * one series.
 */
package com.zentera.webload.reporter.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.database.datasource.DataSource;
import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.interfaces.IStatistic;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.model.statistics.Generator;
import com.zentera.webload.reporter.model.statistics.Measurement;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.model.statistics.StatisticDefinition;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Imports stubs/example-session.ls into the local PostgreSQL through ImportAdapter and the
 * importer stand-in, then reads it back through Database. Runs with stubs/ as the working
 * directory (see pom.xml), where Configurator.getExecutable finds WLImport.exe.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SessionDatabaseTest {

	/**
	 * Absolute, so that it equals the path the imported session stores, which test 1 compares, and
	 * the path each element carries in test 4.
	 */
	private static final Path EXAMPLE = Paths.get("example-session.ls").toAbsolutePath();
	private static Database database;
	/**
	 * Set by importSession from the adapter's result; the assertion below treats any value not
	 * above zero as the importer's exit code rather than an id.
	 */
	private static int sessionId;

	@BeforeAll
	static void importExample() throws Exception {
		// Registered with the database service provider before the import, so code that looks the
		// database up there sees this instance.
		database = new Database("org.postgresql.Driver", "localhost", "5432", "zentera",
				"reporter", "reporter", 2);
		ServiceLocator.getDatabaseServiceProvider().setDatabase(database);
		sessionId = importSession(EXAMPLE);
		assertTrue(sessionId > 0, "importer exit code " + sessionId);
	}

	@AfterAll
	static void close() throws Exception {
		// Test 6 deletes the session and then checks that getSessionById is null, so this delete
		// runs only when a run stopped before that point.
		if (database.getSessionById(sessionId) != null) {
			database.deleteSessionByID(sessionId, new NullProgressMonitor());
		}
		database.close();
	}

	/**
	 * Runs the import on the calling thread with a no-op monitor; on success getResult is the new
	 * session's id.
	 */
	private static int importSession(Path file) throws Exception {
		ImportAdapter adapter = new ImportAdapter(file.toString());
		adapter.run(new NullProgressMonitor());
		return adapter.getResult();
	}

	/**
	 * Reads the statistic tree from the database on every call, so a measurement imported in
	 * between, as in test 4, shows its new id; the casts require the named agenda to be a
	 * Generator and the child a Measurement.
	 */
	private static Measurement measurement(String generator, String name) throws Exception {
		StatisticDefinition statistics = database.getStatictics(sessionId);
		return (Measurement) ((Generator) statistics.getAgendaByName(generator)).getMeasurementByName(name);
	}

	/**
	 * Pairs the measurement with its statistic type for the enum; fillDataSource and DataSource
	 * take this pair as x-axis or series.
	 */
	private static MeasurementElement element(Measurement measurement, StatisticsEnum statistics) {
		return new MeasurementElement(measurement, measurement.getStatisticsType(statistics));
	}

	/** Connections left open after a vacuum: idle, with the vacuum as their last statement. */
	private static int vacuumConnections() throws Exception {
		// Counts PostgreSQL backends that are idle with exactly 'vacuum analyze' as their last
		// statement; the backend running this count is active, so it is never counted itself.
		try (ResultSet rs = database.getConnection().createStatement().executeQuery(
				"SELECT count(*) FROM pg_stat_activity WHERE state = 'idle' AND query = 'vacuum analyze'")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * The x-axis element decides how points are grouped (time, total load size or percentile, as
	 * test 3 shows), and the series is filled against it.
	 */
	private static DataSource fill(MeasurementElement xAxis, MeasurementElement series) throws Exception {
		DataSource dataSource = new DataSource(xAxis);
		dataSource.addSeries(series);
		database.fillDataSource(xAxis, dataSource, 1, "", null, "avg");
		return dataSource;
	}

	@Test
	@Order(1)
	void findsTheImportedSessionByNameWordsAndTimeRange() throws Exception {
		// The session is found although "nothing" is in no name and "CHECKOUT" differs in case
		// from the stored name, so one matching word is enough.
		List<SessionData> found = database.findSessions(new SearchCriteria("nothing CHECKOUT",
				"2024-03-05 09:59:00", "2024-03-05 10:01:00"));
		assertTrue(found.contains(database.getSessionById(sessionId)));
		assertEquals("Example Checkout Session", database.getSessionById(sessionId).getName());
		assertEquals(EXAMPLE.toString(), database.getSessionById(sessionId).getPath());
		// the session ends at 10:01:00, after this range
		assertTrue(database.findSessions("checkout", "", "2024-03-05 10:00:59").stream()
				.noneMatch(s -> s.getSessionId() == sessionId));
	}

	@Test
	@Order(2)
	void statisticsBuildGeneratorsAndMeasurements() throws Exception {
		StatisticDefinition statistics = database.getStatictics(sessionId);
		// Two generators, the agenda and Total, in that order.
		assertEquals("[Checkout_Agenda, Total]", statistics.getChildren().toString());
		Generator total = (Generator) statistics.getAgendaByName("Total");
		// Sums the measurements across Total's groups: 5. Test 6 counts 8 over both generators,
		// which leaves 3 for the agenda, as test 4 finds.
		assertEquals(5, total.getChildren().stream().mapToInt(g -> g.getChildren().size()).sum());
		Measurement status = (Measurement) total.getMeasurementByName("HTTP Response Status 200");
		assertEquals("HTTPResponseStatusCounter", status.getMeasurementType());
		assertEquals(StatisticsEnum.CURR_SUM, status.getDefaultStatType().getStatisticsEnum());
		// samples of the agendas come in only when a report asks for them
		assertNotEquals(-1, measurement("Total", "Response Time").getMeasurementId());
		// -1 marks a measurement whose samples are not in the database yet.
		assertEquals(-1, measurement("Checkout_Agenda", "Response Time").getMeasurementId());
	}

	@Test
	@Order(3)
	void fillsSeriesOverTimeLoadSizeAndPercentile() throws Exception {
		MeasurementElement responseTime = element(measurement("Total", "Response Time"),
				StatisticsEnum.CURR_AVERAGE);

		DataSource byTime = fill(MeasurementElement.TIME_MEASUREMENT, responseTime);
		// One point for each of the six time intervals.
		assertEquals(6, byTime.size());
		// the first interval's values are 0.5 0.7 0.9
		assertEquals(0.7, byTime.get(0, 10.0), 1e-9);
		// The series maximum is the last interval's average, 15.6 / 8 = 1.95.
		assertEquals(15.6 / 8, byTime.getSeries(0).getMax(), 1e-9);

		// load sizes 2 4 6 8 10 10: the last two intervals (averages 13.4/7 and 15.6/8) share 10
		DataSource byLoad = fill(MeasurementElement.TOTAL_LOADSIZE_MEASUREMENT, responseTime);
		// Six intervals give five distinct load sizes, 2, 4, 6, 8 and 10.
		assertEquals(5, byLoad.size());
		// The shared x of 10 gets the mean of the two averages: (1.9142857 + 1.95) / 2 ≈ 1.93214.
		assertEquals((13.4 / 7 + 15.6 / 8) / 2, byLoad.get(0, 10.0), 1e-9);

		DataSource byPercentile = fill(MeasurementElement.PERCENTILE_MEASUREMENT, responseTime);
		// One point per whole percentile from 0 to 100 inclusive; the 0th is the first interval's
		// 0.7 and the 100th the maximum 1.95.
		assertEquals(101, byPercentile.size());
		assertEquals(0.7, byPercentile.get(0, 0.0), 1e-9);
		assertEquals(15.6 / 8, byPercentile.get(0, 100.0), 1e-9);

		// a series added after the points gets a place at each of their x values
		byTime.addSeries(responseTime);
		// Series index 1 gets a value only at x 10.0, so at x 20.0 it holds no value and get
		// returns null.
		byTime.add(1, 10.0, 2.5);
		assertEquals(2.5, byTime.get(1, 10.0), 1e-9);
		assertNull(byTime.get(1, 20.0));

		// the load-size rounding's correction leaves a source with no points as it is
		DataSource none = new DataSource(MeasurementElement.TOTAL_LOADSIZE_MEASUREMENT);
		none.addSeries(responseTime);
		none.correctLoadSizeLastEntry();
		assertEquals(0, none.size());
	}

	@Test
	@Order(4)
	void importsMissingMeasurements() throws Exception {
		// Collects each measurement under the agenda's groups and gives each the session file path
		// that the import works from.
		List<MeasurementElement> toImport = new ArrayList<MeasurementElement>();
		Generator agenda = (Generator) database.getStatictics(sessionId).getAgendaByName("Checkout_Agenda");
		for (IStatistic group : agenda.getChildren()) {
			for (IStatistic child : group.getChildren()) {
				MeasurementElement element = element((Measurement) child, StatisticsEnum.CURR_SUM);
				element.setSessionPath(EXAMPLE.toString());
				toImport.add(element);
			}
		}
		assertEquals(3, toImport.size());
		// ArrayBlockingQueue.add throws IllegalStateException when full, so more than four reports
		// before the final MultiStatus would fail in the observer.
		BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(4);
		ImportMeasurementListRunner runner = new ImportMeasurementListRunner();
		runner.addObserver((o, result) -> results.add(result));
		runner.start(toImport, "test", false);
		Object result;
		// Takes reports until one is a MultiStatus, waiting at most 60 seconds for each; a null
		// poll means the runner went quiet and fails the test.
		do {
			result = results.poll(60, TimeUnit.SECONDS);
			assertNotNull(result, "import did not finish");
		} while (!(result instanceof MultiStatus));
		assertEquals(IStatus.OK, ((MultiStatus) result).getSeverity(), result.toString());

		Measurement responseTime = measurement("Checkout_Agenda", "Response Time");
		// Once imported, the agenda's measurement has a real id, and a time fill yields the same
		// six intervals with 3.1 at x 60.0.
		assertNotEquals(-1, responseTime.getMeasurementId());
		DataSource byTime = fill(MeasurementElement.TIME_MEASUREMENT,
				element(responseTime, StatisticsEnum.CURR_MAX));
		assertEquals(6, byTime.size());
		assertEquals(3.1, byTime.get(0, 60.0), 1e-9);
	}

	@Test
	@Order(5)
	void hidesARunningSession(@TempDir Path dir) throws Exception {
		Path running = dir.resolve("running.ls");
		// A copy of the example file whose return code reads Running and whose name differs,
		// written to JUnit's temporary directory.
		Files.writeString(running, Files.readString(EXAMPLE)
				.replace("returncode Completed", "returncode Running")
				.replace("name Example Checkout Session", "name Example Running Session"));
		int runningId = importSession(running);
		assertTrue(runningId > 0);
		try {
			// The import returns an id, yet neither lookup by id nor search returns a session
			// marked Running; the finally deletes it whatever the assertions do.
			assertNull(database.getSessionById(runningId));
			assertTrue(database.findSessions("Running", null, null).stream()
					.noneMatch(s -> s.getSessionId() == runningId));
		} finally {
			database.deleteSessionByID(runningId, new NullProgressMonitor());
		}
	}

	@Test
	@Order(6)
	void deletesTheSessionWithItsRows() throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		// Walks generator, group and measurement and collects the row ids before the delete,
		// because the tree can no longer be read afterwards.
		for (IStatistic generator : database.getStatictics(sessionId).getChildren()) {
			for (IStatistic group : generator.getChildren()) {
				for (IStatistic child : group.getChildren()) {
					ids.add(((Measurement) child).getId());
				}
			}
		}
		assertEquals(8, ids.size());
		database.deleteSessionByID(sessionId, new NullProgressMonitor());
		assertNull(database.getSessionById(sessionId));
		// the vacuum that follows a delete gives its own connection back
		database.vacuum(new NullProgressMonitor());
		// Polls up to 50 times, 100 ms apart (about five seconds), for the vacuum's idle
		// connection to close.
		for (int i = 0; i < 50 && vacuumConnections() > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, vacuumConnections());
		// Binds the ids once as an integer array to both ANY (?) placeholders and sums the
		// matching rows of the two tables; 0 means no row of any collected measurement survived.
		try (PreparedStatement rows = database.getConnection().prepareStatement(
				"SELECT (SELECT count(*) FROM sessionstatdef WHERE id = ANY (?))"
						+ " + (SELECT count(*) FROM sessionstatdata WHERE id = ANY (?))")) {
			java.sql.Array idArray = database.getConnection().createArrayOf("integer", ids.toArray());
			rows.setArray(1, idArray);
			rows.setArray(2, idArray);
			try (ResultSet rs = rows.executeQuery()) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
		}
	}
}
