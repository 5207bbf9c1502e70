package com.zentera.webload.reporter.preferences.fields;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Directory field of the reporter preference page.
 * Every value or validity change is also fired as the property "Analytics", on which the
 * preference page re-checks all its fields and shows the first error.
 */
public class AnalyticsDirectoryFieldEditor extends DirectoryFieldEditor {

	public AnalyticsDirectoryFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected void fireValueChanged(String property, Object oldValue, Object newValue) {
		// The plain event is fired first. Value and validity changes are then echoed as
		// "Analytics", carrying the same old and new values.
		super.fireValueChanged(property, oldValue, newValue);
		if (VALUE.equals(property) || IS_VALID.equals(property)) {
			super.fireValueChanged("Analytics", oldValue, newValue); //$NON-NLS-1$
		}
	}
}
