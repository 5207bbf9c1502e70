/*
 * Collects a value for a parameter that must not be left blank, reusing the add-parameter dialog's
 * widgets between a prompt label above and a "set as default" checkbox below. The checkbox state
 * is kept in a field that callers read through getToggleState, and the OK button is held disabled
 * while the parameter value is blank.
 */
package com.zentera.webload.reporter.ui.dialogs.parameters;

import com.zentera.webload.reporter.model.gallery.Parameter;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for a required parameter, which must be given a value
 * 
 */
public class RequierdParameterDialog extends AddParameterDialog {

	/**
	 * Starts true, so the checkbox opens checked and the getter reports true if the user never
	 * touches it.
	 */
	private  boolean toggleState = true;

	public RequierdParameterDialog(Shell parent, Parameter parameter,
			List<String> existName) {
		super(parent, parameter, existName);
	}

	@Override
	protected void createDialogAreaContents(Composite parent) {

		shell.setText("Requierd Paramter");

		Label promptLabel = toolkit.createLabel(parent, "prompt user :");
		GridData infoLabelGridData = new GridData();
		infoLabelGridData.horizontalAlignment = SWT.FILL;
		infoLabelGridData.horizontalSpan = 3;
		infoLabelGridData.grabExcessHorizontalSpace = true;
		promptLabel.setLayoutData(infoLabelGridData);

		// The superclass widgets are placed here, so they sit after the full-width prompt label
		// and before the checkbox.
		super.createDialogAreaContents(parent);

		final Button toggleStateButton = toolkit.createButton(parent,
				"set as default", SWT.CHECK | SWT.LEFT);

		toggleStateButton.setSelection(toggleState);

		GridData data = new GridData(SWT.NONE);
		data.horizontalSpan = 2;

		toggleStateButton.setLayoutData(data);

		toggleStateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the checkbox state on every click, so the field always matches what is
				// shown.
				toggleState = toggleStateButton.getSelection();
			}
		});

	}

	public boolean getToggleState() {
		return toggleState;
	}

	@Override
	protected void updateData() {
		super.updateData();
		// Runs after the superclass update, so a blank value (null, empty or only whitespace)
		// disables OK whatever the superclass set.
		if (StringUtils.isBlank(mParameter.getValue()))
			buttonOK.setEnabled(false);
	}

}
