/*
 * Runs the program's command-line modes and open mode as child processes through
 * ApplicationIT.start and checks the files and logs they produce. Before all tests,
 * stubs/WLImport.exe imports the example session file, and its exit code is taken as the new
 * session id that the tests pass with -sid. After all tests, every id gathered in SESSIONS is
 * deleted from the sessiondata table, including the one imported by the bare-file test. Batch runs
 * go through run, which waits for the process to end. Open-mode runs go through runUntil, which
 * ends the window once the expected log lines appear.
 */
package com.zentera.webload.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Command-line and open mode through the start script, with the example session imported by the
 * importer stand-in (removed again at the end).
 */
class CommandLineIT {

	private static final File EXAMPLE = new File("stubs/example-session.ls").getAbsoluteFile();
	private static final String STATISTICS = "Templates/Statistics/Session Statistics";
	private static final String PORTFOLIO = "Portfolios/Summary Portfolio";
	/**
	 * Ids of the sessions to delete at the end; the first comes from importExample, later ones
	 * from tests that import again.
	 */
	private static final List<Integer> SESSIONS = new ArrayList<Integer>();
	private static String sessionId;

	@BeforeAll
	static void importExample() throws Exception {
		ApplicationIT.writeTestSettings();
		// After the session file come the database name, user, password, host and port, the same
		// values that connect uses.
		Process importer = new ProcessBuilder("stubs/WLImport.exe", EXAMPLE.getPath(), "zentera", "reporter",
				"reporter", "localhost", "5432").inheritIO().start();
		assertTrue(importer.waitFor(60, TimeUnit.SECONDS));
		// Only a positive exit code is accepted as a session id.
		assertTrue(importer.exitValue() > 0, "importer exit code " + importer.exitValue());
		SESSIONS.add(importer.exitValue());
		sessionId = String.valueOf(importer.exitValue());
	}

	@AfterAll
	static void deleteSessions() throws Exception {
		// One prepared statement is reused for each id; an empty list, as when the import
		// assertion failed before the add, deletes nothing.
		try (Connection connection = connect();
				PreparedStatement delete = connection.prepareStatement("DELETE FROM sessiondata WHERE sessionid = ?")) {
			for (int id : SESSIONS) {
				delete.setInt(1, id);
				delete.executeUpdate();
			}
		}
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/zentera", "reporter", "reporter");
	}

	/** Runs the program to its end and gives its output. */
	private static String run(String... args) throws Exception {
		File output = File.createTempFile("cmdline", ".log");
		Process process = ApplicationIT.start(output, args);
		// On timeout the process is ended before the log is read, and the assertion then fails
		// with that log as its message.
		boolean ended = process.waitFor(180, TimeUnit.SECONDS);
		if (!ended) {
			stop(process);
		}
		String log = Files.readString(output.toPath());
		assertTrue(ended, log);
		return log;
	}

	/** Starts the program and waits until its output holds every text, then ends it. */
	private static String runUntil(String[] args, String... texts) throws Exception {
		File output = File.createTempFile("open", ".log");
		Process process = ApplicationIT.start(output, args);
		long end = System.currentTimeMillis() + 120000;
		String log = "";
		try {
			// Polls every 500 ms for at most 120 seconds; all stays true only when every text is
			// in the log, so the texts may appear in any order.
			while (System.currentTimeMillis() < end) {
				log = Files.readString(output.toPath());
				boolean all = true;
				for (String text : texts) {
					all &= log.contains(text);
				}
				if (all) {
					return log;
				}
				Thread.sleep(500);
			}
		} finally {
			// Runs on both the found and the timed-out path, so no program window is left running
			// after the test.
			stop(process);
		}
		throw new AssertionError("not seen " + List.of(texts) + " in\n" + log);
	}

	/** The start script runs java as its child: end both. */
	private static void stop(Process process) throws Exception {
		// Children go first, because destroying only the script could leave the java process it
		// started still running.
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
		process.waitFor(30, TimeUnit.SECONDS);
	}

	@Test
	void publishTemplateWritesAPdfAndExits(@TempDir Path folder) throws Exception {
		// the format in lower case, which the command line takes in any case
		String log = run("CmdMode", "-m", "U", "-t", STATISTICS, "-sid", sessionId, "-f", "pdf", "-l",
				folder.toString(), "-n", "Statistics");
		// -l gives the folder and -n the file name, to which the format adds .pdf.
		File pdf = folder.resolve("Statistics.pdf").toFile();
		assertTrue(pdf.isFile(), log);
		PdfReader reader = new PdfReader(pdf.getPath());
		try {
			StringBuilder text = new StringBuilder();
			// PdfReader pages are numbered from 1; the text of all pages is joined, so the two
			// phrases may sit on different pages.
			for (int page = 1; page <= reader.getNumberOfPages(); page++) {
				text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
			}
			assertTrue(text.indexOf("Session Statistics - Total") >= 0 && text.indexOf("Response Time") >= 0, text.toString());
		} finally {
			reader.close();
		}
	}

