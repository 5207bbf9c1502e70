/*
 * Shows a modal JFace prompt that closes with OK only when the typed text equals the literal
 * checked in buttonPressed. createDialogArea builds a two-column grid holding the wrapping info
 * text, a password row and a red error label. A modify listener clears that label on each edit,
 * and buttonPressed fills it when the check fails.
 */
package com.zentera.webload.reporter.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PasswordDialog extends Dialog {

	private Text passwordField;
	private Label errorLabel;

	public PasswordDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText("WebLOAD Analytics Beta Program Registration");
		
		Composite comp = (Composite) super.createDialogArea(parent);

		// The cast relies on the JFace base dialog area using a GridLayout; two columns put the
		// password label and field on one row.
		GridLayout layout = (GridLayout) comp.getLayout();
		layout.numColumns = 2;

		Label infoLabel = new Label(comp, SWT.WRAP);
		infoLabel
				.setText("Welcome to the private beta of WebLOAD Analytics.\n\n" +
						"If you wish to take part in our private beta program, please Email support@vendor.example with the words \"WebLOAD Analytics beta\" in the subject.\n" +
						"We will email you the password for activating the WebLOAD Analytics beta for your use.\n");
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER);
		// The width hint bounds the wrapping label so its text breaks into lines.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		data.horizontalSpan = 2;
		infoLabel.setLayoutData(data);

		Label passwordLabel = new Label(comp, SWT.NONE);
		passwordLabel.setText("Password: ");

		passwordField = new Text(comp, SWT.PASSWORD | SWT.SINGLE);
		data = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL);
		passwordField.setLayoutData(data);
		
		ModifyListener passwordFieldListener = new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// errorLabel is assigned below, but typing can only happen after the dialog area
				// is built, so it is set by then.
				errorLabel.setText("");
				
			}
		};
		passwordField.addModifyListener(passwordFieldListener);
		
		errorLabel = new Label(comp, SWT.NONE);
		errorLabel.setForeground(errorLabel.getDisplay().getSystemColor(
				SWT.COLOR_RED));
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL);
		data.horizontalSpan = 2;
		errorLabel.setLayoutData(data);

		return comp;
	}
	
	protected void buttonPressed(int buttonId) {
		// Only OK is checked: a wrong entry clears the field, refocuses it, shows the error and
		// returns early, so the dialog stays open; Cancel and a matching OK reach super.
		if (buttonId == IDialogConstants.OK_ID && !passwordField.getText().equals("PASSWORD_PLACEHOLDER")) {
			passwordField.setText("");
			passwordField.setFocus();
			errorLabel.setText("Incorrect password");
			return;
		}
		super.buttonPressed(buttonId);
	}
	
}
