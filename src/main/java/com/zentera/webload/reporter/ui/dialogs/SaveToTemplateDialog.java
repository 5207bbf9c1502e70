/*
 * A modal SWT dialog that lets the user either save a template under a new name in a category
 * picked from a tree, or overwrite the existing template. open() builds the shell, calls
 * createContents and then attachListeners, and runs its own event loop until a button handler
 * disposes the shell. Edits to the name, tree selection changes and radio switches all call
 * validateData, which writes a message into infoLabel and decides whether OK is enabled. On OK in
 * save-as mode the trimmed name and selected category are copied into fields that callers read
 * after open returns.
 */
package com.zentera.webload.reporter.ui.dialogs;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.providers.templatesview.CategoryFilter;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewContentProvider;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewLabelProvider;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewSorter;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This dialog allows the user to specify a name for a new template. The name
 * is validated against existing templates and its validity is reported back
 * to the user.
 */
public class SaveToTemplateDialog extends Dialog {
	/**
	 * Created at the start of open and disposed once the event loop ends, so it is only usable
	 * while the dialog is showing.
	 */
	private FormToolkit toolkit;

	private Button saveAsButton;
	private Button overwriteButton;
	private TreeViewer treeViewer;
	private Text nameText;
	private Button buttonOK;
	private Button buttonCancel;
	private Button buttonHelp;
	private Label infoLabel;
	/**
	 * Set to SWT.OK or SWT.CANCEL by the button handlers; if the shell is closed through its
	 * window trim it stays 0.
	 */
	private int result;
	private Template template;
	/**
	 * Written only by the OK handler in save-as mode, so it remains null after OK in overwrite
	 * mode or after Cancel.
	 */
	private String newTemplate;
	/**
	 * Written only when OK is pressed in save-as mode and the tree selection is a
	 * TemplateCategory; otherwise it stays null.
	 */
	private TemplateCategory category;
	private Shell shell;
	

	/**
	 * Construts the dialog with a parent shell.
	 * @param parent the parent window
	 * @param template the template to save
	 */
	public SaveToTemplateDialog(Shell parent, Template template)
	{
		super(parent);
		// The template must be non-null, because createContents reads its name and parent while
		// building the widgets.
		this.template =  template;
	}
	
	/**
	 * Retrieves the suggested template name from the dialog. 
	 * @return the suggested template name
	 */
	public String getTemplateName() 
	{
		return newTemplate;
	}

