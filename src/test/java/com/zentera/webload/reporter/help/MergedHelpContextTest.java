/*
 * Checks how MergedHelpContext joins help contexts: the base context's text comes first, and each
 * added context's text follows after a blank line, under its title. The related topics of all
 * contexts are joined in order, and a null context, whether base or added, adds nothing.
 */
package com.zentera.webload.reporter.help;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.junit.jupiter.api.Test;

class MergedHelpContextTest {

	private static IContext context(String text, IHelpResource... topics) {
		return new IContext() {
			public String getText() {
				return text;
			}

			public IHelpResource[] getRelatedTopics() {
				return topics;
			}
		};
	}

	@Test
	void mergesTextsUnderTitlesAndAllTopics() {
		IHelpResource viewTopic = new IHelpResource() {
			public String getHref() {
				return "/view.html";
			}

			public String getLabel() {
				return "View";
			}
		};
		MergedHelpContext merged = new MergedHelpContext(context("The gallery.", viewTopic));
		// A null context is expected to be skipped as a whole, title included, as the expected
		// text below shows.
		merged.addContext(null, "ignored");
		merged.addContext(context("A template.", viewTopic), "Gallery Help:");

		assertEquals("The gallery.\n\nGallery Help:\nA template.", merged.getText());
		assertArrayEquals(new IHelpResource[] { viewTopic, viewTopic }, merged.getRelatedTopics());
	}

	@Test
	void noBaseGivesEmptyContext() {
		// A null base is expected to give empty text and an empty topic array rather than fail.
		MergedHelpContext merged = new MergedHelpContext(null);
		assertEquals("", merged.getText());
		assertEquals(0, merged.getRelatedTopics().length);
	}
}
