/*
 * Checks how adding a longer additional session changes the time-range filter of a session. A new
 * filter on a 60-second main session is expected to stretch to the additional session's 100
 * seconds and stay inactive, adding no query text. A filter cut to 30 seconds before the
 * additional session is added is expected to keep that cut and stay active.
 */
package com.zentera.webload.reporter.model.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

class SessionTest {

	/**
	 * Builds session data that starts at the epoch and ends the given number of seconds later, so
	 * session(2, 100) ends at 100 000 ms; every session gets 1 as its last argument.
	 */
	private static SessionData session(int id, int seconds) {
		return new SessionData(id, "Session " + id, "session" + id + ".ls", new Timestamp(0), new Timestamp(seconds * 1000L), 1);
	}

	/**
	 * A longer additional session widens a time filter that covers the whole main session; a filter
	 * cut by the user keeps its cut.
	 */
	@Test
	void longerAdditionalSessionWidensOnlyAFullRangeFilter() {
		Session whole = new Session(session(1, 60));
		whole.setAdditionalSessions(List.of(session(2, 100)));
		FilterTimeRange range = whole.getTimeRangeFilter();
		assertEquals(100, range.getCutLast());
		assertFalse(range.isTimeFilterActive());
		StringBuilder query = new StringBuilder();
		range.getQuery(query);
		// An inactive filter is expected to append nothing to the query builder.
		assertEquals("", query.toString());

		Session cut = new Session(session(1, 60));
		// The cut is made before the longer session arrives, so it must not be widened to 100.
		cut.getTimeRangeFilter().setCutLast(30);
		cut.setAdditionalSessions(List.of(session(2, 100)));
		assertEquals(30, cut.getTimeRangeFilter().getCutLast());
		assertTrue(cut.getTimeRangeFilter().isTimeFilterActive());
	}
}
