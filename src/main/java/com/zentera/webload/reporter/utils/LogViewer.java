/*
 * Shows the reporter's analytics.log in a modal, resizable dialog with a read-only text area and
 * an OK button. open builds the shell and its form-toolkit widgets, fills the text from the log
 * file, then runs its own event loop. The call therefore blocks until the shell is disposed by OK
 * or by closing the window.
 */
package com.zentera.webload.reporter.utils;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LogViewer extends Dialog {
	private FormToolkit toolkit;
	private Shell shell;
	private Label label;
	private Text text;
	private Button buttonOK;

	public LogViewer(Shell parent) {
		super(parent);

	}

	/**
	 * Always returns SWT.OK, whether the user pressed OK or closed the window.
	 */
	public int open() {

		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText("View Log");
		shell.setImage(Activator.getDefault().getImage("ZIP_LOG"));
		shell.setSize(600, 400);
		PlatformUI
		.getWorkbench()
		.getHelpSystem()
		.setHelp(
				shell,
				"com.zentera.webload.Reporter.Accessing_Help");


		toolkit = new FormToolkit(this.getParent().getDisplay());

		GridLayout shellLayout = new GridLayout();
		shell.setLayout(shellLayout);
		shellLayout.marginWidth = 0;
		shellLayout.marginHeight = 0;

		Composite contentComposite = toolkit.createComposite(shell);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentComposite.setLayoutData(data);

		// The widgets must exist before attachListeners and updateData use buttonOK and text.
		createContents(contentComposite);

		toolkit.paintBordersFor(contentComposite);

		attachListeners();
		updateData();

		shell.pack();
		shell.open();

		Display display = this.getParent().getDisplay();

		// Dispatches events until the shell is gone; sleep waits for the next event instead of
		// spinning.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// The toolkit is disposed only after the loop ends, because the widgets it created live
		// until then.
		toolkit.dispose();
		return SWT.OK;
	}

	private void createContents(Composite contentComposite) {
		GridLayout layout = new GridLayout(1, false);
		contentComposite.setLayout(layout);

		label = toolkit.createLabel(contentComposite, "Log file:");
		GridData labelData = new GridData();
		labelData.horizontalAlignment = SWT.FILL;
		labelData.horizontalSpan = 2;
		label.setLayoutData(labelData);

		text = toolkit.createText(contentComposite, "", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY );
		GridData labelText = new GridData(SWT.FILL, SWT.FILL, true, true);
		// These hints set the preferred size of the text area, which shell.pack uses to size the
		// window.
		labelText.widthHint = 600;
		labelText.heightHint = 500;
		text.setLayoutData(labelText);

		buttonOK = toolkit.createButton(contentComposite, Messages.dialogs_buttons_ok,
				SWT.PUSH);
		GridData buttonOKData = new GridData();
		buttonOKData.widthHint = 80;
		buttonOKData.horizontalAlignment = SWT.RIGHT;
		buttonOKData.grabExcessHorizontalSpace = true;
		buttonOK.setLayoutData(buttonOKData);

		// Pressing Enter triggers OK.
		shell.setDefaultButton(buttonOK);
	}

	private void attachListeners() {
		buttonOK.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.dispose();
			}
		});
	}

	private void updateData() {
		// The file name is appended to getLogLocation() with no separator added.
		String reporterLogPath = ServiceLocator.getLogLocation() + "analytics.log";
		
		StringBuffer buffer = new StringBuffer();
		try {
			BufferedReader input =  new BufferedReader(new FileReader(reporterLogPath));
			String line = null; 
			// Lines are rejoined with \n, whatever line endings the file used.
			while (( line = input.readLine()) != null){
				buffer.append(line+"\n");
			}
			input.close();
		} catch (IOException e) {
		}
		
		// If the file is missing or a read fails, the IOException is ignored and the text shows
		// what was read so far, which may be empty.
		text.setText(buffer.toString());
	}
}