	@Test
	void publishPortfolioRawWritesTheChartRowsOfTheSession(@TempDir Path folder) throws Exception {
		String log = run("CmdMode", "-m", "U", "-p", PORTFOLIO, "-sid", sessionId, "-f", "RAW", "-l",
				folder.toString(), "-n", "Summary");
		// one file per interactive report; the static one is skipped
		File csv = folder.resolve("Summary-Measurement Chart.csv").toFile();
		assertTrue(csv.isFile(), log);
		assertEquals(1, folder.toFile().list().length);

		// measurement name -> key, and "time key" -> values, from the example file
		Map<String, String> keys = new HashMap<String, String>();
		Map<String, double[]> values = new HashMap<String, double[]>();
		// A line such as "measurement 7 Total | Name | ..." maps Name to key 7, and a data line
		// such as "10 7 2 4" maps "10 7" (time, key) to the samples 2 and 4.
		Pattern measurement = Pattern.compile("measurement (\\d+) Total \\| (.*) \\| .*");
		for (String line : Files.readAllLines(EXAMPLE.toPath())) {
			Matcher matcher = measurement.matcher(line);
			if (matcher.matches()) {
				keys.put(matcher.group(2), matcher.group(1));
			} else if (line.matches("\\d+ \\d+ .*")) {
				String[] parts = line.split(" ");
				double[] numbers = new double[parts.length - 2];
				for (int i = 2; i < parts.length; i++) {
					numbers[i - 2] = Double.parseDouble(parts[i]);
				}
				values.put(parts[0] + " " + parts[1], numbers);
			}
		}
		List<String> lines = Files.readAllLines(csv.toPath());
		// Quotes are removed from the header only; the header must hold Time plus one column for
		// each measurement found in the example file.
		String[] header = lines.get(0).replace("\"", "").split(",");
		assertEquals("Time", header[0]);
		assertEquals(keys.size() + 1, header.length, lines.get(0));
		assertEquals(6, lines.size() - 1);
		for (String line : lines.subList(1, lines.size())) {
			String[] cells = line.split(",");
			// The time cell is cut to a whole number, so 10.0 becomes the key part 10.
			String time = String.valueOf((int) Double.parseDouble(cells[0]));
			for (int column = 1; column < header.length; column++) {
				double[] numbers = values.get(time + " " + keys.get(header[column]));
				assertNotNull(numbers, header[column] + " at " + time);
				double sum = 0;
				for (double number : numbers) {
					sum += number;
				}
				// Each cell must be the mean of the samples for that time and measurement: for
				// samples 2 and 4 the cell must read 3, within 1e-9.
				assertEquals(sum / numbers.length, Double.parseDouble(cells[column]), 1e-9, header[column] + " at " + time);
			}
		}
	}

	@Test
	void publishSavedReportWritesTheJUnitTestsuite(@TempDir Path folder) throws Exception {
		// a saved report as the program lays it out: Saved.report beside Saved/, which holds one
		// .subrpt per chart and the chart's own template copy
		File saved = folder.resolve("Saved").toFile();
		FileUtils.copyDirectory(new File("gallery/Templates/Charts/Measurement Chart"),
				new File(saved, "Chart/Measurement Chart"));
		Files.writeString(folder.resolve("Saved.report"), "<project><reportLink file=\"Chart.subrpt\"/></project>");
		String start;
		String end;
		// The .subrpt names its session by name, start and end rather than by id, so the stored
		// times of the imported session are read back and written in Timestamp.toString form.
		try (Connection connection = connect();
				PreparedStatement select = connection.prepareStatement(
						"SELECT starttime, terminatetime FROM sessiondata WHERE sessionid = ?")) {
			select.setInt(1, Integer.parseInt(sessionId));
			ResultSet row = select.executeQuery();
			assertTrue(row.next());
			start = row.getTimestamp(1).toString();
			end = row.getTimestamp(2).toString();
		}
		Files.writeString(new File(saved, "Chart.subrpt").toPath(),
				"<report original_template=\"Templates/Charts/Measurement Chart\"><session>"
						+ "<sessionData name=\"Example Checkout Session\" start=\"" + start + "\" end=\"" + end + "\"/>"
						+ "</session><template directory=\"Measurement Chart\"/></report>");
		File output = folder.resolve("out").toFile();
		output.mkdir();

		// There is no -n here, so the test expects the output to be named after the report file,
		// as Saved.xml.
		String log = run("CmdMode", "-m", "U", "-r", folder.resolve("Saved.report").toString(), "-f", "JUNIT",
				"-l", output.getPath());
		File xml = new File(output, "Saved.xml");
		assertTrue(xml.isFile(), log);
		Element suite = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		assertEquals("testsuite", suite.getTagName());
		// The tests attribute must equal the number of testcase elements written.
		assertEquals(String.valueOf(suite.getElementsByTagName("testcase").getLength()), suite.getAttribute("tests"));
	}

