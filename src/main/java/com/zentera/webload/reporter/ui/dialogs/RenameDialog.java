package com.zentera.webload.reporter.ui.dialogs;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.GalleryElement;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.osgi.util.NLS;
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

/**
 * Modal rename dialog for a gallery element; open() returns SWT.OK or SWT.CANCEL and the trimmed
 * name is read through getNewName().
 */
public class RenameDialog extends Dialog {

	// instance variables
	private FormToolkit toolkit;
	private Text nameText;
	private Shell shell;
	private Button buttonOK;
	private Button buttonCancel;
	private Label label;
	/**
	 * Refers to this dialog itself.
	 */
	final Dialog dialog = this;
	private int result;
	private String name;
	private IGalleryElement element;
	private String baseLabel;
	private String defaultLabel;

	
	/**
	 * @param parent parent of this dialog 
	 * @param style style of this dialog
	 * @param element gallery element which is being renamed
	 */
	public RenameDialog(Shell parent, int style, IGalleryElement element) {
		super(parent, style);
		this.element = element;
		// Labels follow the element's type name so messages read for either a category or a
		// template.
		baseLabel = NLS.bind(Messages.NewNameDialog_baseLabel, element.getObjectTypeName());
		defaultLabel = baseLabel + Messages.NewNameDialog_maxChars;
	}

	/**
	 * Returns the new name the user entered. 
	 */
	public String getNewName() {
		return name;
	}

	/**
	 * Shows this modal dialog and returns the buttons pressed.
	 */
	public int open() {

		// shell
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Rename");

		// toolkit
		toolkit = new FormToolkit(shell.getDisplay());

		// layout
		GridLayout layout = new GridLayout();
		shell.setLayout(layout);
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		// composite
		Composite composite = toolkit.createComposite(shell);
		GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL,
				true, true);
		composite.setLayoutData(compositeGridData);
		
		// contents inside the composite
		createContents(composite);

		// paint borders
		toolkit.paintBordersFor(composite);

		// listeners
		attachListeners();
		
		// Filling the field after attachListeners fires the Modify listener, so OK is enabled or
		// disabled for the current name. The name is not itself skipped by the existence check, so
		// an unchanged name usually fails it as already existing.
		updateData();

		// pack & open
		shell.pack();
		shell.open();

		// create event loop
		Display display = getParent().getDisplay();
		// Blocks until OK or Cancel disposes the shell; Escape is swallowed below.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// free SWT resources
		toolkit.dispose();

		// return result
		return result;
	}

	/**
	 * Creates all dialog contents inside the composite.
	 */
	private void createContents(Composite parent) {
		// layout
		GridLayout layout = new GridLayout(2, false);
		parent.setLayout(layout);

		// label
		label = toolkit.createLabel(parent, defaultLabel);
		GridData labelGridData = new GridData();
		labelGridData.horizontalAlignment = SWT.FILL;
		labelGridData.horizontalSpan = 2;
		label.setLayoutData(labelGridData);

		// name text
		nameText = toolkit.createText(parent, name);
		GridData categoryNameTextGridData = new GridData();
		categoryNameTextGridData.horizontalAlignment = SWT.FILL;
		categoryNameTextGridData.horizontalSpan = 2;
		categoryNameTextGridData.widthHint = 300;
		nameText.setLayoutData(categoryNameTextGridData);
		nameText.setData("FormWidgetFactory.drawBorder", "textBorder");
		// Typing stops at 50 characters, matching the max-chars hint.
		nameText.setTextLimit(50);

		// button ok
		buttonOK = toolkit.createButton(parent,
				Messages.dialogs_buttons_ok, SWT.PUSH);
		GridData buttonOKGridData = new GridData();
		buttonOKGridData.widthHint = 80;
		buttonOKGridData.horizontalAlignment = SWT.RIGHT;
		buttonOKGridData.grabExcessHorizontalSpace = true;
		buttonOK.setLayoutData(buttonOKGridData);
		// Disabled until dataValid() passes after a text change.
		buttonOK.setEnabled(false);
		parent.getShell().setDefaultButton(buttonOK);

		// button cancel
		buttonCancel = toolkit.createButton(parent,
				Messages.dialogs_buttons_cancel, SWT.PUSH);
		GridData buttonCancelGridData = new GridData();
		buttonCancelGridData.widthHint = 80;
		buttonCancel.setLayoutData(buttonCancelGridData);
	}

	private void attachListeners() {

		// name text listeners
		nameText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				// if user input is valid then we can enable OK button
				if (dataValid()) {
					label.setText(defaultLabel);
					buttonOK.setEnabled(true);
				} else {
					buttonOK.setEnabled(false);
				}
			}
		});

		// button OK listener
		buttonOK.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Stored trimmed, the same form dataValid() checked.
				name = nameText.getText().trim();
				result = SWT.OK; // ok
				shell.dispose();
			}
		});

		// button Cancel listener
		buttonCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				result = SWT.CANCEL; // cancel
				shell.dispose();
			}
		});

		// shell
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				// Escape cannot close the dialog, so result is always set by a button.
				if (event.detail == SWT.TRAVERSE_ESCAPE)
					event.doit = false;
			}
		});
	}
	
	/**
	 * Validates the text (name) in {@link #nameText}, i.e. returns true if the 
	 * name is valid, otherwise false
	 * 
	 *  If name is not valid, the text of {@link #label} is changed to include the
	 *  reason why the input name is not valid. 
	 */
	private boolean dataValid() {
		String name = nameText.getText().trim();
		
		// check name is not empty
		if(StringUtils.isBlank(name)) {
			label.setText(defaultLabel);
			return false;
		}
		
		// check name is valid - i.e. no characters that cannot be used in folder names (in this case category names)
		if( ! StringUtils.containsNone(name, "\\/:*?\"<>|") ) {
			label.setText(baseLabel + NLS.bind(Messages.NewNameDialog_invalidChars, "\\/:*?\"<>|") );
			return false;
		}
		
		// check name is valid - i.e. no file begins with a '.'
		if( name.startsWith(".") ) {
			label.setText(baseLabel + " (Invalid file name)"); //TODO translate
			return false;
		}
		
		// check name is valid - i.e. no category name begins with underscore
		if( element instanceof TemplateCategory ) {
			// Only categories are barred from a leading underscore; templates may start with one.
			if( name.startsWith("_")) {
				label.setText(baseLabel + "(Invalid file name)"); //TODO translate
				return false;
			}
		}

		IGalleryElement parentElement = element.getParent();
		// check that no other category exists with this name
		if( parentElement instanceof GalleryElement) {
			File newCategoty = new File(((GalleryElement)parentElement).getDirectory(), name); 
			// Any existing entry in the parent directory blocks the name, including the element's
			// own current name.
			if(newCategoty.exists() ) {
				label.setText(baseLabel + Messages.NewNameDialog_alreadyExist);
				return false;
			}
		}
		// if we got here, data is valid
		return true;
	}
	
	private void updateData() {
		nameText.setText(element.getName());
	}
	
}
