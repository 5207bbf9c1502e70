/*
 * Drives the packaged program as a separate process through ./analytics, which is run from the
 * working directory. The program's combined output goes to a file that the tests read back. One
 * test checks that command mode with -h prints usage and exits without a window. The other writes
 * the shared settings file, starts the window, waits for its startup message, quits through the
 * File menu with xdotool and checks the saved workbench model.
 */
package com.zentera.webload.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Starts the program through its start script (on the DISPLAY of the test run).
 */
class ApplicationIT {

	private static final File RUNTIME = new File("target/runtime");

	/**
	 * Shared with the other integration tests; stderr is merged into the output file so one file
	 * holds the whole log.
	 */
	static Process start(File output, String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "./analytics";
		System.arraycopy(args, 0, command, 1, args.length);
		return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
	}

	private static void xdotool(String... args) throws Exception {
		String[] command = new String[args.length + 1];
		command[0] = "xdotool";
		System.arraycopy(args, 0, command, 1, args.length);
		// Each call waits at most 10 seconds, and the result of waitFor is ignored, so a hung
		// xdotool call does not fail the test here.
		new ProcessBuilder(command).inheritIO().start().waitFor(10, TimeUnit.SECONDS);
	}

	@Test
	void commandModeHelpPrintsUsageAndExits() throws Exception {
		File output = File.createTempFile("help", ".log");
		Process process = start(output, "CmdMode", "-h");
		assertTrue(process.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		String text = Files.readString(output.toPath());
		assertTrue(text.contains("-m U"), text);
		// End postStartup is the text the window test waits for before it drives the window, so
		// its absence shows the workbench was not started.
		assertTrue(!text.contains("End postStartup"), text);
	}

	/**
	 * The settings file of this machine, with the welcome dialog and the maintenance offer off
	 * and debug logging (the database settings keep their defaults).
	 */
	static void writeTestSettings() throws Exception {
		RUNTIME.mkdirs();
		Files.writeString(new File(RUNTIME, "WLAnalyticsPrefs.xml").toPath(), "<properties>"
				+ "<entry key=\"PREFERENCE_OPEN_INTRO\">false</entry>"
				+ "<entry key=\"PREFERENCE_MAINTENANCE\">0</entry>"
				+ "<entry key=\"LOGGER_SEVERITY\">DEBUG</entry></properties>");
	}

	@Test
	void windowOpensWithTheThreeViewsAndCloses() throws Exception {
		writeTestSettings();
		File model = new File(RUNTIME, "workspace/.metadata/.plugins/org.eclipse.e4.workbench/workbench.xmi");
		// Deleted first so the model read at the end can only be the one written when this run
		// exits.
		model.delete();
		File output = File.createTempFile("window", ".log");
		Process process = start(output);
		long end = System.currentTimeMillis() + 120000;
		// Polls every 500 ms for at most 120 seconds; if the text never appears, the assertion
		// below fails with the whole log as its message.
		while (!Files.readString(output.toPath()).contains("End postStartup") && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		assertTrue(Files.readString(output.toPath()).contains("End postStartup"), Files.readString(output.toPath()));

		// File > Exit, as a user does it
		xdotool("search", "--name", "Analytics", "windowfocus");
		xdotool("key", "alt+f");
		// Gives the File menu time to open before x picks Exit.
		Thread.sleep(1000);
		xdotool("key", "x");
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		String saved = Files.readString(model.toPath());
		for (String view : new String[] { "ProjectView", "GalleryView", "ReportsView" }) {
			assertTrue(saved.contains("elementId=\"com.zentera.webload.reporter.views." + view + "\""), view);
		}
	}
}