	@Test
	void printModePrintsToTheDefaultPrinter() throws Exception {
		// The time suffix makes the job title unique, so the search below cannot pick up a file
		// from an earlier run.
		String name = "PrintCheck" + System.currentTimeMillis();
		// lpstat -d prints the default destination; its errors are dropped, so a machine without
		// printing gives empty text.
		Process lpstat = new ProcessBuilder("sh", "-c", "lpstat -d 2>/dev/null").start();
		String printer = new String(lpstat.getInputStream().readAllBytes());
		String log = run("CmdMode", "-m", "P", "-t", STATISTICS, "-sid", sessionId, "-n", name);
		// Without a default printer either message passes, since the print call may succeed or
		// fail there.
		if (!printer.contains("system default destination:")) {
			// no printer on this machine: the job ends at JasperPrintManager.printReport (README)
			assertTrue(log.contains("Template was successfully printed") || log.contains("Error printing the report"), log);
			return;
		}
		assertTrue(log.contains("Template was successfully printed"), log);
		// the CUPS PDF printer writes the job into ~/PDF, named after its title
		File folder = new File(System.getProperty("user.home"), "PDF");
		File printed = null;
		// Tries up to 60 times, 500 ms apart (about 30 seconds), until exactly one non-empty PDF
		// carrying the job title appears.
		for (int i = 0; i < 60 && printed == null; i++) {
			Thread.sleep(500);
			File[] files = folder.listFiles((dir, file) -> file.contains(name) && file.endsWith(".pdf"));
			printed = files != null && files.length == 1 && files[0].length() > 0 ? files[0] : null;
		}
		assertNotNull(printed, "no printed file in " + folder);
		try {
			assertTrue(new PdfReader(printed.getPath()).getNumberOfPages() > 0);
		} finally {
			// The printed file is removed even when it cannot be read.
			printed.delete();
		}
	}

	@Test
	void wrongCommandLinesGiveTheirMessageAndNoWorkbench(@TempDir Path folder) throws Exception {
		String l = folder.toString();
		// Each row is the expected message followed by the arguments; every run must stop before
		// preStartup.
		String[][] cases = {
				{ "The mode is not set", "CmdMode", "-t", STATISTICS, "-sid", sessionId },
				{ "Unknown mode", "CmdMode", "-m", "X", "-t", STATISTICS, "-sid", sessionId },
				{ "Modes O and G run only without CmdMode", "CmdMode", "-m", "G", "-t", STATISTICS, "-sid", sessionId },
				{ "Exactly one of the options -t, -r or -p", "CmdMode", "-m", "U", "-t", STATISTICS, "-r", "a.report", "-sid", sessionId },
				{ "A session is required", "CmdMode", "-m", "U", "-t", STATISTICS, "-l", l },
				{ "Unsupported output format", "CmdMode", "-m", "U", "-t", STATISTICS, "-sid", sessionId, "-f", "gif", "-l", l },
				{ "The output folder does not exist", "CmdMode", "-m", "U", "-t", STATISTICS, "-sid", sessionId, "-l", l + "/none" },
				{ "expecting name=value, got TOP_RESULTS", "CmdMode", "-m", "U", "-t", STATISTICS, "-sid", sessionId, "-param", "TOP_RESULTS" } };
		// For example, the second row runs CmdMode -m X -t with the template and session, and its
		// log must contain Unknown mode.
		for (String[] test : cases) {
			String[] args = new String[test.length - 1];
			System.arraycopy(test, 1, args, 0, args.length);
			String log = run(args);
			assertTrue(log.contains(test[0]), log);
			assertFalse(log.contains("preStartup"), log);
		}
		// None of the wrong command lines may leave a file in the output folder.
		assertEquals(0, folder.toFile().list().length);
	}

	@Test
	void openModeOpensThePortfolioEditorsInTheWindow() throws Exception {
		// Without CmdMode the portfolio opens in the window; both editor messages must appear
		// before runUntil ends the window.
		runUntil(new String[] { "-p", PORTFOLIO, "-sid", sessionId }, "End postStartup",
				"New Report successfully opened: Session Statistics", "New Report successfully opened: Measurement Chart");
	}

	@Test
	void aBareSessionFileOpensItsImport() throws Exception {
		// Given only a session file, the program imports it and logs the new id.
		String log = runUntil(new String[] { EXAMPLE.getPath() }, "End postStartup", "Importer result: ");
		Matcher matcher = Pattern.compile("Importer result: (\\d+)").matcher(log);
		assertTrue(matcher.find());
		// The id is recorded before the positive check, so deleteSessions removes that session
		// even if the check fails.
		SESSIONS.add(Integer.parseInt(matcher.group(1)));
		assertTrue(Integer.parseInt(matcher.group(1)) > 0, log);
	}
}
