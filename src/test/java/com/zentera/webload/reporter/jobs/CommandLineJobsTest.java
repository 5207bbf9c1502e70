/*
 * Runs CommandLineRunner.handleCommandLine on argument arrays and checks the CommandLineArgs it
 * leaves on the Activator, and the model's configured parameters. The first test imports the
 * example session file through -ls, then opens the same session again by -sid and adds one by name
 * with -s, deleting the imported session at the end. The second checks that -param overwrites an
 * existing parameter in place.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.CommandLineArgs;
import com.zentera.webload.reporter.CommandLineRunner;
import com.zentera.webload.reporter.enums.ApplicationMode;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * CommandLineRunner's rules for the window's open mode, run inside the started program (its
 * error paths show their message on a Display of their own, so they run through the start script
 * in CommandLineIT).
 */
class CommandLineJobsTest {

	/**
	 * The path is made absolute, so the value passed with -ls and the one read back from getLsFile
	 * are the same string.
	 */
	private static final String EXAMPLE = new File("stubs/example-session.ls").getAbsolutePath();

	@Test
	void openModeTakesTheElementAndTheFirstSessionGivenAsMain() throws Exception {
		assertEquals(ApplicationMode.FULL_UI,
				new CommandLineRunner().handleCommandLine(new String[] { "-p", "Portfolios/Summary Portfolio", "-ls", EXAMPLE }));
		// handleCommandLine leaves its parsed arguments on the Activator, where the test reads
		// them back after each run.
		CommandLineArgs args = Activator.getDefault().getReporterAargs();
		assertEquals(CommandLineArgs.PORTFOLIO, args.getReportElementType());
		assertEquals("Portfolios/Summary Portfolio", args.getReportElementPath());
		assertEquals(EXAMPLE, args.getLsFile());
		// the session file is imported when the session is asked for
		Session imported = args.getSessionElement();
		// The new session's id is kept so that finally can delete it from the database even when
		// an assertion fails.
		int id = imported.getSessionData().getSessionId();
		try {
			assertEquals("Example Checkout Session", imported.getSessionData().getName());

			// -sid picks the imported session as main, and -s names a session as an extra, so one
			// additional session is expected.
			new CommandLineRunner().handleCommandLine(new String[] { "-sid", String.valueOf(id), "-s", "Example Checkout Session" });
			args = Activator.getDefault().getReporterAargs();
			// With no element option, the type falls back to DEFULT_OPEN, and the -ls file of the
			// earlier run is not carried over.
			assertEquals(CommandLineArgs.DEFULT_OPEN, args.getReportElementType());
			assertNull(args.getLsFile());
			Session session = args.getSessionElement();
			assertEquals(id, session.getSessionData().getSessionId());
			assertEquals(1, session.getAdditionalSessions().size());
		} finally {
			ServiceLocator.getDatabaseServiceProvider().getDatabase().deleteSessionByID(id, new NullProgressMonitor());
		}
	}

	@Test
	void parameterOfTheCommandLineReplacesTheConfiguredOne() {
		List<Parameter> configured = ServiceLocator.getModelServiceProvider().getConfiguredParameters();
		// The probe has only the name set, so the lookup relies on Parameter equality matching
		// TOP_RESULTS by name, whatever its value.
		Parameter original = configured.get(configured.indexOf(parameter("TOP_RESULTS", null)));
		try {
			assertEquals(ApplicationMode.FULL_UI,
					new CommandLineRunner().handleCommandLine(new String[] { "-param", "TOP_RESULTS=7" }));
			// Exactly one TOP_RESULTS must remain, so the command line is expected to change the
			// existing entry rather than add a second one.
			assertEquals(1, configured.stream().filter(p -> p.getName().equals("TOP_RESULTS")).count());
			// The entry found by the original's equality must now hold the value 7 given on the
			// command line.
			assertEquals("7", configured.get(configured.indexOf(original)).getValue());
		} finally {
			configured.remove(original);
			configured.add(original);
		}
	}

	private static Parameter parameter(String name, String value) {
		Parameter parameter = new Parameter();
		parameter.setName(name);
		parameter.setValue(value);
		return parameter;
	}
}
