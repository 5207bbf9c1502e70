package com.zentera.webload.reporter.jobs;

import com.zentera.webload.reporter.database.ImportAdapter;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Sessions the job tests add to the shared database: the example session under a name and start
 * time of their own, imported by the importer the program calls; and their removal.
 */
final class Sessions {

	private Sessions() {
	}

	/** A session file: the shipped example with the given name, started the given days ago. */
	static File file(String name, int daysAgo) throws Exception {
		// Relative to the working directory, so the tests must run from the project root.
		File example = new File(System.getProperty("user.dir"), "stubs/example-session.ls");
		// The long literal keeps the product in range: 200 days is 17,280,000,000 ms, beyond an
		// int.
		String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		// (?m) makes ^ and $ match per line; only the first name and start lines change.
		String text = Files.readString(example.toPath()).replaceFirst("(?m)^name .*$", "name " + name)
				.replaceFirst("(?m)^start .*$", "start " + start);
		// The temp file is deleted when the JVM exits.
		Path file = Files.createTempFile("jobs", ".ls");
		Files.writeString(file, text);
		file.toFile().deleteOnExit();
		return file.toFile();
	}

	/**
	 * Imports synchronously and returns the stored session by the importer's result id.
	 */
	static SessionData add(String name, int daysAgo) throws Exception {
		ImportAdapter importer = new ImportAdapter(file(name, daysAgo).getAbsolutePath());
		importer.run(new NullProgressMonitor());
		return ServiceLocator.getDatabaseServiceProvider().getDatabase().getSessionById(importer.getResult());
	}

	static boolean exists(int id) throws Exception {
		return ServiceLocator.getDatabaseServiceProvider().getDatabase().getSessionById(id) != null;
	}

	/**
	 * Does nothing for null or a session that is already gone.
	 */
	static void remove(SessionData session) throws Exception {
		if (session != null && exists(session.getSessionId())) {
			ServiceLocator.getDatabaseServiceProvider().getDatabase().deleteSessionByID(session.getSessionId(),
					new NullProgressMonitor());
		}
	}
}
