package com.zentera.webload.reporter.help;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * F1 help: every help context id the code gives a control, action or element is declared in
 * contexts.xml (ids there are relative to the plug-in).
 */
class HelpContextsTest {

	@Test
	void everyContextIdOfTheCodeIsDeclared() throws IOException {
		// Maven sets basedir; without it the working directory is used.
		String contexts = Files.readString(Paths.get(System.getProperty("basedir", "."), "contexts.xml"));
		// Only quoted ids with the plug-in prefix match. group(1) is the relative id declared in
		// contexts.xml. The character class allows no dots.
		Pattern id = Pattern.compile("\"com\\.zentera\\.webload\\.Reporter\\.([A-Za-z_-]+)\"");
		Set<String> missing = new TreeSet<String>();
		try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("basedir", "."), "src/main/java"))) {
			// The cast lets the stream drive a for-each; try-with-resources closes the walk.
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher matcher = id.matcher(Files.readString(file));
				while (matcher.find()) {
					// WebLoadReporterResources is a resource bundle, not a help context
					if (!matcher.group(1).endsWith("Resources") && !contexts.contains("<context id=\"" + matcher.group(1) + "\"")) {
						missing.add(matcher.group(1));
					}
				}
			}
		}
		// TreeSet sorts the missing ids, which keeps the failure message stable.
		assertTrue(missing.isEmpty(), missing.toString());
	}
}
