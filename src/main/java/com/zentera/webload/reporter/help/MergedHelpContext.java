package com.zentera.webload.reporter.help;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;

/**
 * A help context made of a base context and the contexts added to it: their texts are joined,
 * each under its title, and their related topics listed one after another.
 */
public class MergedHelpContext implements IContext {

	private final StringBuilder text = new StringBuilder();
	private final List<IHelpResource> topics = new ArrayList<IHelpResource>();

	/**
	 * @param base the first context, may be null
	 */
	public MergedHelpContext(IContext base) {
		addContext(base, null);
	}

	/**
	 * Adds a context's text, under the title when one is given, and its related topics. A null
	 * context adds nothing.
	 */
	public void addContext(IContext context, String title) {
		if (context == null) {
			return;
		}
		String contextText = context.getText();
		// A context with no text adds no separator or title, but its related topics are still
		// added.
		if (contextText != null && contextText.length() > 0) {
			// The blank line goes only between texts, so base "A" plus "B" titled "T" gives
			// "A\n\nT\nB".
			if (text.length() > 0) {
				text.append("\n\n");
			}
			if (title != null) {
				text.append(title).append('\n');
			}
			text.append(contextText);
		}
		IHelpResource[] related = context.getRelatedTopics();
		if (related != null) {
			topics.addAll(Arrays.asList(related));
		}
	}

	@Override
	public IHelpResource[] getRelatedTopics() {
		// A new array on each call; it is empty when no topics were added.
		return topics.toArray(new IHelpResource[topics.size()]);
	}

	@Override
	public String getText() {
		return text.toString();
	}
}
