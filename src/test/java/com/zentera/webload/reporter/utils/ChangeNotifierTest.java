/*
 * Checks that ChangeNotifier delivers events to a registered listener until it is removed. The
 * name-and-values form is expected to build its own event with the notifier as source. A
 * ready-made event is expected to be passed on as the same object.
 */
package com.zentera.webload.reporter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChangeNotifierTest {

	@Test
	void deliversEventsToListenersUntilRemoved() {
		ChangeNotifier notifier = new ChangeNotifier();
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		// The listener only records what it receives, so the list's size counts deliveries.
		PropertyChangeListener listener = events::add;
		notifier.addListener(listener);

		notifier.notifyChanged("AgendasChange", "old", "new");
		PropertyChangeEvent forwarded = new PropertyChangeEvent(this, "ParameterChange", 1, 2);
		notifier.notifyChanged(forwarded);
		notifier.removeListener(listener);
		// This change is sent after removal, so the expected count stays at 2.
		notifier.notifyChanged("AgendasChange", "new", "newer");

		assertEquals(2, events.size());
		assertEquals("AgendasChange", events.get(0).getPropertyName());
		assertSame(notifier, events.get(0).getSource());
		assertEquals("new", events.get(0).getNewValue());
		assertSame(forwarded, events.get(1));
	}
}
