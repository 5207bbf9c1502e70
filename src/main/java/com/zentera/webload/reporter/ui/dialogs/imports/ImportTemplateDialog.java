/*
 * Modal SWT dialog for importing a template: the user picks a template resources directory, gives
 * the template a name and chooses a destination category in the template gallery tree. open()
 * builds the widgets through createContents, wires them in attachListeners, then runs its own
 * event loop until the shell is disposed. Edits to the name and category changes go through
 * validateData, while path edits and Browse go through validateResourcesDir. Both write a message
 * to infoLabel and switch the OK button, and both use validateTemplateName for uniqueness within
 * the selected category. The getters hand back the chosen name, directory and category after
 * open() returns.
 */
package com.zentera.webload.reporter.ui.dialogs.imports;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.providers.templatesview.CategoryFilter;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewContentProvider;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewLabelProvider;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewSorter;
import com.zentera.webload.reporter.utils.Utils;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the plain SWT Dialog, so the class builds and disposes its own shell instead of using a
 * JFace dialog lifecycle.
 */
public class ImportTemplateDialog extends Dialog{
	
	private FormToolkit toolkit;
	private Text templateFilenameText;
	private Text templateNameText;
	private Label infoLabel;
	private Button buttonBrowseForTemplate;
	private Shell shell;
	private Button buttonOK;
	private Button buttonCancel;
	private Button buttonHelp;
	private TreeViewer treeViewer;
	/**
	 * Reassigned at the start of every validateResourcesDir call, before any check runs, so it
	 * holds the last path tried.
	 */
	private File sourceTemplateFile;
	/**
	 * Set only by the OK handler, and only when a TemplateCategory is selected at that moment;
	 * otherwise it stays null.
	 */
	private TemplateCategory templateCategory;
	private Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * Stays 0 unless OK or Cancel sets it, so closing the shell through its trim returns 0 from
	 * open().
	 */
	private int result;
	/**
	 * Initial selection passed in by the caller and applied to the tree in createContents.
	 */
	private IStructuredSelection category;
	private String mTemplateName;
	private String path;

	public ImportTemplateDialog(Shell parent, IStructuredSelection structuredSelection, String currentPath) {
		super(parent);
		category = structuredSelection;
		path = currentPath;
	}

