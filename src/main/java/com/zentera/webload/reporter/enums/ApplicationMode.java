package com.zentera.webload.reporter.enums;

/**
 * How the program runs, as decided from its command line.
 */
public enum ApplicationMode {
	/** The workbench window. */
	FULL_UI,
	/** A command-line job that publishes or prints and then exits. */
	COMMAND_LINE,
	/** The command line could not be used; the program ends. */
	COMMAND_LINE_ERROR
}
