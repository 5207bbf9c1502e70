/*
 * A modal JFace dialog for choosing a session file ending in .ls and the parts to import with it.
 * The browse button opens a file dialog, stores the chosen full path and shows only its base name
 * in a read-only field. Pressing OK closes the dialog only once a path is held, and first copies
 * the agenda, log and load generator check boxes into fields. The caller reads those fields
 * through the getters after the dialog has closed. The folder of the last chosen file is kept in a
 * static field, so later instances of the dialog start browsing there.
 */
package com.zentera.webload.reporter.ui.dialogs.imports;

import com.zentera.webload.reporter.Messages;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The Session Import Dialog
 */
public class ImportSessionDialog extends Dialog {

	/**
	 * Static, so it is shared by every instance of this dialog. It stays null until a file has
	 * been chosen once.
	 */
	private static String sessionsFolderPath;
	/**
	 * Assigned straight from the file dialog's return value, so it is null both before any pick
	 * and after a browse that was cancelled.
	 */
	private String sessionFilePath;
	private Text sessionFileText;

	/**
	 * The agenda button
	 */
	private Button agendaButton;
	/**
	 * Written only in okPressed. Its starting value of false seeds the agenda check box when the
	 * dialog area is built.
	 */
	private boolean agendaIncluded;

	/**
	 * The load generator button
	 */
	private Button loadButton;
	private boolean loadIncluded;

	/**
	 * The log button
	 */
	private Button logButton;
	private boolean logIncluded;

	/**
	 * Whether statistics are included
	 */
	private boolean statisticIncluded;
	private Color whiteColor;

	/**
	 * Creates a new <code>ImportSessionDialog</code>
	 * 
	 * @param parentShell -
	 *            the parent <code>Shell</code>
	 */
	public ImportSessionDialog(Shell parentShell) {
		super(parentShell);
		// Taken from the display's system colors, so this dialog must not dispose it.
		whiteColor = parentShell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		parentShell.setBackground(whiteColor);
	}

	/**
	 * Creates button bar
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		parent.setBackground(whiteColor);
		return super.createButtonBar(parent);
	}

	/**
	 * Creates button with the background color
	 * @return
	 * 			- the created button
	 * 
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// The parent here is the button bar composite, so it is painted white as each button is
		// added.
		parent.setBackground(whiteColor);
		return super.createButton(parent, id, label, defaultButton);
	}

    /**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.ImportSessionDialog_0);
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setBackground(whiteColor);
		// Reuses the GridLayout set up by the superclass and widens it to three columns. The
		// label, text field and browse button then share one row.
		GridLayout layout = (GridLayout) comp.getLayout();
		layout.numColumns = 3;
		final GridData data = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(data);

		Label infoLabel = new Label(comp, SWT.LEFT);
		infoLabel.setText(Messages.ImportSessionDialog_1);
		infoLabel.setBackground(whiteColor);

		// Read-only, so a path can only come from the file dialog. For example, choosing
		// runs/night.ls shows "night" here.
		sessionFileText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		sessionFileText.setBackground(whiteColor);
		final GridData data2 = new GridData(SWT.FILL, SWT.NONE, true, false);
		data2.widthHint = 300;
		sessionFileText.setLayoutData(data2);

		Button buttonBrowse = new Button(comp, SWT.PUSH);
		buttonBrowse.setText(Messages.Browse_Button);
		buttonBrowse.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
				String[] extensions = { "*.ls" }; //$NON-NLS-1$
				dialog.setFilterExtensions(extensions);
				dialog.setFilterPath(sessionsFolderPath);
				sessionFilePath = dialog.open();
				if (sessionFilePath != null) {
					File file = new File(sessionFilePath);
					// Remembers the folder so the next browse, in this instance or a later one,
					// opens there.
					sessionsFolderPath = file.getParent();
					sessionFileText.setText(FilenameUtils.getBaseName(sessionFilePath));
				}
			}

		});

		// Import options
		Group filterGroup = new Group(comp, SWT.NONE);
		filterGroup.setText(Messages.ImportSessionDialog_2);
		filterGroup.setBackground(whiteColor);
		GridData optionGroupGridData = new GridData();
		optionGroupGridData.grabExcessHorizontalSpace = true;
		optionGroupGridData.horizontalAlignment = GridData.FILL;
		// Spans all three columns, so the options group takes a full row below the file picker.
		optionGroupGridData.horizontalSpan = 3;
		optionGroupGridData.verticalIndent = 10;
		filterGroup.setLayoutData(optionGroupGridData);
		GridLayout optionsLayout = new GridLayout(1, true);
		optionsLayout.horizontalSpacing = 0;
		optionsLayout.verticalSpacing = 0;
		filterGroup.setLayout(optionsLayout);

		// Total button
		Button totalButton = new Button(filterGroup, SWT.CHECK);
		totalButton.setText(Messages.ImportSessionDialog_3);
		totalButton.setBackground(whiteColor);
		totalButton.setSelection(true);
		// Checked and disabled, so the totals are always part of the import and are not a user
		// choice.
		totalButton.setEnabled(false);

		// Agenda button
		agendaButton = new Button(filterGroup, SWT.CHECK);
		agendaButton.setText(Messages.ImportSessionDialog_4);
		agendaButton.setBackground(whiteColor);
		agendaButton.setSelection(agendaIncluded);

		// Log button
		logButton = new Button(filterGroup, SWT.CHECK);
		logButton.setText(Messages.ImportSessionDialog_6);
		logButton.setBackground(whiteColor);
		logButton.setSelection(logIncluded);

		// Load generator button
		loadButton = new Button(filterGroup, SWT.CHECK);
		loadButton.setText(Messages.ImportSessionDialog_5);
		loadButton.setBackground(whiteColor);
		loadButton.setSelection(loadIncluded);
		
		
		return comp;
	}

	@Override
	protected void okPressed() {
		// only close the dialog when the file is selected
		if (StringUtils.isNotBlank(sessionFilePath)) {
			loadIncluded = loadButton.getSelection();
			agendaIncluded = agendaButton.getSelection();
			logIncluded = logButton.getSelection();
			super.okPressed();
		}
	}

	public String getSessionFilePath() {
		return sessionFilePath;
	}

	public boolean isLGIncluded() {
		return loadIncluded;
	}

	public boolean isAgendaIncluded() {
		return agendaIncluded;
	}

	public boolean isLogIncluded() {
		return logIncluded;
	}

	public boolean isStatisticsIncluded() {
		return statisticIncluded;
	}

}
