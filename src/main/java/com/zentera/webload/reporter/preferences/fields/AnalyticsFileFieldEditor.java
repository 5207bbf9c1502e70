package com.zentera.webload.reporter.preferences.fields;

import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * File field of the reporter preference page.
 * Every value or validity change is also fired as the property "Analytics", on which the
 * preference page re-checks all its fields and shows the first error.
 */
public class AnalyticsFileFieldEditor extends FileFieldEditor {

	public AnalyticsFileFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected void fireValueChanged(String property, Object oldValue, Object newValue) {
		// The normal event fires first. Only value and validity changes are repeated as
		// "Analytics", with unchanged old and new values.
		super.fireValueChanged(property, oldValue, newValue);
		if (VALUE.equals(property) || IS_VALID.equals(property)) {
			super.fireValueChanged("Analytics", oldValue, newValue); //$NON-NLS-1$
		}
	}
}
