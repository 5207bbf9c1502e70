/*
 * Shows a modal SWT dialog that asks whether to rename an element or overwrite the existing one,
 * and runs its own event loop until a button disposes the shell. open builds the shell and form
 * toolkit, createContents lays out the controls and fills the text field through updateData, and
 * attachListeners wires the radio buttons and the text field to enable or disable OK. OK and
 * Cancel store SWT.OK or SWT.CANCEL in result, which open returns once the loop ends; getName then
 * gives the new trimmed name when rename was chosen, or the starting name otherwise.
 */
package com.zentera.webload.reporter.ui.dialogs;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.GalleryElement;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;

import org.apache.commons.lang.StringUtils;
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
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RenameOverwriteDialog extends Dialog {

	private FormToolkit toolkit;

	private Button renameButton;

	private Button overwriteButton;

	private Text nameText;

	private Button buttonOK;

	private Button buttonCancel;

	private Shell shell;

	/**
	 * Starts as the name passed in and is replaced only when OK is pressed with rename selected.
	 */
	protected String name;

	/**
	 * Stays 0 if the shell is closed from its title bar, because only the OK and Cancel listeners
	 * assign it.
	 */
	private int result;

	/**
	 * Used only for the name-clash check, and only when it is a TemplateCategory; any other
	 * element skips that check.
	 */
	private GalleryElement folder;

	public RenameOverwriteDialog(Shell parent, String currentName,
			GalleryElement folder) {
		super(parent);
		this.folder = folder;
		this.name = currentName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Blocks the caller until the shell is disposed, then returns result.
	 */
	public int open() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(Messages.RenameOverwriteDialog_0);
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
		// Listeners are attached after createContents, so the setText in updateData fires no
		// modify event and OK stays disabled until the user edits the name or clicks a radio
		// button.
		attachListeners();

		// Set up the layout of the dialog
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// The toolkit is created on each open call, so it is released here once the shell is gone.
		toolkit.dispose();

		return result;
	}

	private void createContents(Composite parent) {
		// Three columns: the info label spans all three, the rename radio sits beside a text
		// spanning two, overwrite spans three, and OK spans two (right-aligned) before Cancel.
		GridLayout layout = new GridLayout(3, false);
		parent.setLayout(layout);

		Label infoLabel = toolkit.createLabel(parent, ""); //$NON-NLS-1$

		GridData infoLabelGridData = new GridData();
		infoLabelGridData.horizontalAlignment = SWT.FILL;
		infoLabelGridData.horizontalSpan = 3;
		infoLabel.setLayoutData(infoLabelGridData);
		infoLabel.setText(Messages.RenameOverwriteDialog_2);

		renameButton = toolkit.createButton(parent,
				Messages.RenameOverwriteDialog_3, SWT.RADIO);
		GridData renameButtonGridData = new GridData();
		renameButtonGridData.widthHint = 80;
		renameButton.setLayoutData(renameButtonGridData);
		// Rename is the default choice, which keeps the text field active at first.
		renameButton.setSelection(true);

		nameText = toolkit.createText(parent, ""); //$NON-NLS-1$
		nameText.setTextLimit(50);
		GridData nameTextGridData = new GridData();
		nameTextGridData.grabExcessHorizontalSpace = true;
		nameTextGridData.horizontalAlignment = SWT.FILL;
		nameTextGridData.horizontalSpan = 2;
		nameText.setLayoutData(nameTextGridData);
		nameText.setData(
				"FormWidgetFactory.drawBorder", //$NON-NLS-1$
				"textBorder"); //$NON-NLS-1$

		overwriteButton = toolkit.createButton(parent,
				Messages.RenameOverwriteDialog_5, SWT.RADIO);
		GridData overwriteButtonGridData = new GridData();
		overwriteButtonGridData.horizontalAlignment = SWT.FILL;
		overwriteButtonGridData.horizontalSpan = 3;
		overwriteButtonGridData.widthHint = 80;
		overwriteButton.setLayoutData(overwriteButtonGridData);

		buttonOK = toolkit.createButton(parent, Messages.dialogs_buttons_ok,
				SWT.PUSH);
		GridData buttonOKGridData = new GridData();
		buttonOKGridData.widthHint = 80;
		buttonOKGridData.horizontalAlignment = SWT.RIGHT;
		buttonOKGridData.grabExcessHorizontalSpace = true;
		buttonOKGridData.horizontalSpan = 2;
		buttonOK.setLayoutData(buttonOKGridData);
		buttonOK.setEnabled(false);
		parent.getShell().setDefaultButton(buttonOK);

		buttonCancel = toolkit.createButton(parent,
				Messages.dialogs_buttons_cancel, SWT.PUSH);
		GridData buttonCancelGridData = new GridData();
		buttonCancelGridData.widthHint = 80;
		buttonCancel.setLayoutData(buttonCancelGridData);

		nameText.setFocus();
		// Copies the starting name into the field; SWT Text rejects null, so currentName must not
		// be null.
		updateData();
	}

	private void attachListeners() {
		buttonOK.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// With overwrite selected, name keeps its starting value.
				if (renameButton.getSelection()) {
					name = nameText.getText().trim();
				}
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

		overwriteButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Overwrite needs no new name, so OK is enabled whatever the text holds.
				nameText.setEnabled(false);
				buttonOK.setEnabled(true);
			}
		});

		renameButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				nameText.setEnabled(true);
				if (dataValid()) {
					buttonOK.setEnabled(true);
				} else {
					buttonOK.setEnabled(false);
				}
			}
		});

		nameText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				if (dataValid()) {
					buttonOK.setEnabled(true);
				} else {
					buttonOK.setEnabled(false);
				}
			}
		});
	}

	void updateData() {
		nameText.setText(name);
	}

	/**
	 * @return false if the name is blank or a template with that name
	 *         already exists in the folder
	 */
	private boolean dataValid() {

		// isBlank also treats whitespace-only text as blank, so "   " disables OK.
		if (StringUtils.isBlank(nameText.getText()))
			return false;

		if (folder instanceof TemplateCategory) {
			// Only Template children count as a clash. The check uses the trimmed text, as OK
			// stores the trimmed name.
			GalleryElement localReport = (GalleryElement) ((TemplateCategory) folder)
					.findGalleryElementByName(nameText.getText().trim(),
							Template.class, false);
			if (localReport != null) {
				return false;
			}
		}
		return true;
	}

}
