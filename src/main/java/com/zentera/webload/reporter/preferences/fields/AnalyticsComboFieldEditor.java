package com.zentera.webload.reporter.preferences.fields;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo field of the reporter preference page (label and value per entry).
 * Every value or validity change is also fired as the property "Analytics", on which the
 * preference page re-checks all its fields and shows the first error.
 */
public class AnalyticsComboFieldEditor extends ComboFieldEditor {

	public AnalyticsComboFieldEditor(String name, String labelText, String[][] entryNamesAndValues, Composite parent) {
		super(name, labelText, entryNamesAndValues, parent);
	}

	@Override
	protected void fireValueChanged(String property, Object oldValue, Object newValue) {
		// The editor's own event goes out first. Only value and validity changes are repeated as
		// "Analytics", with the same old and new values.
		super.fireValueChanged(property, oldValue, newValue);
		if (VALUE.equals(property) || IS_VALID.equals(property)) {
			super.fireValueChanged("Analytics", oldValue, newValue); //$NON-NLS-1$
		}
	}
}