	/**
	 * Blocks the caller until the shell is disposed, then returns result.
	 */
	public int open() {
		shell = new Shell(this.getParent(), SWT.BORDER | SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(Messages.ImportTemplateDialog_2);
		// Uses the same help context id as the help button handler.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.zentera.webload.Reporter.Importing_New_Templates"); //$NON-NLS-1$

		toolkit = new FormToolkit(shell.getDisplay());

		GridLayout layout = new GridLayout();
		shell.setLayout(layout);
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		Composite composite = toolkit.createComposite(shell);
		GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(compositeGridData);
		createContents(composite);
		toolkit.paintBordersFor(composite);

		this.attachListeners();

		shell.pack();
		shell.open();

		Display display = this.getParent().getDisplay();
		// The loop ends when OK or Cancel dispose the shell, or when the user closes it from the
		// title bar.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}

		// The toolkit is disposed only after the loop, because every widget it created lives until
		// the shell is gone.
		toolkit.dispose();

		return this.result;
	}

	private void createContents(Composite parent) {
		// Three columns: each row is label, field, button, and the wider widgets below span 2 or 3
		// cells to fill a row.
		GridLayout layout = new GridLayout(3,false);
		parent.setLayout(layout);

		// Path

		Label label = toolkit.createLabel(parent, Messages.ImportTemplateDialog_3);
		GridData labelGridData = new GridData();
		labelGridData.horizontalAlignment = SWT.FILL;
		label.setLayoutData(labelGridData);

		// Prefilled with the caller's path. Listeners are attached only later, so this initial
		// text is not validated until the user edits it or browses.
		templateFilenameText = toolkit.createText(parent, this.path);
		GridData categoryNameTextGridData = new GridData();
		categoryNameTextGridData.horizontalAlignment = SWT.FILL;
		categoryNameTextGridData.widthHint = 300;
		templateFilenameText.setLayoutData(categoryNameTextGridData);
		templateFilenameText.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$

		buttonBrowseForTemplate = toolkit.createButton(parent, Messages.Browse_Button, SWT.PUSH);
		GridData buttonBrowseForTemplateGridData = new GridData();
		buttonBrowseForTemplateGridData.widthHint = 80;
		buttonBrowseForTemplateGridData.heightHint = 18;
		buttonBrowseForTemplateGridData.horizontalAlignment = SWT.LEFT;
		buttonBrowseForTemplateGridData.grabExcessHorizontalSpace = true;
		buttonBrowseForTemplate.setLayoutData(buttonBrowseForTemplateGridData);

		// Template Name

		final Label templateNameLabel = toolkit.createLabel(parent, Messages.ImportTemplateDialog_1);
		GridData templateNameLabelGridData = new GridData();
		templateNameLabelGridData.horizontalAlignment = SWT.FILL;
		templateNameLabel.setLayoutData(templateNameLabelGridData);

		templateNameText = toolkit.createText(parent, ""); //$NON-NLS-1$
		// Caps the name at 50 characters as the user types.
		templateNameText.setTextLimit(50);
		GridData templateNameTextGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		templateNameTextGridData.horizontalSpan = 2;
		templateNameTextGridData.verticalIndent = 10;
		templateNameText.setLayoutData(templateNameTextGridData);
		templateNameText.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$

		Group destinationGroup = new Group(parent, SWT.NONE);
		destinationGroup.setText(Messages.ImportTemplateDialog_9);
		toolkit.adapt(destinationGroup,true,false);
		GridData destinationGridData = new GridData();
		destinationGridData.grabExcessHorizontalSpace = true;
		destinationGridData.horizontalAlignment = SWT.FILL;
		destinationGridData.horizontalSpan = 3;
		destinationGridData.verticalIndent = 10;
		destinationGroup.setLayoutData(destinationGridData);
		GridLayout desLayout = new GridLayout(1, true);
		// These spacing values are set on the outer three-column layout, not on desLayout.
		layout.horizontalSpacing=0;
		layout.verticalSpacing =0;
		destinationGroup.setLayout(desLayout);
		treeViewer = new TreeViewer(destinationGroup, SWT.SINGLE);
		treeViewer.setContentProvider(new TemplatesViewContentProvider(false));
		treeViewer.setLabelProvider(new TemplatesViewLabelProvider());
		treeViewer.setSorter(new TemplatesViewSorter());

		TemplateGallery gallery = ServiceLocator.getModelServiceProvider().getGallery();
		if (gallery == null)
		{
			gallery = new TemplateGallery(null);
		}
		treeViewer.setInput(ServiceLocator.getModelServiceProvider().getGallery());
		treeViewer.addFilter(new CategoryFilter());

		// -1 is the JFace value for expanding all levels, so every category is visible.
		treeViewer.expandToLevel(-1);
		// The selection listener is not attached yet, so this preselection runs no validation.
		treeViewer.setSelection(this.category);


		GridData treeViewerData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeViewerData.widthHint = 200;
		treeViewerData.heightHint=200;
		treeViewer.getTree().setLayoutData(treeViewerData);

		infoLabel = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		GridData infoLabelGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		infoLabelGridData.horizontalSpan = 3;
		infoLabel.setLayoutData(infoLabelGridData);
		// Red foreground because infoLabel only ever shows validation errors or is emptied.
		infoLabel.setForeground(infoLabel.getDisplay().getSystemColor(SWT.COLOR_RED));

		Label separator = toolkit.createLabel(parent, "", SWT.SEPARATOR | SWT.HORIZONTAL); //$NON-NLS-1$
		GridData separatorGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		separatorGridData.horizontalSpan = 3;
		separator.setLayoutData(separatorGridData);

		buttonHelp=toolkit.createButton(parent,null, SWT.PUSH);
		GridData buttonhelpGridData = new GridData();
		buttonHelp.setLayoutData(buttonhelpGridData);
		buttonHelp.setImage(JFaceResources.getImage("dialog_help_image")); //$NON-NLS-1$
		buttonHelp.setToolTipText("Help");
		buttonOK = toolkit.createButton(parent, Messages.dialogs_buttons_ok, SWT.PUSH);
		GridData buttonOKGridData = new GridData();
		buttonOKGridData.widthHint = 80;
		buttonOKGridData.horizontalAlignment = SWT.RIGHT;
		buttonOKGridData.grabExcessHorizontalSpace = true;
		buttonOK.setLayoutData(buttonOKGridData);
		// OK starts disabled. Only the success paths at the end of validateResourcesDir enable it.
		buttonOK.setEnabled(false);
		// Pressing Enter activates OK, but only while it is enabled.
		parent.getShell().setDefaultButton(buttonOK);

		buttonCancel = toolkit.createButton(parent, Messages.dialogs_buttons_cancel, SWT.PUSH);
		GridData buttonCancelGridData = new GridData();
		buttonCancelGridData.widthHint = 80;
		buttonCancel.setLayoutData(buttonCancelGridData);

	}

	private void attachListeners() {

		buttonHelp.addListener (SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.zentera.webload.Reporter.Importing_New_Templates"); //$NON-NLS-1$
			}
		});

