package com.zentera.webload.reporter.help;

import org.eclipse.help.IContext;

/**
 * An element that has its own help context.
 */
public interface Helpable {

	/**
	 * A null context can be passed to MergedHelpContext, which adds nothing for it.
	 */
	public IContext getHelpContext();
}
