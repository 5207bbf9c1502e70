/*
 * Checks that the recent-projects history keeps at most the set number of entries, newest first,
 * and moves a re-opened project to the front. It also checks that this order survives writing the
 * history file and reading it into a fresh holder.
 */
package com.zentera.webload.reporter.model.recent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecentHistoryHolderTest {

	@TempDir
	Path temp;

	@Test
	void keepsSizeAndOrderAcrossSaveAndLoad() {
		File historyFile = temp.resolve("recent.projects").toFile();
		RecentHistoryHolder holder = new RecentHistoryHolder(historyFile);
		// A capacity of 3 with four projects added means the oldest one, a, is expected to fall
		// out.
		holder.changeSize(3);
		for (String name : new String[] { "a", "b", "c", "d" }) {
			holder.addRecentElement(new RecentProjectLink(temp.resolve(name + ".report").toFile()));
		}
		// Opening "b" again puts it first instead of adding it twice.
		holder.addRecentElement(new RecentProjectLink(temp.resolve("b.report").toFile()));
		holder.save();

		// The second holder reads the same file, so the list it loads comes only from what save
		// wrote.
		RecentHistoryHolder loaded = new RecentHistoryHolder(historyFile);
		loaded.changeSize(3);
		loaded.load();
		// Adding a, b, c, d leaves d, c, b, and re-adding b moves it to the front, giving the
		// expected b, d, c.
		assertEquals(List.of("b", "d", "c"), names(loaded));

		// Shrinking to 2 is expected to drop the entry at the end, c, without reloading.
		loaded.changeSize(2);
		assertEquals(List.of("b", "d"), names(loaded));
	}

	private static List<String> names(RecentHistoryHolder holder) {
		return holder.getList().stream().map(RecentProjectLink::getName).collect(Collectors.toList());
	}
}
