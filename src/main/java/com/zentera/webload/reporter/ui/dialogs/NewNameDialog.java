package com.zentera.webload.reporter.ui.dialogs;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;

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
 * Modal name-entry dialog for a new element inside a category; open() blocks until OK or Cancel
 * disposes the shell and returns SWT.YES or SWT.NO.
 */
public class NewNameDialog extends Dialog {

	// instance variables
	private FormToolkit toolkit;
	private String categoryName;
	private Text nameText;
	private Shell shell;
	private Button buttonOK;
	private Button buttonCancel;
	private String labelText;
	private Label label;
	private int result;
	private final String baseLabel;
	private final String defaultLabel;
	private String titleText;
	private TemplateCategory category;

	
	/**
	 * @param parent parent of this dialog 
	 * @param category category inside which the new name is be created. 
	 * Used for validation of existence. 
	 * @param elementType element type which is being constructed - category or template
	 */
	public NewNameDialog(Shell parent, TemplateCategory category, String elementType) {
		super(parent);
		this.category = category;
		// Both labels are built once here; dataValid() later swaps between defaultLabel and
		// baseLabel plus a reason, so baseLabel must stay free of the max-chars suffix.
		titleText = Messages.NewNameDialog_newLabel+elementType;
		baseLabel = NLS.bind(Messages.NewNameDialog_baseLabel, elementType);
		defaultLabel = baseLabel + Messages.NewNameDialog_maxChars;
		labelText = defaultLabel;
	}

	/**
	 * Returns the name of the category the user selected. 
	 */
	public String getNewName() {
		// Set only by the OK listener, so after Cancel this stays null.
		return categoryName;
	}

	/**
	 * Shows this modal dialog and returns the buttons pressed.
	 */
	public int open() {

		// shell
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		if (titleText != null) {
			shell.setText(titleText);
		}

		// toolkit
		toolkit = new FormToolkit(shell.getDisplay());

		// layout
		GridLayout layout = new GridLayout();
		// The layout object is installed before its margins are zeroed; this works because pack()
		// reads the fields later, at layout time.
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

		// pack & open
		shell.pack();
		shell.open();

		// create event loop
		Display display = getParent().getDisplay();
		// Own event loop: open() returns only once the shell is disposed, which happens only
		// through the OK or Cancel listeners.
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
		label = toolkit.createLabel(parent, labelText);
		GridData labelGridData = new GridData();
		labelGridData.horizontalAlignment = SWT.FILL;
		labelGridData.horizontalSpan = 2;
		label.setLayoutData(labelGridData);

		// name text
		nameText = toolkit.createText(parent, categoryName);
		GridData categoryNameTextGridData = new GridData();
		categoryNameTextGridData.horizontalAlignment = SWT.FILL;
		categoryNameTextGridData.horizontalSpan = 2;
		categoryNameTextGridData.widthHint = 300;
		nameText.setLayoutData(categoryNameTextGridData);
		nameText.setData("FormWidgetFactory.drawBorder", "textBorder");
		// Typing stops at 50 characters, matching the max-chars hint shown in the default label.
		nameText.setTextLimit(50);

		// button ok
		buttonOK = toolkit.createButton(parent,
				Messages.dialogs_buttons_ok, SWT.PUSH);
		GridData buttonOKGridData = new GridData();
		buttonOKGridData.widthHint = 80;
		buttonOKGridData.horizontalAlignment = SWT.RIGHT;
		buttonOKGridData.grabExcessHorizontalSpace = true;
		buttonOK.setLayoutData(buttonOKGridData);
		// OK starts disabled and is enabled only by the Modify listener after dataValid() passes,
		// so an untouched empty field can never be confirmed.
		buttonOK.setEnabled(false);
		// Enter activates OK; while OK is disabled, Enter does nothing.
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
					// dataValid() leaves the label alone on success, so the previous error text is
					// replaced here.
					label.setText(labelText);
					buttonOK.setEnabled(true);
				} else {
					buttonOK.setEnabled(false);
				}
			}
		});

		// button OK listener
		buttonOK.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The trimmed text is stored, the same form dataValid() checked against the
				// directory.
				categoryName = nameText.getText().trim();
				result = SWT.YES; // ok
				shell.dispose();
			}
		});

		// button Cancel listener
		buttonCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				result = SWT.NO; // cancel
				shell.dispose();
			}
		});

		// shell
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				// Escape is swallowed so the dialog can only close through its buttons, keeping
				// result set to YES or NO.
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
			// Characters rejected by Windows file names are refused because the name becomes a
			// directory under the category.
			label.setText(baseLabel + NLS.bind(Messages.NewNameDialog_invalidChars, "\\/:*?\"<>|") );
			return false;
		}
		
		// check name is valid - i.e. no file begins with a '.'
		if( name.startsWith(".") ) {
			// Leading-dot names would make hidden entries on Unix-like systems.
			label.setText(baseLabel + " (Invalid file name)"); //TODO translate
			return false;
		}
		
		// check that no other category exists with this name
		File newCategoty = new File(category.getDirectory(), name); 
		// Existence is checked on disk, not in the model, so any file or folder with this name in
		// the category directory blocks it.
		if(newCategoty.exists() ) {
			label.setText(baseLabel + Messages.NewNameDialog_alreadyExist);
			return false;
		}

		// if we got here, data is valid
		return true;
	}
	
}
