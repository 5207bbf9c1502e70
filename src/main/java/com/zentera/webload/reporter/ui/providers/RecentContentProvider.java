package com.zentera.webload.reporter.ui.providers;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content provider for the recent reports table: the rows are the links of the history list
 * given as input.
 */
public class RecentContentProvider extends ArrayContentProvider {
}