	/**
	 * Retrieves the suggested category name from the dialog. 
	 * @return the category in which to store the template.
	 */
	public TemplateCategory getCategory() 
	{
		return category;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int open()
	{
		// APPLICATION_MODAL blocks input to the other application windows until this shell is
		// disposed.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);		
		shell.setLocation(300, 350);
		shell.setText( Messages.SaveToTemplateDialog_0);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.zentera.webload.Reporter.Creating_User_defined_Templates"); //$NON-NLS-1$
	    
		toolkit = new FormToolkit(shell.getDisplay());
		
		GridLayout layout = new GridLayout();
		shell. setLayout(layout);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		shell.setLayoutData(data);
		
		// createContents must run before attachListeners and validateData, since both use widgets
		// that exist only after it has run.
		createContents();
		attachListeners();
		
		// This sets the initial OK state from the prefilled name and the category that
		// createContents preselected.
		if(validateData())
			buttonOK.setEnabled(true);
		else
			buttonOK.setEnabled(false);
		
		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		// This nested loop blocks open until the OK or Cancel handler disposes the shell, so
		// result is final by the time it is returned.
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch()) 
				display.sleep();
		}
		toolkit.dispose();
		return result;
	}

	private void createContents()
	{

		Composite parent = toolkit.createComposite(shell);
		// Three columns: a full-width row takes horizontalSpan 3, while the radio button and the
		// name field share a row (1 + 2 columns).
		GridLayout layout = new GridLayout(3, false);
		parent.setLayout(layout);
		
		Label discreptionLabel = toolkit.createLabel(parent, Messages.SaveToTemplateDialog_4); 
		GridData labelGridData = new GridData();
		labelGridData.horizontalAlignment = GridData.FILL;
		labelGridData.horizontalSpan = 3;
		labelGridData.verticalIndent = 5;
		discreptionLabel.setLayoutData(labelGridData);
		
		infoLabel = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		infoLabel.setLayoutData(labelGridData);
		infoLabel.setForeground(infoLabel.getDisplay().getSystemColor(SWT.COLOR_RED));

		Label separator = toolkit.createLabel(parent, "", SWT.SEPARATOR| SWT.HORIZONTAL); //$NON-NLS-1$
		GridData separatorGridData = new GridData();
		separatorGridData.horizontalAlignment = GridData.FILL;
		separatorGridData.horizontalSpan = 3;
		separator.setLayoutData(separatorGridData);
		
		saveAsButton = toolkit.createButton(parent, 
				Messages.SaveToTemplateDialog_3, 
				SWT.RADIO); 
		
		// The "mode" string is read back with Integer.parseInt by the radio listener in
		// attachListeners, where 0 means save-as and 1 means overwrite.
		saveAsButton.setData("mode", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		
		GridData renameButtonGridData = new GridData();
		renameButtonGridData.widthHint = 80;
		saveAsButton.setLayoutData(renameButtonGridData);
		saveAsButton.setSelection(true);
		
		// The proposed name is the prefix message plus the template name, kept under the
		// 50-character text limit. For example, a 45-character name with a 10-character prefix
		// gives 55, so the bare name is used instead.
		String templateName = Messages.SaveToTemplateDialog_22 + template.getName();
		if(templateName.length()> 50)
			templateName = template.getName();
		nameText = toolkit.createText(parent, 
				templateName);
		nameText.setTextLimit(50); //- name can't be long
		GridData nameTextGridData = new GridData();
		nameTextGridData.horizontalSpan = 2;
		nameTextGridData.verticalIndent = 10;
		nameTextGridData.widthHint = 220;
		nameText.setLayoutData(nameTextGridData);
		nameText.setData("FormWidgetFactory.drawBorder", "textBorder"); //$NON-NLS-1$ //$NON-NLS-2$
		nameText.setTextLimit(50); //- name can't be long

		Group destinationGroup = new Group(parent, SWT.NONE);

		destinationGroup.setText(Messages.SaveToTemplateDialog_21);
		toolkit.adapt(destinationGroup, true, false);
		GridData destinationGridData = new GridData();
		destinationGridData.grabExcessHorizontalSpace = true;
		destinationGridData.horizontalAlignment = SWT.FILL;
		destinationGridData.horizontalSpan = 3;
		destinationGridData.verticalIndent = 10;
		destinationGroup.setLayoutData(destinationGridData);


		GridLayout desLayout = new GridLayout(1, true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0; 
		destinationGroup.setLayout(desLayout);

		
		treeViewer = new TreeViewer(destinationGroup, SWT.SINGLE);
		treeViewer.setContentProvider(new TemplatesViewContentProvider(false));
		treeViewer.setLabelProvider(new TemplatesViewLabelProvider());
		treeViewer.setSorter(new TemplatesViewSorter());
		// A null gallery is replaced by an empty one, so the tree always has an input and the
		// later item lookup sees no items.
		TemplateGallery gallery = ServiceLocator.getModelServiceProvider().getGallery();
		if(gallery == null)
			gallery = new TemplateGallery(null);

		treeViewer.setInput(gallery);
		treeViewer.addFilter(new CategoryFilter());

		// An expand level of -1 expands every level. This creates the nested TreeItems that
		// findItem walks; collapsed nodes would have no child items to search.
		treeViewer.expandToLevel(-1);
		GridData treeViewerData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeViewerData.widthHint = 200;
		treeViewerData.heightHint = 200;
		treeViewer.getTree().setLayoutData(treeViewerData);
//Overwrite
//----------		
		overwriteButton = toolkit.createButton(parent, Messages.SaveToTemplateDialog_2 + template.getName(), SWT.RADIO); 
		// Mode "1" marks this radio button as the overwrite option for the shared mode listener.
		overwriteButton.setData("mode", "1"); //$NON-NLS-1$ //$NON-NLS-2$

		GridData overwriteButtonGridData = new GridData();
		overwriteButtonGridData.horizontalAlignment = GridData.FILL;
		overwriteButtonGridData.horizontalSpan = 3;
		overwriteButtonGridData.verticalIndent = 10;
		overwriteButtonGridData.widthHint = 80;
		overwriteButton.setLayoutData(overwriteButtonGridData);

		// Move the Treeviewer to the category node that contains the current Template
		TreeItem parentItem = treeViewer.getTree().getItemCount() > 0 ? treeViewer.getTree().getItem(0) : null;
		if(parentItem!= null){
			// The cast requires the template's parent to be a TemplateCategory; any other parent
			// type throws ClassCastException here.
			TreeItem item = findItem((TemplateCategory)template.getParent(),parentItem);
			if(item == null)
				overwriteButton.setEnabled(false);
			else
				treeViewer.getTree().select(item);
		}
		else
			overwriteButton.setEnabled(false);
//----------------------------------------------------------------		

		Label buttonSeparator = toolkit.createLabel(parent, "", SWT.SEPARATOR|SWT.HORIZONTAL); //$NON-NLS-1$
		GridData buttonSeparatorGridData = new GridData();
		buttonSeparatorGridData.horizontalAlignment = GridData.FILL;
		buttonSeparatorGridData.horizontalSpan = 3;
		buttonSeparatorGridData.verticalIndent = 5;
		buttonSeparator.setLayoutData(buttonSeparatorGridData);

		buttonHelp = toolkit.createButton(parent, null, SWT.PUSH);
		GridData buttonhelpGridData = new GridData();
		buttonHelp.setLayoutData(buttonhelpGridData);
		buttonHelp.setImage(JFaceResources.getImage("dialog_help_image")); //$NON-NLS-1$
		buttonHelp.setToolTipText("Help"); //$NON-NLS-1$
		
		buttonOK = toolkit.createButton(parent, Messages.dialogs_buttons_ok, SWT.PUSH); 
		GridData buttonOKGridData = new GridData();
		buttonOKGridData.widthHint = 80;
		buttonOKGridData.horizontalAlignment = SWT.END;
		buttonOKGridData.grabExcessHorizontalSpace = true;
		buttonOK.setLayoutData(buttonOKGridData);
		// With OK as the default button, pressing Enter triggers it, but only while validation has
		// left it enabled.
		parent.getShell().setDefaultButton(buttonOK );
 
		buttonCancel = toolkit.createButton(parent, Messages.dialogs_buttons_cancel, SWT.PUSH); 
		GridData buttonCancelGridData = new GridData();
		buttonCancelGridData.widthHint = 80;
		buttonCancel.setLayoutData(buttonCancelGridData);
		toolkit.paintBordersFor(parent);
	}

	
	/**
	 * Travelse down the tree to find the requested item
	 */
	private TreeItem findItem(TemplateCategory category, TreeItem item) {
		// Matching uses reference identity, not equals, against each item's data. Items are
		// visited depth-first, parent before children, and the first match wins; null means
		// nothing under this item matched.
		if (category == item.getData())
				return item;
		
		TreeItem[] items = item.getItems();
		for (int i = 0; i < items.length; i++) {
			TreeItem treeItem = items[i];
				TreeItem found = findItem(category, treeItem);
				if (found != null)
					return found;
		}
		return null;
	}

	private void attachListeners() {
		//-- help button handler
		buttonHelp.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// show help
				PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.zentera.webload.Reporter.Creating_User_defined_Templates"); //$NON-NLS-1$
			}
		});
		
		//-- OK button handler
		buttonOK.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// In overwrite mode the name and category fields are left untouched, so a caller
				// can tell the two modes apart by the null name after SWT.OK.
				if(saveAsButton.getSelection()){

					IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
					Object selected = selection.getFirstElement();
					// A selection that is not a category leaves category null even though result
					// becomes SWT.OK.
					if(selected instanceof TemplateCategory){
						category =  (TemplateCategory) selected; 
					}
					newTemplate = nameText.getText().trim();
				}
				
				result = SWT.OK;
				shell.dispose();
			}
		});

		//-- cancel button handler
		buttonCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				result = SWT.CANCEL;
				shell.dispose();
			}
		});

		//- listener for the radio buttons
		Listener modeListener = new Listener(){
			public void handleEvent(Event e) {
				// SWT sends Selection to the radio button being deselected as well as to the one
				// being selected, so each branch also checks getSelection and only the newly
				// chosen mode acts.
				int mode = Integer.parseInt((String)e.widget.getData("mode")); //$NON-NLS-1$
				//Rename
				if(mode == 0 && saveAsButton.getSelection()){
					nameText.setEnabled(true);
					treeViewer.getTree().setEnabled(true);
					if(validateData())
						buttonOK.setEnabled(true);
					else
						buttonOK.setEnabled(false);
				}
					
				//Overwrite
				else if(mode == 1 && overwriteButton.getSelection()){
					// Overwrite needs no new name, so OK is enabled without validation and any
					// earlier error message is cleared.
					nameText.setEnabled(false);
					treeViewer.getTree().setEnabled(true);
					buttonOK.setEnabled(true);
					infoLabel.setText(""); //$NON-NLS-1$
				}
			}
		};
		
		//-- add this listener to both radio buttons: save as and overwrite
		saveAsButton.addListener(SWT.Selection, modeListener);
		overwriteButton.addListener(SWT.Selection, modeListener);
		ModifyListener saveASListener = new ModifyListener(){
			// This revalidates on every keystroke. Because nameText is disabled in overwrite mode,
			// it only fires from user edits in save-as mode.
			public void modifyText(ModifyEvent e) {
				if(validateData())
					buttonOK.setEnabled(true);
				else
					buttonOK.setEnabled(false);
			}
		};
		nameText.addModifyListener(saveASListener);

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if(event.getSelection() instanceof IStructuredSelection){

					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					Object elem = selection.getFirstElement();
					// Only category nodes trigger revalidation; selecting any other kind of
					// element leaves the OK state unchanged.
					if (elem instanceof TemplateCategory) {
						if(validateData())
							buttonOK.setEnabled(true);
						else
							buttonOK.setEnabled(false);
					}
				}
			}
		});
		//Allow DownArrow to get from name to the treeViewer
		//----------------------------------------------------------------------------------
		nameText.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e) {
				// A down or right arrow in the name field moves focus into the tree. Setting doit
				// to false cancels SWT's default handling of that traversal.
				if(e.detail == SWT.TRAVERSE_ARROW_NEXT){
					treeViewer.getTree().setFocus();
					e.doit = false;
				}
			}
		});//-- addTraverseListener
		//----------------------------------------------------------------------------------
	}

	/**
	 * This method validates the name in the name field: it must not be blank,
	 * contain invalid file name characters or start with a dot, a category
	 * must be selected and no template with that name may exist in it.
	 * 
	 * @return true if the name is valid, false otherwise.
	 */
	protected boolean validateData() {
		// The checks run in order and stop at the first failure, each writing its own message. For
		// example, "  .cfg " trims to ".cfg", passes the blank and character checks, and is
		// rejected by the leading-dot check; "a/b" is rejected by the character check.
		String newName = nameText.getText().trim();
		if (StringUtils.isBlank(newName)) {
			infoLabel.setText( Messages.SaveToTemplateDialog_23);
			return false;
		} else if (!StringUtils.containsNone(newName, "\\/:*?\"<>|")) { //$NON-NLS-1$
			infoLabel.setText( Messages.SaveToTemplateDialog_23 +
					NLS.bind(Messages.NewNameDialog_invalidChars, "\\/:*?\"<>|")); //$NON-NLS-1$
			return false;
		} else if (newName.startsWith(".")) { //$NON-NLS-1$
			infoLabel.setText(Messages.SaveToTemplateDialog_23 + " (Invalid file name)"); //$NON-NLS-1$
			return false;
		}
		
		TemplateCategory localcategory = null;
		IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
		Object selected = selection.getFirstElement();
		// With nothing selected in the tree, the name cannot be checked for duplicates, so the
		// result is invalid.
		if(selected==null){
			infoLabel.setText("Please select a category."); //$NON-NLS-1$
			return false;
		}
		
		// If the selection is not a category, localcategory stays null, the duplicate lookup is
		// skipped, and the name is accepted.
		if(selected instanceof TemplateCategory){
			localcategory =  (TemplateCategory) selected; 
		}
		Template templateExists = null;
		if(localcategory != null)
			templateExists = (Template)localcategory.findGalleryElementByName(newName, Template.class, false);
		
		// A template with the same name already exists in the chosen category, so saving under
		// that name is refused.
		if(templateExists != null){
			infoLabel.setText( Messages.SaveToTemplateDialog_24);
			return false;
		}
		
		// On success the label is cleared so that no message from an earlier failure remains
		// visible.
		infoLabel.setText("");	 //$NON-NLS-1$
		return true;
	}
}
