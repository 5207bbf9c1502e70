/*
 * Packs the compiled classes of the jobs test package, the fragment.xml from the test output and
 * the JUnit jars into a fragment jar hosted by the main plug-in. It then starts the program
 * through ./analytics with the jobs application and hands the fragment over in
 * ANALYTICS_EXTRA_BUNDLES. Every *Test class name found is passed as an argument. The test passes
 * only when the log reports successful tests and the exit code is 0.
 */
package com.zentera.webload.reporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Runs the tests of the package jobs inside the started program: they go into a fragment of the
 * plug-in, with the JUnit platform, and the start script runs its application.
 */
class JobsIT {

	@Test
	void jobsPassInsideTheProgram() throws Exception {
		Path classes = new File("target/test-classes").toPath();
		List<String> tests = new ArrayList<String>();
		List<String> libraries = new ArrayList<String>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			String name = new File(entry).getName();
			// Picks the JUnit jars plus opentest4j and apiguardian from this run's class path by
			// file name.
			if (name.startsWith("junit-") || name.startsWith("opentest4j") || name.startsWith("apiguardian")) {
				libraries.add(entry);
			}
		}
		// Bundle-ClassPath lists the fragment root first for the classes, then lib/ plus each
		// library's file name, as in .,lib/junit-jupiter-api.jar.
		StringBuilder classPath = new StringBuilder(".");
		for (String library : libraries) {
			classPath.append(",lib/").append(new File(library).getName());
		}
		Manifest manifest = new Manifest();
		Attributes attributes = manifest.getMainAttributes();
		attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		attributes.putValue("Bundle-ManifestVersion", "2");
		attributes.putValue("Bundle-SymbolicName", "com.zentera.webload.Reporter.jobs;singleton:=true");
		attributes.putValue("Bundle-Version", "1.0.0");
		// Fragment-Host attaches these classes to the main plug-in, so the tests run with its
		// class loader.
		attributes.putValue("Fragment-Host", "com.zentera.webload.Reporter");
		attributes.putValue("Bundle-ClassPath", classPath.toString());
		File fragment = new File("target/com.zentera.webload.Reporter.jobs.jar");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(fragment), manifest)) {
			jar.putNextEntry(new JarEntry("fragment.xml"));
			jar.write(Files.readAllBytes(classes.resolve("jobs/fragment.xml")));
			try (Stream<Path> files = Files.walk(classes.resolve("com/zentera/webload/reporter/jobs"))) {
				for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					String name = classes.relativize(file).toString();
					jar.putNextEntry(new JarEntry(name));
					jar.write(Files.readAllBytes(file));
					if (name.endsWith("Test.class")) {
						// A path such as com/zentera/webload/reporter/jobs/ExportTest.class
						// becomes the class name com.zentera.webload.reporter.jobs.ExportTest.
						tests.add(name.replace(".class", "").replace('/', '.'));
					}
				}
			}
			for (String library : libraries) {
				// Each library jar is stored whole under lib/, where Bundle-ClassPath points.
				jar.putNextEntry(new JarEntry("lib/" + new File(library).getName()));
				jar.write(Files.readAllBytes(new File(library).toPath()));
			}
		}
		ApplicationIT.writeTestSettings();
		File output = File.createTempFile("jobs", ".log");
		List<String> command = new ArrayList<String>(List.of("./analytics", "-application", "com.zentera.webload.Reporter.jobs"));
		command.addAll(tests);
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output);
		// The start script gets the fragment by its absolute path.
		builder.environment().put("ANALYTICS_EXTRA_BUNDLES", fragment.getAbsolutePath());
		Process process = builder.start();
		// Allows up to 20 minutes for all the tests to run inside the program.
		assertTrue(process.waitFor(20, TimeUnit.MINUTES));
		String log = Files.readString(output.toPath());
		// Both the summary text and the exit code must show success.
		assertTrue(log.contains("tests successful"), log);
		assertEquals(0, process.exitValue(), log);
	}
}
