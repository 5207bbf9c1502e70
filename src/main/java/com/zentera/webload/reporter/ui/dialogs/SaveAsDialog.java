/*
 * Shows a modal dialog that collects a report name and a target directory, with a browse button, a
 * help button tied to a help context, and a red label that shows the latest validation message.
 * open builds the shell and toolkit, lays out controls, attaches listeners, then fills the fields
 * through updateData and spins the event loop until OK or Cancel disposes the shell. One modify
 * listener shared by both text fields runs nameValid and then pathValid, and enables OK only when
 * both pass. Each check writes its message into the same label. OK stores the trimmed name and the
 * path text, which getName and getPath return.
 */
package com.zentera.webload.reporter.ui.dialogs;

import com.zentera.webload.reporter.Messages;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SaveAsDialog extends Dialog {

	private FormToolkit toolkit;

	private Shell shell;

	/**
	 * Holds the constructor's name until OK replaces it with the trimmed field text.
	 */
	private String name;

	/**
	 * Holds the constructor's path until OK replaces it; browsing starts from this value.
	 */
	private String path;

	/**
	 * SWT.OK or SWT.CANCEL after a button press; stays 0 if the shell is closed from its title
	 * bar.
	 */
	private int result;

	private Text nameText;

	private Text pathText;

	private Label reportNameLabel;

	private Label reportPathLabel;

	private Button buttonOK;

	private Button buttonCancel;

	private Button buttonHelp;

	private Button browseButton;

	/**
	 * Shared by both checks, so it shows whichever message was written last, and pathValid clears
	 * it when both pass.
	 */
	private Label infoLabel;

	public SaveAsDialog(Shell parent, String currentName, String currentPath) {
		super(parent, SWT.NONE);
		this.name = currentName;
		this.path = currentPath;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public int open() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(Messages.SaveAsDialog_0);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell,
				"com.zentera.webload.Reporter.Saving_Reports"); //$NON-NLS-1$

		toolkit = new FormToolkit(shell.getDisplay());

		// Create all controls
		GridLayout layout = new GridLayout();
		shell.setLayout(layout);

		layout.marginWidth = 0;
		layout.marginHeight = 0;

		Composite composite = toolkit.createComposite(shell);
		GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		composite.setLayoutData(compositeGridData);

		createContents(composite);

		toolkit.paintBordersFor(composite);
		attachListeners();

		// This runs after attachListeners, so each setText fires the modify listener and the
		// validation label is refreshed. The explicit enabling below then decides the initial OK
		// state, checking for blanks and running the same validation.
		updateData();

		// Set up the layout of the dialog
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		toolkit.dispose();

		return result;
	}

	private void createContents(Composite parent) {
		// Three columns: info spans three; name label plus a text spanning two; path label, path
		// text and Browse; a separator spanning three; then Help, a right-aligned OK that grabs
		// spare width, and Cancel.
		GridLayout layout = new GridLayout(3, false);
		parent.setLayout(layout);

		infoLabel = toolkit.createLabel(parent, ""); //$NON-NLS-1$

		GridData infoLabelGridData = new GridData();
		infoLabelGridData.horizontalAlignment = SWT.FILL;
		infoLabelGridData.horizontalSpan = 3;
		infoLabel.setLayoutData(infoLabelGridData);
		infoLabel.setForeground(PlatformUI.getWorkbench().getDisplay()
				.getSystemColor(SWT.COLOR_RED));

		reportNameLabel = toolkit.createLabel(parent,
				Messages.SaveAsDialog_2);
		GridData labelGridData = new GridData();
		labelGridData.horizontalAlignment = SWT.FILL;
		labelGridData.horizontalSpan = 1;
		reportNameLabel.setLayoutData(labelGridData);

		nameText = toolkit.createText(parent, name);
		GridData nameTextGridData = new GridData();
		nameTextGridData.horizontalAlignment = SWT.FILL;
		nameTextGridData.horizontalSpan = 2;
		nameTextGridData.widthHint = 300;
		nameText.setLayoutData(nameTextGridData);
		nameText.setData(
				"FormWidgetFactory.drawBorder", //$NON-NLS-1$
				"textBorder"); //$NON-NLS-1$
		// Names longer than 200 characters cannot be typed.
		nameText.setTextLimit(200);

		reportPathLabel = toolkit.createLabel(parent,
				Messages.SaveAsDialog_3);
		GridData reportPathLabelGridData = new GridData();
		reportPathLabelGridData.horizontalAlignment = SWT.FILL;
		reportPathLabelGridData.horizontalSpan = 1;
		reportPathLabel.setLayoutData(reportPathLabelGridData);

		pathText = toolkit.createText(parent, path);
		GridData pathTextGridData = new GridData();
		pathTextGridData.horizontalAlignment = SWT.FILL;
		pathTextGridData.widthHint = 300;
		pathText.setLayoutData(pathTextGridData);
		pathText.setData(
				"FormWidgetFactory.drawBorder", //$NON-NLS-1$
				"textBorder"); //$NON-NLS-1$

		browseButton = toolkit.createButton(parent, Messages.Browse_Button,
				SWT.PUSH);
		GridData browseButtonGridData = new GridData();
		browseButtonGridData.widthHint = 80;
		browseButton.setLayoutData(browseButtonGridData);

		Label separator = toolkit.createLabel(parent, "", SWT.SEPARATOR
				| SWT.HORIZONTAL);
		GridData separatorGridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		separatorGridData.horizontalSpan = 3;
		separator.setLayoutData(separatorGridData);

		buttonHelp = toolkit.createButton(parent, null, SWT.PUSH);
		GridData buttonhelpGridData = new GridData();
		buttonHelp.setLayoutData(buttonhelpGridData);
		buttonHelp.setImage(JFaceResources.getImage("dialog_help_image")); //$NON-NLS-1$
		buttonHelp.setToolTipText(JFaceResources.getString("helpToolTip")); //$NON-NLS-1$

		buttonOK = toolkit.createButton(parent, Messages.dialogs_buttons_ok,
				SWT.PUSH);
		GridData buttonOKGridData = new GridData();
		buttonOKGridData.widthHint = 80;
		buttonOKGridData.horizontalAlignment = SWT.RIGHT;
		buttonOKGridData.grabExcessHorizontalSpace = true;
		buttonOK.setLayoutData(buttonOKGridData);
		// Stays disabled until updateData or the modify listener confirms that both fields are
		// valid.
		buttonOK.setEnabled(false);
		parent.getShell().setDefaultButton(buttonOK);

		buttonCancel = toolkit.createButton(parent,
				Messages.dialogs_buttons_cancel, SWT.PUSH);
		GridData buttonCancelGridData = new GridData();
		buttonCancelGridData.widthHint = 80;
		buttonCancel.setLayoutData(buttonCancelGridData);
	}

	private void attachListeners() {

		buttonHelp.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				PlatformUI
						.getWorkbench()
						.getHelpSystem()
						.displayHelp("com.zentera.webload.Reporter.Saving_Reports"); //$NON-NLS-1$
			};
		});

		buttonOK.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				name = nameText.getText().trim();
				path = pathText.getText();
				result = SWT.OK;
				shell.dispose();
			}
		});

		buttonCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				result = SWT.CANCEL;
				shell.dispose();
			}
		});

		ModifyListener nameTextListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// The && short-circuits, so pathValid runs only once the name passes; a name such
				// as "a:b" leaves the name message showing and the path unchecked.
				if (nameValid() && pathValid()) {
					buttonOK.setEnabled(true);
				} else {
					buttonOK.setEnabled(false);
				}
			}
		};

		nameText.addModifyListener(nameTextListener);
		pathText.addModifyListener(nameTextListener);

		// Escape does not close the dialog
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				// Clearing doit stops the Escape traversal, so only OK, Cancel or the title-bar
				// close end the loop.
				if (event.detail == SWT.TRAVERSE_ESCAPE) {
					event.doit = false;
				}
			}
		});

		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(shell);
				// Opens the chooser at the stored path, not at the text currently typed, since
				// path changes only on OK.
				dialog.setFilterPath(path);
				String templateResourcesDirPath = dialog.open();
				// DirectoryDialog.open returns null on cancel, so the field keeps its text; a
				// chosen folder fires the modify listener and revalidates.
				if (StringUtils.isNotBlank(templateResourcesDirPath)) {
					pathText.setText(templateResourcesDirPath);
				}
			}
		});

	}

	protected boolean pathValid() {
		// Trimmed first, so surrounding spaces neither fail the blank check nor reach File.
		String pathName = pathText.getText().trim();

		if (StringUtils.isBlank(pathName)) {
			infoLabel.setText(Messages.SaveAsDialog_10);
			return false;
		}

		File dir = new File(pathName);
		// isDirectory is false both for a missing path and for an existing regular file; a
		// relative path resolves against the working directory.
		if (!dir.isDirectory()) {
			infoLabel.setText("Please select valid directory");
			return false;
		}

		infoLabel.setText(""); //$NON-NLS-1$
		return true;
	}

	/**
	 * Never clears infoLabel itself; on success it leaves the label for pathValid to set or clear.
	 */
	private boolean nameValid() {

		String newName = nameText.getText().trim();

		if (StringUtils.isBlank(newName)) {
			infoLabel.setText(Messages.SaveAsDialog_8);
			return false;
		}
		// containsNone is false when any listed character appears, so "q1/q2" is rejected and the
		// invalid-character list is appended to the message.
		if (!StringUtils.containsNone(newName, "\\/:*?\"<>|")) { //$NON-NLS-1$
			infoLabel.setText(Messages.SaveAsDialog_8
					+ NLS.bind(Messages.NewNameDialog_invalidChars, "\\/:*?\"<>|")); //$NON-NLS-1$
			return false;
		}
		// A leading dot, as in ".report", is rejected after the trim.
		if (newName.startsWith(".")) { //$NON-NLS-1$
			infoLabel.setText(Messages.SaveAsDialog_8
					+ " (Invalid file name)"); //$NON-NLS-1$
			return false;
		}

		return true;
	}

	private void updateData() {
		// Track whether the starting values were blank, so that the final check can skip
		// validation and keep the blank message set below.
		boolean nameBlank = true;
		boolean pathBlank = true;
		if (StringUtils.isNotBlank(path)) {
			pathText.setText(path);
			pathBlank = false;
		} else {
			pathText.setText(""); //$NON-NLS-1$
			infoLabel.setText(Messages.SaveAsDialog_10);
		}
		if (StringUtils.isNotBlank(name)) {
			nameText.setText(name);
			nameBlank = false;
		} else {
			nameText.setText(""); //$NON-NLS-1$
			infoLabel.setText(Messages.SaveAsDialog_8);
		}

		// Example: name "report" and an existing directory give two non-blank values, both checks
		// pass, pathValid clears the label and OK is enabled; a blank name short-circuits before
		// nameValid, leaving OK disabled.
		if (!nameBlank && !pathBlank && nameValid() && pathValid()) {
			buttonOK.setEnabled(true);
		} else {
			buttonOK.setEnabled(false);
		}

	}

}
