/*
 * Lets the user choose and order the reports to generate for a project, name the output, set two
 * publish options, then save all of it to the project model. The list is shown as a checkbox table
 * whose input is a private copy of the given elements. The Up and Down buttons swap entries in
 * that copy, and refresh redraws the table in the new order. Every selection, check or name change
 * runs enableBottuns, which validates the name and enables the buttons. OK and Publish both call
 * saveData, which writes each row's check state, the row order and the option flags back to the
 * model; they differ only in the dialog's return code.
 */
package com.zentera.webload.reporter.ui.dialogs.selection;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.interfaces.IProjectReference;
import com.zentera.webload.reporter.model.report.ProjectReport;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.editors.ReportEditor;
import com.zentera.webload.reporter.ui.providers.ProjectViewLabelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * The Class ProjectSettingSelectionDialog.
 */
public class ProjectSettingSelectionDialog extends SelectionDialog {
	/**
	 * The Constant WIDGET_COLUMNS.
	 */
    protected static final int WIDGET_COLUMNS = 2;

	/**
	 * The Constant LIST_HEIGHT.
	 */
	private static final int LIST_HEIGHT = 500;

	/**
	 * The Constant LIST_WIDTH.
	 */
	private static final int LIST_WIDTH = 400;

	/**
	 * The input element.
	 */
	private List<IProjectReference> inputElement;

	/**
	 * Starts as a separate copy of the input, and initializeViewer removes the elements whose
	 * report is not marked for generation; what remains is checked when the dialog opens, while
	 * later check changes live only in the viewer.
	 */
	private List<IProjectReference> checkedElement;
	
	/**
	 * Its input is inputElement itself, so swapping entries in that list and refreshing reorders
	 * the rows.
	 */
	private CheckboxTableViewer listViewer;

	/**
	 * the report name
	 */
	private String reportName;
	
	/** The white color. */
    protected Color whiteColor;
    
    /** The name field. */
    protected Text nameField;

    private Button upButton;

	private Button downButton;

	private Button deselectButton;

	/** The info label. */
    private Label infoLabel;
    
    /** The decoration. */
    private ControlDecoration decoration;

    /**
     * Project-wide publish options: they start from the project model and saveData writes them
     * back.
     */
    private Button descriptionButton;

	private Button validationButton;

	/**
	 * Built in createButtonsForButtonBar, after the dialog area, so it is null until
	 * super.create() has finished.
	 */
	private Button publishButton;

