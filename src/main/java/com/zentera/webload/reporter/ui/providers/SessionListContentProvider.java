package com.zentera.webload.reporter.ui.providers;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider for the session tables: the input is a List of SessionData, one row each; a
 * null input shows no rows.
 */
public class SessionListContentProvider extends ArrayContentProvider {
}
