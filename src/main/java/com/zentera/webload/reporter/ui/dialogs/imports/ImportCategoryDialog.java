package com.zentera.webload.reporter.ui.dialogs.imports;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.Utils;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import Dialog for new imported template categories
 */
public class ImportCategoryDialog extends Dialog {

	private FormToolkit toolkit;
	private Text categoryFilenameText;
	private Text categoryNameText;
	private Label infoLabel;
	private Button buttonBrowseForCategory;
	private Shell shell;
	private Button buttonOK;
	private Button buttonCancel;
	private Button buttonHelp;
	private File sourceCategoryFile;
	private TemplateGallery gallery;

	private Logger log = org.slf4j.LoggerFactory.getLogger(getClass());

	private int result;
	private String mCategoryName;
	private String path;

	/**
	 * Creates a new <code>ImportCategoryDialog</code>
	 * 
	 * @param parent
	 *            -
	 *            the parent <code>Shell</code>
	 * @param path
	 *            -
	 *            the dialog initial path
	 */
	public ImportCategoryDialog(Shell parent, String path) {
		super(parent);
		gallery = ServiceLocator.getModelServiceProvider().getGallery();
		this.path = path;
	}

	/**
	 * Opens a import dialog for gallery import.
	 * 
	 * @return - <code>SWT.OK</code> if the user confirmed, <code>SWT.CANCEL</code> if cancelled.
	 */
	public int open() {
		// The modal shell blocks input to the parent until it is disposed. The OK and Cancel
		// handlers are what dispose it and set the result.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(Messages.ImportCategoryDialog_0);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell,
				"com.zentera.webload.Reporter.Importing_New_Templates");
		// Create a toolkit
		toolkit = new FormToolkit(shell.getDisplay());
		GridLayout layout = new GridLayout();
		shell.setLayout(layout);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// Set up the composite that goes on top of the form
		Composite composite = toolkit.createComposite(shell);
		GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(compositeGridData);
		createContents(composite);
		toolkit.paintBordersFor(composite);
		attachListeners();
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		// This loop keeps open() from returning until the shell is disposed, so result and the
		// getters are read only after the user has finished. If the shell is closed from the title
		// bar, result keeps its default of 0, which is neither SWT.OK nor SWT.CANCEL.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The toolkit is disposed only after the loop ends, because the widgets it created stay in
		// use until the shell is gone.
		toolkit.dispose();
		return result;
	}

	/**
	 * Creates the content for the dialog.
	 * 
	 * @param parent -
	 *            the <code>Composite</code> in which the contents are created
	 */
	private void createContents(Composite parent) {

		// create main composite The main composite has three comumns
		GridLayout layout = new GridLayout(3, false);
		parent.setLayout(layout);

		// Create label for the file name
		Label label = toolkit.createLabel(parent, Messages.ImportCategoryDialog_1);
		GridData labelGridData = new GridData();
		labelGridData.horizontalAlignment = GridData.FILL;
		label.setLayoutData(labelGridData);

		// Create dialog data attached on the right side to label
		categoryFilenameText = toolkit.createText(parent, path);
		GridData categoryNameTextGridData = new GridData();
		categoryNameTextGridData.horizontalAlignment = GridData.FILL;
		categoryNameTextGridData.widthHint = 300;
		categoryFilenameText.setLayoutData(categoryNameTextGridData);
		categoryFilenameText.setData("FormWidgetFactory.drawBorder", //$NON-NLS-1$
				"textBorder"); //$NON-NLS-1$

		// Create browse button
		buttonBrowseForCategory = toolkit.createButton(parent, Messages.Browse_Button, SWT.PUSH);
		GridData buttonBrowseForTemplateGridData = new GridData();
		buttonBrowseForTemplateGridData.widthHint = 80;
		buttonBrowseForTemplateGridData.heightHint = 18;
		buttonBrowseForTemplateGridData.horizontalAlignment = SWT.LEFT;
		buttonBrowseForTemplateGridData.grabExcessHorizontalSpace = true;
		buttonBrowseForCategory.setLayoutData(buttonBrowseForTemplateGridData);

		// Create label for the name
		Label templateNameLabel = toolkit.createLabel(parent, Messages.ImportCategoryDialog_2);
		GridData templateNameLabelGridData = new GridData();
		templateNameLabelGridData.horizontalAlignment = GridData.FILL;
		templateNameLabelGridData.horizontalSpan = 1;
		templateNameLabel.setLayoutData(templateNameLabelGridData);

		// Create dialog data attached on the right side to label
		categoryNameText = toolkit.createText(parent, ""); //$NON-NLS-1$
		// The name is capped at 50 characters. Auto-filled names from validateResourcesDir are set
		// programmatically, and the cap does not stop them from being longer.
		categoryNameText.setTextLimit(50);
		GridData templateNameTextGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		templateNameTextGridData.horizontalSpan = 2;
		categoryNameText.setLayoutData(templateNameTextGridData);
		categoryNameText.setData("FormWidgetFactory.drawBorder", //$NON-NLS-1$
				"textBorder"); //$NON-NLS-1$

		// Create the information text
		infoLabel = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		GridData infoLabelGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		infoLabelGridData.horizontalSpan = 3;
		infoLabel.setLayoutData(infoLabelGridData);
		infoLabel.setForeground(infoLabel.getDisplay().getSystemColor(SWT.COLOR_RED));

		// create the border
		Label separator = toolkit.createLabel(parent, "", SWT.SEPARATOR | SWT.HORIZONTAL); //$NON-NLS-1$
		GridData separatorGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		separatorGridData.horizontalSpan = 3;
		separator.setLayoutData(separatorGridData);

		// Create the help button
		buttonHelp = toolkit.createButton(parent, null, SWT.PUSH);
		GridData buttonhelpGridData = new GridData();
		buttonHelp.setLayoutData(buttonhelpGridData);
		buttonHelp.setImage(JFaceResources.getImage("dialog_help_image")); //$NON-NLS-1$
		buttonHelp.setToolTipText("Help"); //$NON-NLS-1$

		// Create the OK button
		buttonOK = toolkit.createButton(parent, Messages.dialogs_buttons_ok, SWT.PUSH);
		GridData buttonOKGridData = new GridData();
		buttonOKGridData.widthHint = 80;
		buttonOKGridData.horizontalAlignment = SWT.RIGHT;
		buttonOKGridData.grabExcessHorizontalSpace = true;
		buttonOK.setLayoutData(buttonOKGridData);
		// OK starts disabled. Only validateResourcesDir enables it, and only once both the
		// directory and the name pass their checks.
		buttonOK.setEnabled(false);
		parent.getShell().setDefaultButton(buttonOK);

		// Create the Cancel button
		buttonCancel = toolkit.createButton(parent, Messages.dialogs_buttons_cancel, SWT.PUSH);
		GridData buttonCancelGridData = new GridData();
		buttonCancelGridData.widthHint = 80;
		buttonCancel.setLayoutData(buttonCancelGridData);

	}

	/**
	 * Creates the listeners
	 */
	private void attachListeners() {

		buttonHelp.addListener(SWT.Selection, new Listener() {
			/**
			 * {@inheritDoc}
			 */
			public void handleEvent(Event event) {
				PlatformUI.getWorkbench().getHelpSystem()
						.displayHelp("com.zentera.webload.Reporter.Importing_New_Templates");
			}
		});

		categoryNameText.addListener(SWT.Modify, new Listener() {
			/**
			 * {@inheritDoc}
			 */
			public void handleEvent(Event event) {
				if (categoryNameText.getText().equals(mCategoryName))
					return;
				validateData();
			}
		});

		categoryFilenameText.addListener(SWT.Modify, new Listener() {
			/**
			 * {@inheritDoc}
			 */
			public void handleEvent(Event event) {
				// A blank path is rejected here, before any File is built from it.
				if (StringUtils.isBlank(categoryFilenameText.getText())) {
					infoLabel.setText(Messages.ImportCategoryDialog_3);
					buttonOK.setEnabled(false);
					return;
				} else if (sourceCategoryFile != null && categoryFilenameText.getText().equals(
						sourceCategoryFile.getAbsolutePath()))
					return;
				validateResourcesDir(categoryFilenameText.getText());
			}
		});

		buttonBrowseForCategory.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The directory dialog starts at whatever path is currently typed. A blank or
				// cancelled choice leaves the current state unchanged.
				DirectoryDialog dialog = new DirectoryDialog(new Shell(shell.getDisplay(),
						SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL));
				dialog.setFilterPath(categoryFilenameText.getText());
				String templateResourcesDirPath = dialog.open();
				if (StringUtils.isNotBlank(templateResourcesDirPath)) {
					validateResourcesDir(templateResourcesDirPath);
				}
			}
		});

		buttonOK.addListener(SWT.Selection, new Listener() {
			/**
			 * {@inheritDoc}
			 */
			public void handleEvent(Event event) {
				// The name is stored trimmed, so getCategoryName returns it without surrounding
				// spaces, as uniqueness was checked on the trimmed text.
				mCategoryName = categoryNameText.getText().trim();
				result = SWT.OK;
				shell.dispose();
			}
		});

		buttonCancel.addListener(SWT.Selection, new Listener() {
			/**
			 * {@inheritDoc}
			 */
			public void handleEvent(Event event) {
				result = SWT.CANCEL;
				shell.dispose();
			}
		});

		// prevent the dialog from being closed with the escape key
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				// Escape is swallowed, so the dialog can only end through OK, Cancel or the
				// window's close control.
				if (event.detail == SWT.TRAVERSE_ESCAPE)
					event.doit = false;
			}
		});

	}

	/**
	 * This method validates the data entered in the dialogue, checks for validation errors and
	 * enables/disables the "Ok" button accordingly
	 */
	protected void validateData() {
		// If category name is not empty
		if (StringUtils.isBlank(categoryNameText.getText())) {
			infoLabel.setText(Messages.ImportCategoryDialog_4);
			buttonOK.setEnabled(false);
			return;
		}
		// Check if the name is unique
		if (validateCategoryName(categoryNameText.getText())) {
			// a category directory must be selected as well
			if (StringUtils.isBlank(categoryFilenameText.getText())) {
				infoLabel.setText(Messages.ImportCategoryDialog_5);
				buttonOK.setEnabled(false);
				return;
			}

			validateResourcesDir(categoryFilenameText.getText());
		} else {
			infoLabel.setText(Messages.ImportCategoryDialog_6);
			buttonOK.setEnabled(false);
		}
	}

	/**
	 * Validates that the given path of the package's resources directory is valid. if not shows the
	 * error to the infoLabel. if valid, and the template name is currently empty fills it with the
	 * directory name and enables the OK button.
	 * 
	 * @param templateResourcesDirPath
	 *            - the path of the package's resources directory.
	 */
	protected void validateResourcesDir(String templateResourcesDirPath) {
		// sourceCategoryFile is replaced before validation, so after a failed check
		// getCategoryFile returns the rejected path. OK is disabled in that case, however.
		sourceCategoryFile = new File(templateResourcesDirPath);

		try {
			// Any exception from validateDirectory is treated as an invalid directory. It is
			// logged and shown without a rethrow.
			Utils.validateDirectory(sourceCategoryFile);
		} catch (Exception e) {
			log.warn(Messages.ImportTemplateDialog_12, e);
			infoLabel.setText(Messages.ImportTemplateDialog_12);
			buttonOK.setEnabled(false);
			return;
		}

		// check if the selected directory is valid category
		if (!Utils.isCategoryDirectory(sourceCategoryFile)) {
			log.warn("Selected path is not a valid category");
			infoLabel.setText(Messages.ImportCategoryDialog_7);
			buttonOK.setEnabled(false);
			return;
		}

		// The path is written back only when it differs from the current text. Writing it fires the
		// filename Modify listener. That listener ignores it when the text equals the absolute path
		// of sourceCategoryFile.
		if (!templateResourcesDirPath.equals(categoryFilenameText.getText())) {
			categoryFilenameText.setText(templateResourcesDirPath);
		}
		if (StringUtils.isBlank(categoryNameText.getText())) {
			// the category name is blank, so we will enter the name of the folder
			String newCategoryName = sourceCategoryFile.getName();
			int n = 2;
			// The folder name gets a numeric suffix until no existing category has it. For
			// example, if "Reports" and "Reports 2" are taken, the result is "Reports 3". The loop
			// ends only when a free name is found.
			while (!validateCategoryName(newCategoryName)) {
				newCategoryName = sourceCategoryFile.getName() + " " + n; //$NON-NLS-1$
				n++;
			}
			// This must be set before the text is set, so that the name field's Modify listener
			// recognizes its own echo and returns early.
			mCategoryName = newCategoryName;
			categoryNameText.setText(newCategoryName);
			infoLabel.setText(""); //$NON-NLS-1$
			buttonOK.setEnabled(true);
		} else {
			if (!validateCategoryName(categoryNameText.getText())) {
				infoLabel.setText(Messages.ImportCategoryDialog_8);
				buttonOK.setEnabled(false);
			} else {
				infoLabel.setText(""); //$NON-NLS-1$
				buttonOK.setEnabled(true);
			}
		}
	}

	/**
	 * Validates if a category name is valid - not taken already .
	 * 
	 * @param categoryName -
	 *            the category name to be checked
	 * 
	 * @return boolean - true if the name is valid or false otherwise
	 */
	private boolean validateCategoryName(String categoryName) {
		// check if the new category name is unique
		TemplateCategory c = (TemplateCategory) gallery.findGalleryElementByName(categoryName.trim(),
				TemplateCategory.class, false);

		// if no category already exists with the same name, the category name is valid
		if (c == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets the name of the category we input in the dialog
	 * 
	 * @return name of the category
	 */
	public String getCategoryName() {
		return mCategoryName;
	}

	/**
	 * Gets the <code>File</code> of the category we are importing
	 * 
	 * @return source category file
	 */
	public File getCategoryFile() {
		return sourceCategoryFile;
	}
}