	/**
	 * Instantiates a new project settings selection dialog.
	 * 
	 * @param shell
	 *            the parent shell
	 * @param elements
	 *            the list of project elements
	 * @param projectName
	 *            the project name
	 */
	public ProjectSettingSelectionDialog(Shell shell, List<IProjectReference> elements, String projectName) {

		super(shell);
		this.reportName = projectName;
		setTitle(Messages.ProjectSettingSelectionDialog_1);
		// Two independent copies, so reordering one and pruning the other touches neither the
		// caller's list nor each other.
		this.inputElement = new ArrayList<IProjectReference>(elements);
		this.checkedElement = new ArrayList<IProjectReference>(elements);
        // System colors belong to the display and must not be disposed by the dialog.
        this.whiteColor = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.zentera.webload.Reporter.Creating_New_Reports");
		setHelpAvailable(true);
		shell.setBackground(whiteColor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setBackground(whiteColor);
		initializeDialogUnits(composite);

		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = LIST_WIDTH;
		data.heightHint = LIST_HEIGHT;
		composite.setLayoutData(data);
		// The inherited dialog composite uses a one-column grid, so the info label, name group,
		// table, button row and checkbox row stack in this call order.
		createNameArea(composite);
		createListArea(composite);
		addSelectionButtons(composite);
		attachListeners();
		initializeViewer();
		Dialog.applyDialogFont(composite);
		return composite;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#create()
	 */
	@Override
	public void create() {
		super.create();
		// Must come after super.create(), which builds the button bar: enableBottuns dereferences
		// publishButton and the OK button, and neither exists while createDialogArea runs.
		// Example: if no report is marked for generation, the dialog opens with OK, Publish and
		// Deselect all disabled.
		enableBottuns();
	}

	/**
	 * Creates the name area.
	 * 
	 * @param composite
	 *            the composite
	 */
	protected void createNameArea(Composite composite) {
		infoLabel = new Label(composite, SWT.FLAT);
	    GridData infoLabelGridData = new GridData();
	    infoLabelGridData.horizontalAlignment = SWT.FILL;
	    infoLabel.setLayoutData(infoLabelGridData);
	    infoLabel.setBackground(whiteColor);
	    infoLabel.setForeground((PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED)));

		Group nameGroup = new Group(composite, SWT.NONE);
		nameGroup.setBackground(whiteColor);
		GridData nameGroupGridData = new GridData();
		nameGroupGridData.grabExcessHorizontalSpace = true;
		nameGroupGridData.horizontalAlignment = GridData.FILL;
		nameGroup.setLayoutData(nameGroupGridData);
	    GridLayout layout = new GridLayout(WIDGET_COLUMNS, false);
		nameGroup.setLayout(layout);

		Label nameLabel = new Label(nameGroup, SWT.FLAT);
		nameLabel.setText(Messages.ProjectSettingSelectionDialog_2);
		nameLabel.setBackground(whiteColor);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		nameLabel.setLayoutData(data);

		nameField = new Text(nameGroup, SWT.BORDER | SWT.SINGLE);
		// The text is set before attachListeners adds the modify listener, so this does not run
		// enableBottuns while the bottom buttons are still missing.
		nameField.setText(reportName);
		nameField.setTextLimit(200);
		GridData nameData = new GridData(GridData.FILL, GridData.FILL, true, true);
		// Indents the field by the widest decoration so the error icon at its left has room.
		nameData.horizontalIndent = FieldDecorationRegistry.getDefault().getMaximumDecorationWidth();
		nameData.widthHint = 250;
		nameField.setLayoutData(nameData);
		
		decoration = new ControlDecoration(nameField, SWT.LEFT);
		FieldDecoration errorFieldIndicator = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
		decoration.setImage(errorFieldIndicator.getImage());
		decoration.hide();
	}

	/**
	 * Creates the list area.
	 * 
	 * @param composite
	 *            the composite
	 */
	private void createListArea(Composite composite) {
		listViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		GridData listData = new GridData(GridData.FILL_BOTH);
		listData.heightHint = 250;
		listData.widthHint = 300;
		listViewer.getTable().setLayoutData(listData);
		
		listViewer.setLabelProvider(new ProjectViewLabelProvider());
		listViewer.setContentProvider(new ArrayContentProvider());
	}

	/**
	 * Adds the selection buttons.
	 * 
	 * @param composite
	 *            the composite
	 */
	private void addSelectionButtons(Composite composite) {
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setBackground(whiteColor);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		buttonComposite.setLayout(layout);

		GridData data = new GridData(SWT.CENTER, SWT.TOP, false, false);
		buttonComposite.setLayoutData(data);

		// createButton also registers each button under its id with buttonPressed and adds a grid
		// column, so these buttons sit in one row. The ids only keep them distinct; the real
		// actions come from the listeners added here and in attachListeners.
		upButton = createButton(buttonComposite, IDialogConstants.INTERNAL_ID,
				Messages.ProjectSettingSelectionDialog_3, false);
		downButton = createButton(buttonComposite, IDialogConstants.RETRY_ID,
				Messages.ProjectSettingSelectionDialog_4, false);
		Button selectButton = createButton(buttonComposite,
				IDialogConstants.SELECT_ALL_ID,
				Messages.ProjectSettingSelectionDialog_5, false);
		GridData selectButtonData = new GridData(SWT.END, GridData.FILL, true, false);
		selectButtonData.widthHint = 80;
		selectButton.setLayoutData(selectButtonData);
		SelectionListener listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking rows does not change the selection, so the post-selection listener
				// would not fire, and the buttons are refreshed by hand.
				listViewer.setAllChecked(true);
				enableBottuns();
			}
		};
		selectButton.addSelectionListener(listener);