		this.templateNameText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				if (templateNameText.getText().equals(mTemplateName)) return;

				validateData();

			}
		});

		this.treeViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection)
				{
					IStructuredSelection selection = (IStructuredSelection)event.getSelection();

					Object element = selection.getFirstElement();

					// Selecting anything that is not a TemplateCategory does nothing here, so the
					// last message and OK state remain.
					if (element instanceof TemplateCategory)
					{

						validateData();
					}
				}

			}

		});

		this.templateFilenameText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				// A blank path disables OK at once, without touching sourceTemplateFile.
				if (StringUtils.isBlank(templateFilenameText.getText())) {
					infoLabel.setText(Messages.ImportTemplateDialog_10);
					buttonOK.setEnabled(false);
					return;
				}

				if ((sourceTemplateFile != null) && (templateFilenameText.getText().equals(sourceTemplateFile.getAbsolutePath()))) return;

				validateResourcesDir(templateFilenameText.getText());
			}
		});

		this.buttonBrowseForTemplate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog opens at the current field text. open() returns null on cancel, which
				// isNotBlank rejects.
				DirectoryDialog dialog = new DirectoryDialog (shell);
				dialog.setFilterPath(templateFilenameText.getText());
				String templateResourcesDirPath = dialog.open();
				if (StringUtils.isNotBlank(templateResourcesDirPath)) {
					validateResourcesDir(templateResourcesDirPath);
				}
			}
		});

		this.buttonOK.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {

				IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();

				Object element = selection.getFirstElement();

				if (element instanceof TemplateCategory)
				{
					// The category is read from the tree at click time, not from any earlier
					// validation.
					templateCategory = (TemplateCategory)element;
				}

				// The name is stored trimmed, as uniqueness was checked on the trimmed text.
				mTemplateName = templateNameText.getText().trim();
				// result is set before dispose so the event loop in open() ends and returns it.
				result = SWT.OK;
				shell.dispose();
			}
		});

		this.buttonCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				result = SWT.CANCEL;
				shell.dispose();
			}
		});

		shell.addListener(SWT.Traverse,  new Listener() {
			public void handleEvent(Event event) {
				// Vetoing the Escape traversal stops Escape from closing the shell, so the dialog
				// can only end through OK, Cancel or the title bar.
				if (event.detail == SWT.TRAVERSE_ESCAPE) {
					event.doit = false;
				}
			}
		});

	}	

	/**
	 * Checks run in a fixed order: a selected category, a non-blank name, a name unused in that
	 * category, a non-blank path. Only when all pass does the directory check run, and that check
	 * alone decides whether OK is enabled.
	 */
	protected void validateData() {
		IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
		Object element = selection.getFirstElement();
		if (!(element instanceof TemplateCategory))
		{
			infoLabel.setText("Please select a destination directory.");
			buttonOK.setEnabled(false);
			return;
		}


		if (StringUtils.isBlank(templateNameText.getText())) {
			infoLabel.setText(Messages.SaveToTemplateDialog_23);
			buttonOK.setEnabled(false);
			return;
		}

		if (validateTemplateName(templateNameText.getText())) {
			if (StringUtils.isBlank(templateFilenameText.getText())) {
				infoLabel.setText(Messages.ImportTemplateDialog_11);
				buttonOK.setEnabled(false);
				return;
			}

			// Runs the full directory check again, reassigning sourceTemplateFile even when the
			// path is unchanged.
			validateResourcesDir(templateFilenameText.getText());
		}
		else {
			infoLabel.setText(Messages.SaveToTemplateDialog_24);
			buttonOK.setEnabled(false);
		}
	}

	/**
	 * Rejects the path if Utils.validateDirectory throws or Utils.isTemplateDirectory is false. It
	 * then writes the path back, and either derives a free name or checks the typed one.
	 */
	protected void validateResourcesDir(String templateResourcesDirPath) {
		sourceTemplateFile = new File(templateResourcesDirPath);

		try {
			// Any exception means the path is refused, and it is logged along with the message.
			Utils.validateDirectory(sourceTemplateFile);
		} catch (Exception e) {
			log.warn(Messages.ImportTemplateDialog_12,e);
			infoLabel.setText(Messages.ImportTemplateDialog_12);
			buttonOK.setEnabled(false);
			return;
		}

		if (!Utils.isTemplateDirectory(sourceTemplateFile)) {
			log.warn(Messages.ImportTemplateDialog_13);
			infoLabel.setText(Messages.ImportTemplateDialog_13);
			buttonOK.setEnabled(false);
			return;
		}

		// The path is written back only when it differs from the current text. Writing it fires the
		// filename Modify listener, which returns at once when the text equals the absolute path of
		// sourceTemplateFile.
		if (!templateResourcesDirPath.equals(templateFilenameText.getText())) {
			templateFilenameText.setText(templateResourcesDirPath);
		}

		// No name entered yet: derive a free one from the directory name
		if (StringUtils.isBlank(templateNameText.getText())) {
			// Needed before the loop below: validateTemplateName returns false whenever no
			// category is selected, so the loop would never find a name and never end.
			if (!(((IStructuredSelection)treeViewer.getSelection()).getFirstElement() instanceof TemplateCategory)) {
				infoLabel.setText("Please select a destination directory.");
				buttonOK.setEnabled(false);
				return;
			}
			// Example: directory "Sales" and a category already holding "Sales" and "Sales 2". The
			// loop tries "Sales", then "Sales 2", then "Sales 3", and keeps "Sales 3".
			String newTemplateName = sourceTemplateFile.getName();
			int bakNumber = 2;
			while(!validateTemplateName(newTemplateName)) {
				newTemplateName = sourceTemplateFile.getName()+(" ")+bakNumber; //$NON-NLS-1$
				bakNumber++;
			}
			
			// Assigned before setText so the name Modify listener sees equal text and returns
			// without validating.
			mTemplateName = newTemplateName;

			templateNameText.setText(newTemplateName);
			infoLabel.setText(""); //$NON-NLS-1$
			buttonOK.setEnabled(true);
			return;
		}

		// A typed name that is already used in the selected category keeps OK disabled even though
		// the directory passed.
		if (!validateTemplateName(templateNameText.getText())) {
			infoLabel.setText(Messages.SaveToTemplateDialog_24);
			buttonOK.setEnabled(false);
			return;
		}

		infoLabel.setText(""); //$NON-NLS-1$
		buttonOK.setEnabled(true);
	}

	/**
	 * Returns true only when a TemplateCategory is selected and it holds no Template whose name
	 * matches the trimmed text. This means names differing only in surrounding spaces count as the
	 * same.
	 */
	private boolean validateTemplateName(String templateName) {
		Template validateTemplate = null;
		TemplateCategory validateCategory = null;

		IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
		Object element = selection.getFirstElement();
		if (!(element instanceof TemplateCategory))
		{
			return false;
		}
		validateCategory = (TemplateCategory)element;
		
		if (validateCategory != null) 
		{
			validateTemplate = (Template) validateCategory.findGalleryElementByName(templateName.trim(), Template.class, false);
			if (validateTemplate == null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	// This method can be called only if open() method returned with SWT.OK
	public String getTemplateName() {
		return this.mTemplateName;
	}

	/**
	 * Returns the last path passed to validateResourcesDir, which may have failed validation
	 * unless open() returned SWT.OK.
	 */
	public File getTemplateFile() {
		return sourceTemplateFile;
	}

	// This method can be called only if open() method returned with SWT.OK
	public TemplateCategory getTemplateCategory() {
		return templateCategory;
	}

}