		deselectButton = createButton(buttonComposite,
				IDialogConstants.DESELECT_ALL_ID,
				Messages.ProjectSettingSelectionDialog_6, false);
		deselectButton.setLayoutData(selectButtonData);
		Composite checkComposite = new Composite(composite, SWT.NONE);
		checkComposite.setBackground(whiteColor);
		GridLayout checkLayout = new GridLayout(2, true);
		checkComposite.setLayout(checkLayout);
		GridData checkData = new GridData(SWT.LEFT, SWT.TOP, false, false);
		checkComposite.setLayoutData(checkData);
		descriptionButton = new Button(checkComposite, SWT.CHECK);
		descriptionButton.setText(Messages.ProjectSettingSelectionDialog_include_desc);
		descriptionButton.setBackground(whiteColor);
		descriptionButton.setSelection(ServiceLocator.getModelServiceProvider().getProjectModel().isPublishDescription());
  		validationButton = new Button(checkComposite, SWT.CHECK);
  		validationButton.setText(Messages.ProjectSettingSelectionDialog_include_violations);
  		validationButton.setBackground(whiteColor);
  		validationButton.setSelection(ServiceLocator.getModelServiceProvider().getProjectModel().isPublishValidation());
	}

	/**
	 * Attach listeners.
	 */
	private void attachListeners() {
		// Fires when the selected row changes, which keeps Up and Down matched to the selected
		// index.
		listViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				enableBottuns();
			}
		});

		SelectionListener listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveRowUp();
			}
		};
		upButton.addSelectionListener(listener);

		listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveRowDown();
			}
		};
		downButton.addSelectionListener(listener);

		listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				listViewer.setAllChecked(false);
				enableBottuns();
			}
		};
		deselectButton.addSelectionListener(listener);
		
		// A name change refreshes the OK and Publish buttons, which enableBottuns sets from both
		// the name and the checked count.
		ModifyListener nameTextListener = new ModifyListener() {
	          @Override
	          public void modifyText(final ModifyEvent e) {
	            enableBottuns();
	          }
	      };
		
	    nameField.addModifyListener(nameTextListener);
		
	}
	
	/**
	 * Check the name validity.
	 * 
	 * @return true, if name valid
	 */
	private boolean nameValid() {
		// Checks the trimmed text in order: blank, any forbidden character, leading dot. It also
		// shows or clears the error icon and the red info label, so each enableBottuns call
		// refreshes the message. Example: "a/b" fails the character check, and " .x" trims to ".x"
		// and fails the dot check.
		String newName = nameField.getText().trim();
		if (StringUtils.isBlank(newName)) {
			decoration.setDescriptionText(Messages.SaveAsDialog_8);
			decoration.show();
			infoLabel.setText(Messages.SaveAsDialog_8);
			return false;
		}
		if (!StringUtils.containsNone(newName, "\\/:*?\"<>|")){
			decoration.setDescriptionText(Messages.SaveAsDialog_8+NLS.bind(Messages.NewNameDialog_invalidChars,
			          "\\/:*?\"<>|"));
			decoration.show();
			infoLabel.setText(Messages.SaveAsDialog_8+NLS.bind(Messages.NewNameDialog_invalidChars,
			          "\\/:*?\"<>|"));
			return false;
		}
		if (newName.startsWith(".")){
			decoration.setDescriptionText(Messages.SaveAsDialog_8+" (Invalid file name)");
			decoration.show();
			infoLabel.setText(Messages.SaveAsDialog_8+" (Invalid file name)");
			return false;
		}
		decoration.setDescriptionText(null);
		decoration.hide();
		infoLabel.setText("");
		return true;
	}

	/**
	 * Move Row Down.
	 */
	private void moveRowDown() {
		// -1 means no row is selected; canMoveRowDown rejects that and the last row, so index + 1
		// stays in range.
		int index = listViewer.getTable().getSelectionIndex();
		if (!canMoveRowDown()) {
			return;
		}
		// The viewer keeps its selection and checks on elements across refresh, so the moved row
		// stays selected and can be moved again.
		Collections.swap(inputElement, index, index + 1);
		refresh();
	}

	/**
	 * Can the element be moved up.
	 * 
	 * @return true, if successful
	 */
	private boolean canMoveUp() {
		int index = listViewer.getTable().getSelectionIndex();
		// Example: with rows 0 to 3, selecting row 0 or nothing disables Up.
		if (index == -1 || index == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Move Row Up.
	 */
	private void moveRowUp() {
		int index = listViewer.getTable().getSelectionIndex();
		if (!canMoveUp()) {
			return;
		}
		Collections.swap(inputElement, index, index - 1);
		refresh();
	}

	/**
	 * Can the element be moved down.
	 * 
	 * @return true, if successful
	 */
	private boolean canMoveRowDown() {
		int index = listViewer.getTable().getSelectionIndex();
		// On an empty table both values are -1, so the first test already rejects.
		int lastIndex = listViewer.getTable().getItemCount() - 1;
		if (index == -1 || index == lastIndex) {
			return false;
		}
		return true;
	}

	/**
	 * Counts the viewer's checked rows, not checkedElement, so it follows every change made since
	 * the dialog opened.
	 */
	private boolean canGenerate() {
		Object[] checkedElements = listViewer.getCheckedElements();
		if (checkedElements.length > 0) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Checks whether buttons can be enabled.
	 */
	private void enableBottuns() {
		downButton.setEnabled(canMoveRowDown());
		upButton.setEnabled(canMoveUp());
		// Deselect-all, Publish and OK all need at least one checked row. Publish and OK also
		// need a valid name.
		boolean canGenerate = canGenerate();
		deselectButton.setEnabled(canGenerate);
		// nameValid is evaluated first so the name error shows even when no row is checked; with
		// the operands swapped, && would skip it.
		boolean canSave = nameValid() && canGenerate;
		publishButton.setEnabled(canSave);
		getOkButton().setEnabled(canSave);
	}

	/**
	 * Refresh.
	 */
	public void refresh() {
		listViewer.refresh();
		enableBottuns();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control composite = super.createButtonBar(parent);
		composite.setBackground(whiteColor);
		return composite;
	}

   @Override
  protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
       // Each call paints the button's parent white, which covers both the selection-button row
       // and the inherited button bar.
       parent.setBackground(whiteColor);
       return super.createButton(parent, id, label, defaultButton);
   }
   
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
   @Override
   protected void createButtonsForButtonBar(Composite parent) {
        // Publish is the default button, so Enter triggers it when it is enabled.
        publishButton = createButton(parent, IDialogConstants.FINISH_ID,
    		   Messages.ProjectSettingSelectionDialog_7, true);
    	createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
 		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);	
   }

   
	/**
	 * Initialize viewer.
	 */
	private void initializeViewer() {
		listViewer.setInput(inputElement);
		// Walks the project model's children, not inputElement; each must be a ReportEditor whose
		// editor input is a Report, or the casts throw ClassCastException. Removing an element
		// that checkedElement does not hold changes nothing.
		List<IProjectReference> items = ServiceLocator.getModelServiceProvider().getProjectModel().getChildren();
		for (IProjectReference item : items) {
			Report curr = (Report) ((ReportEditor) item).getEditorInput();
			if (!curr.isMarkGenerate()) {
				checkedElement.remove(item);
			}
		}
		setInitialElementSelections(checkedElement);
        if (!getInitialElementSelections().isEmpty()) {
          checkInitialSelections();
        }
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Publish saves the same data as OK but closes with FINISH_ID as the return code, so
		// callers can tell the two apart; all other ids, OK and Cancel included, take the
		// inherited path.
		if (IDialogConstants.FINISH_ID == buttonId){
			saveData();
			setReturnCode(IDialogConstants.FINISH_ID);
			close();
		}else{
			super.buttonPressed(buttonId);
		}
	}
	   
	
	
	
	private void saveData(){
		ProjectReport project =ServiceLocator.getModelServiceProvider().getProjectModel();
        // getName then returns the text as typed, not the trimmed form that nameValid checks.
        reportName = nameField.getText();
		if (inputElement != null) {
			// Copies each row's current check state into its report's generate mark, then stores
			// the list in the dialog's order. The raw cast holds because inputElement is only ever
			// the ArrayList built in the constructor.
			for (IProjectReference curr : inputElement) {
				Report report = (Report) ((ReportEditor) curr).getEditorInput();
				report.setMarkGenerate(listViewer.getChecked(curr));
			}
			project.setOpenReportEditors((ArrayList) inputElement);
		}
		reportName = nameField.getText();
		project.setPublishDescription(descriptionButton.getSelection());
		project.setPublishValidation(validationButton.getSelection());
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// saveData runs before super.okPressed closes the dialog, while its widgets can still be
		// read.
		saveData();
        super.okPressed();
	}
	
	  /**
     * Checks the initial selections in the viewer
     */
    private void checkInitialSelections() {
        Iterator< ? > itemsToCheck = getInitialElementSelections().iterator();

        while (itemsToCheck.hasNext()) {
        	listViewer.setChecked(itemsToCheck.next(), true);
        }
    }

	/**
	 * Gets the report name.
	 * 
	 * @return the report name
	 */
	public String getName() {
		// Holds the constructor's project name until OK or Publish stores the field's text; after
		// Cancel it is still the initial name.
		return reportName;
	}
}
