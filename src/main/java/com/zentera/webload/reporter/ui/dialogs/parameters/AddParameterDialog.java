/*
 * Shows a modal form that creates a new report parameter or edits an existing one, and writes the
 * user's entries back into the Parameter it was given. A null parameter name means creation: the
 * name field is shown and checked, and OK starts disabled. Otherwise the display name, description
 * and type are locked and only the value can change. open builds the widgets, attaches the
 * listeners and runs its own event loop until OK or Cancel disposes the shell, then returns the
 * result that button set. Each edit re-runs validateOK, which writes an error into a red label and
 * enables OK only when everything passes, while the chosen type switches the value combo between a
 * fixed list and free text.
 */
package com.zentera.webload.reporter.ui.dialogs.parameters;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.model.gallery.Parameter;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AddParameterDialog extends TrayDialog {
	protected FormToolkit toolkit;

	/**
	 * Starts as the parent shell and is replaced in open by the dialog's own shell, which the OK
	 * and Cancel listeners dispose to end the event loop.
	 */
	public Shell shell;

	/**
	 * Names already in use, so a new name found here fails validation; when null, that check is
	 * skipped.
	 */
	private List<String> existName;

	/**
	 * Edited in place: OK copies the widget values into it and Cancel leaves it untouched. A null
	 * name marks a new parameter everywhere in the class.
	 */
	protected Parameter mParameter;

	/**
	 * Set to SWT.OK or SWT.CANCEL by the button listeners and returned from open.
	 */
	protected int result;

	private Text parameterNameText;

	private Text displayNameText;

	private Text descriptionText;

	private CCombo valueCombo;

	private CCombo typeCombo;

	private Label parameterNameLabel;

	private Label displayNameLabel;

	private Label valueLabel;

	protected Label infoLabel;

	private Label typeLabel;

	private Label descriptionLabel;

	protected Button buttonOK;

	private Button buttonCancel;

	private Button buttonHelp;

	private Button browseButton; // Browse Button

	/**
	 * The listeners and validation compare against these literal type names, so renaming an entry
	 * here also breaks the value handling tied to it.
	 */
	private String[] typeItems = { "String", "Integer", "Double", "Positive Integer", "Positive Double",
			"File", "Boolean", "Axis Scale", "Measurement order by", "Time format", "Session Aggregation" };

	/**
	 * Index 0 is false and index 1 is true, which matches how a Boolean value is stored as its
	 * selection index, "0" or "1".
	 */
	private String[] valueItems = { Boolean.FALSE.toString(), Boolean.TRUE.toString() };
	/**
	 * OK stores the chosen item's text for these list types, and editing preselects by exact text,
	 * so stored values must match these entries.
	 */
	private final String[] scaleItems = { "Consolidate Y-Axes by type",  "Auto scale to a single Y-Axis", "Separate Y-Axes", "Single Y Axis", "Show only trends" };
    private final String[] timeFormatItems = { "Relative Time H:mm:ss", "Absolute Time H:mm:ss", "Absolute Date yyyy-MM-dd HH:mm:ss", "Relative seconds", "Absolute Date Vertical yyyy-MM-dd HH:mm:ss"};
    private final String[] orderByItems = { "Alphabetical order", "Order by Value", "None"};
    private final String[] aggregationItems = { "Sum", "Average", "None"};
	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the parent shell
	 */
	public AddParameterDialog(Shell parent, Parameter fParameter, List<String> existName) {
		super(parent);
		shell = parent;
		mParameter = fParameter;
		this.existName = existName;
	}

	/**
	 * Opens the dialog
	 * 
	 * @return the dialog result
	 */
	@Override
	public int open() {
		// Create a shell
		shell = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Every label, text and button comes from the toolkit, so it must exist before any widget
		// is built; it is disposed only after the event loop ends.
		toolkit = new FormToolkit(shell.getDisplay());
		// The title tells creation (null name) apart from editing.
		if (mParameter.getName() == null) {
			shell.setText(Messages.AddParameterDialog_0);
		} else {
			shell.setText(Messages.AddParameterDialog_9);
		}
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		shell.setLayout(layout);
		Composite composite = toolkit.createComposite(shell);
		GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		composite.setLayoutData(compositeGridData);
		
		// Binds the help context to the shell so the platform help key opens the same topic as the
		// help button.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.zentera.webload.Reporter.Defining_Your_Parameter_Preferences");
		
		createDialogAreaContents(composite);
		createButtonsAreaContents(composite);

		// Draws borders for the children tagged with the drawBorder key; it runs after both areas
		// are built so that every tagged widget exists.
		toolkit.paintBordersFor(composite);

		// Attach the listeners
		attachListeners();

		// Update the data in the controls
		updateData();

		// Pack & open the shell
		shell.pack();
		shell.open();
		// Starts the user on the value, the one field that stays editable in both modes.
		if(valueCombo.isEnabled()) {
			valueCombo.setFocus();
		}

		// Wait for the shell to be disposed
		Display display = shell.getDisplay();
		// Runs a local event loop so open blocks until a button listener disposes the shell, and
		// only then returns the result.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		toolkit.dispose();

		return result;
	}

	/**
	 * Creates the area where the dialog contents are displayed
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void createDialogAreaContents(Composite parent) {

		// A three-column grid: each label takes one column and its field spans two, except the
		// value row, where the combo takes one column and the browse button the third.
		GridLayout layout = new GridLayout(3, false);
		layout.verticalSpacing = 10;
		parent.setLayout(layout);
		
		// Spans the full width in red and holds whatever message the last validation wrote.
		infoLabel = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		GridData infoLabelGridData = new GridData();
		infoLabelGridData.horizontalAlignment = GridData.FILL;
		infoLabelGridData.horizontalSpan = 3;
		infoLabelGridData.grabExcessHorizontalSpace = true;
		infoLabel.setLayoutData(infoLabelGridData);
		infoLabel.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));

		// The name row exists only for a new parameter, so in edit mode parameterNameText stays
		// null and every use of it sits behind the same null-name check.
		if (mParameter.getName() == null) {
			parameterNameLabel = toolkit.createLabel(parent, Messages.AddParameterDialog_1); //$NON-NLS-1$
			GridData labelGridData = new GridData();
			labelGridData.horizontalAlignment = GridData.FILL;
			labelGridData.horizontalSpan = 1;
			parameterNameLabel.setLayoutData(labelGridData);

			parameterNameText = toolkit.createText(parent, mParameter.getName());
			GridData nameTextGridData = new GridData();
			nameTextGridData.horizontalAlignment = GridData.FILL;
			nameTextGridData.horizontalSpan = 2;
			nameTextGridData.widthHint = 300;
			parameterNameText.setLayoutData(nameTextGridData);
			parameterNameText.setData("FormWidgetFactory.drawBorder", "textBorder");
		}

	
		displayNameLabel = toolkit.createLabel(parent, Messages.AddParameterDialog_2); //$NON-NLS-1$
		GridData displayLabelGridData = new GridData();
		displayLabelGridData.horizontalAlignment = GridData.FILL;
		displayLabelGridData.horizontalSpan = 1;
		displayNameLabel.setLayoutData(displayLabelGridData);

		displayNameText = toolkit.createText(parent, mParameter.getDisplayName());
		GridData displayTextGridData = new GridData();
		displayTextGridData.horizontalAlignment = GridData.FILL;
		displayTextGridData.horizontalSpan = 2;
		displayTextGridData.verticalIndent = 10;
		displayTextGridData.widthHint = 300;
		displayNameText.setLayoutData(displayTextGridData);
		displayNameText.setData("FormWidgetFactory.drawBorder", "textBorder");

		typeLabel = toolkit.createLabel(parent, Messages.AddParameterDialog_10); //$NON-NLS-1$
		GridData typeGridData = new GridData();
		typeGridData.horizontalAlignment = SWT.FILL;
		typeGridData.horizontalSpan = 1;
		typeLabel.setLayoutData(typeGridData);

		typeCombo = new CCombo(parent, SWT.FLAT);
		typeCombo.setEditable(false);
		typeCombo.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		typeCombo.setItems(typeItems);
		// Preselects the stored type by its exact text in typeItems.
		typeCombo.select(typeCombo.indexOf(mParameter.getType()));
		GridData typeComboGridData = new GridData();
		typeComboGridData.horizontalAlignment = GridData.FILL;
		typeComboGridData.horizontalSpan = 2;
		typeComboGridData.widthHint = 300;
		typeCombo.setLayoutData(typeComboGridData);
		typeCombo.setData("FormWidgetFactory.drawBorder", "textBorder");
		
		valueLabel = toolkit.createLabel(parent, Messages.AddParameterDialog_3); //$NON-NLS-1$
		GridData valueLabelGridData = new GridData();
		valueLabelGridData.horizontalAlignment = GridData.FILL;
		valueLabelGridData.horizontalSpan = 1;
		valueLabel.setLayoutData(valueLabelGridData);

		valueCombo = new CCombo(parent, SWT.FLAT);

		// getType and getValue must be non-null here, since equals is called on them. A stored "1"
		// selects true and any other value selects false.
		if (mParameter.getType().equals("Boolean")) {
			valueCombo.setItems(valueItems);
			if(mParameter.getValue().equals("1")) {
				valueCombo.select(1);
			} else  {
				valueCombo.select(0);
			}
			valueCombo.setEditable(false);
			valueCombo.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		} else if (mParameter.getType().equals("Axis Scale") || mParameter.getType().equals("Time format") || 
		    mParameter.getType().equals("Session Aggregation") || mParameter.getType().equals("Measurement order by")){
		    
		    if(mParameter.getType().equals("Axis Scale")) {
    			valueCombo.setItems(scaleItems);
		    }  else if(mParameter.getType().equals("Time format")) {
		        valueCombo.setItems(timeFormatItems);
		    } else if(mParameter.getType().equals("Measurement order by")) {
		        valueCombo.setItems(orderByItems);
		    } else if (mParameter.getType().equals("Session Aggregation")) {
		        valueCombo.setItems(aggregationItems);
		    }

		    // Preselects the stored value by matching its exact text against the list just loaded.
		    valueCombo.select(valueCombo.indexOf(mParameter.getValue()));
			valueCombo.setEditable(false);
			valueCombo.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		} else {
			// Free-text types show no dropdown items and start with the stored value as text.
			valueCombo.setVisibleItemCount(0);
			valueCombo.setText(mParameter.getValue());
		}
		valueCombo.setFocus();

		GridData valueGridData = new GridData();
		valueGridData.horizontalAlignment = GridData.FILL;
		valueGridData.verticalIndent = 10;
		// Spans a single column, leaving the third for the browse button.
		valueGridData.horizontalSpan = 1;
		valueGridData.widthHint = 300;
		valueCombo.setLayoutData(valueGridData);
		valueCombo.setData("FormWidgetFactory.drawBorder", "textBorder");

		browseButton = toolkit.createButton(parent, Messages.Browse_Button, SWT.PUSH);
		GridData browseButtonGridData = new GridData();
		browseButtonGridData.widthHint = 80;
		browseButton.setLayoutData(browseButtonGridData);
		// Browsing makes sense only for File values; the type listener toggles this again when the
		// type changes.
		if (!mParameter.getType().equals("File")) {
			browseButton.setEnabled(false);
		}

		descriptionLabel = toolkit.createLabel(parent, Messages.AddParameterDialog_5); //$NON-NLS-1$
		GridData descriptionGridData = new GridData();
		descriptionGridData.horizontalAlignment = GridData.FILL;
		descriptionGridData.horizontalSpan = 1;
		descriptionLabel.setLayoutData(descriptionGridData);

		// A wrapping, scrollable field that holds several lines of description.
		descriptionText = toolkit.createText(parent, mParameter.getDescription(),
				SWT.V_SCROLL | SWT.WRAP);
		GridData descriptionTextGridData = new GridData();
		descriptionTextGridData.horizontalAlignment = GridData.FILL;
		descriptionTextGridData.horizontalSpan = 2;
		descriptionTextGridData.widthHint = 300;
		descriptionText.setLayoutData(descriptionTextGridData);
		descriptionText.setData("FormWidgetFactory.drawBorder", "textBorder");

	}

	/**
	 * Creates the area where the button are displayed
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private void createButtonsAreaContents(Composite parent) {
		// Spans all three columns to divide the form from the button row.
		Label separator = toolkit.createLabel(parent, "", SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData separatorGridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		separatorGridData.horizontalSpan = 3;
		separator.setLayoutData(separatorGridData);

		// help button
		buttonHelp = toolkit.createButton(parent, null, SWT.PUSH);
		GridData buttonhelpGridData = new GridData();
		buttonHelp.setLayoutData(buttonhelpGridData);
		buttonHelp.setImage(JFaceResources.getImage("dialog_help_image"));
		buttonHelp.setToolTipText(JFaceResources.getString("helpToolTip")); //$NON-NLS-1$

		// OK button
		buttonOK = toolkit.createButton(parent, Messages.dialogs_buttons_ok, SWT.PUSH);
		GridData buttonOKGridData = new GridData();
		buttonOKGridData.widthHint = 80;
		// Grabbing the spare width and aligning right pushes OK and Cancel to the right edge. OK
		// stays disabled until validation passes, and as default button it is the target of Enter.
		buttonOKGridData.horizontalAlignment = SWT.RIGHT;
		buttonOKGridData.grabExcessHorizontalSpace = true;
		buttonOK.setLayoutData(buttonOKGridData);
		buttonOK.setEnabled(false);
		parent.getShell().setDefaultButton(buttonOK);

		// Cancel button
		buttonCancel = toolkit.createButton(parent, Messages.dialogs_buttons_cancel, SWT.PUSH);
		GridData buttonCancelGridData = new GridData();
		buttonCancelGridData.widthHint = 80;
		buttonCancel.setLayoutData(buttonCancelGridData);
	}

	/**
	 * Attaches listeners to the dialog's widgets
	 */
	@SuppressWarnings("static-access")
    private void attachListeners() {

		// Add listener to the OK button
		buttonOK.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The name is written only for a new parameter, because in edit mode it cannot
				// change and has no field.
				if (mParameter.getName() == null) {
					mParameter.setName(parameterNameText.getText());
				}
				mParameter.setDisplayName(displayNameText.getText());
				// Boolean stores the selection index as text, so choosing "true" (index 1) stores
				// "1", which createDialogAreaContents reads back to preselect true.
				if (typeCombo.getText().equals("Boolean")) {
					mParameter.setValue(new Integer(valueCombo.getSelectionIndex()).toString());
				} else if (typeCombo.getText().equals("Axis Scale")) {
					// List types store the item text, found by indexing the same array the combo
					// was filled from.
					mParameter.setValue(scaleItems[valueCombo.getSelectionIndex()]);
				} else if (typeCombo.getText().equals("Measurement order by")) {
					mParameter.setValue(orderByItems[valueCombo.getSelectionIndex()]);
				} else if (typeCombo.getText().equals("Session Aggregation")) {
                    mParameter.setValue(aggregationItems[valueCombo.getSelectionIndex()]);
                } else if (typeCombo.getText().equals("Time format")) {
                    mParameter.setValue(timeFormatItems[valueCombo.getSelectionIndex()]);
				}
				else if (typeCombo.getText().equals("Integer") || typeCombo.getText().equals("Positive Double") 
						|| typeCombo.getText().equals("Positive Integer")
						|| typeCombo.getText().equals("Double")) {
					// Numeric values are stored trimmed, so " 42 " is stored as "42".
					mParameter.setValue(valueCombo.getText().trim());
				} else {
					// String, File and any other type keep the value exactly as typed or browsed.
					mParameter.setValue(valueCombo.getText());
				}
				mParameter.setDescription(descriptionText.getText());
				// The type is written last, after the value that was chosen according to it.
				mParameter.setType(typeCombo.getText());

				result = SWT.OK;
				// Disposing the shell ends the event loop in open, which then returns this result.
				shell.dispose();
			}
		});

		// Add listener to the Cancel button
		buttonCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Cancel writes nothing back to the parameter.
				result = SWT.CANCEL;
				shell.dispose();
			}
		});

		// Help Button listener
		buttonHelp.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Opens the same help topic that open bound to the shell.
				PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.zentera.webload.Reporter.Defining_Your_Parameter_Preferences");
			}
		});

		/**
		 * browse to the correct file(path)
		 */
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null result means the file dialog was dismissed, so the value is left as it
				// was. Setting a chosen path fires the modify listener, which re-checks that the
				// file exists.
				FileDialog dialog = new FileDialog(new Shell(shell, SWT.APPLICATION_MODAL), SWT.OPEN);
				String filename = dialog.open();
				if (filename != null) {
					valueCombo.setText(filename);
				}
			}
		});

		// Shared by every editable field, so any change re-runs validation and updates the OK
		// button and the info label.
		ModifyListener parameterTextListener = new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				if (validateOK()) {
					buttonOK.setEnabled(true);
				} else {
					buttonOK.setEnabled(false);
				}
			}

		};

		// The name field exists only for a new parameter.
		if (mParameter.getName() == null) {
			parameterNameText.addModifyListener(parameterTextListener);
		}
		displayNameText.addModifyListener(parameterTextListener);
		descriptionText.addModifyListener(parameterTextListener);
		valueCombo.addModifyListener(parameterTextListener);
		typeCombo.addModifyListener(parameterTextListener);
		// Reloads the value combo whenever the type changes: list types get their items, a
		// matching visible count, the first item selected and typing disabled, while other types
		// become free text with no dropdown.
		typeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (typeCombo.getText().equals("File")) {
					browseButton.setEnabled(true);
				} else {
					browseButton.setEnabled(false);
				}
				if (typeCombo.getText().equals("Boolean")) {
					valueCombo.setItems(valueItems);
					valueCombo.setVisibleItemCount(2);
					valueCombo.select(0);
					valueCombo.setEditable(false);
					valueCombo.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				} else if (typeCombo.getText().equals("Axis Scale")) {
					valueCombo.setItems(scaleItems);
					valueCombo.setVisibleItemCount(7);
					valueCombo.select(0);
					valueCombo.setEditable(false);
					valueCombo.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				} else if (typeCombo.getText().equals("Measurement order by")) {
					valueCombo.setItems(orderByItems);
					valueCombo.setVisibleItemCount(3);
					valueCombo.select(0);
					valueCombo.setEditable(false);
					valueCombo.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				} else if (typeCombo.getText().equals("Session Aggregation")) {
				    valueCombo.setItems(aggregationItems);
				    valueCombo.setVisibleItemCount(3);
				    valueCombo.select(0);
				    valueCombo.setEditable(false);
				    valueCombo.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				} else if (typeCombo.getText().equals("Time format")) {
                    valueCombo.setItems(timeFormatItems);
                    valueCombo.setVisibleItemCount(5);
                    valueCombo.select(0);
                    valueCombo.setEditable(false);
                    valueCombo.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
                }
				else {
					valueCombo.setVisibleItemCount(0);
					valueCombo.setEditable(true);
				}
				// A typed value is cleared on every type change, so a value typed for the old type
				// never carries over; a closed list keeps the item it pre-selects. Clearing also
				// fires the modify listener, which re-validates.
				if (valueCombo.getEditable()) {
					valueCombo.setText("");
				}
			}
		});
		
		// In the value combo, Enter submits when the form is valid and suppresses the default key
		// handling. Tab is redirected explicitly, to the description for a new parameter or to
		// help when editing, where the description is read-only.
		KeyListener valueComboKeyListener = new KeyListener() {

            public void keyReleased(KeyEvent e) {
            }

            public void keyPressed(KeyEvent keyEvent) {
                if (keyEvent.character == SWT.CR && validateOK()) {
                    keyEvent.doit = false;
                    buttonOK.notifyListeners(SWT.Selection, null);
                } else if (keyEvent.character == SWT.TAB) {
                    keyEvent.doit = false;
                    if(mParameter.getName() == null) {
                        descriptionText.setFocus();
                    } else {
                        buttonHelp.setFocus();
                    }
                }
                
            }
		};
		
		valueCombo.addKeyListener(valueComboKeyListener);
		
        // The type and description fields are editable only for a new parameter, so only then do
        // they get their own key handling.
        if(mParameter.getName() == null){

            KeyListener typeComboKeyListener = new KeyListener() {

                public void keyReleased(KeyEvent e) {
                }
                
                public void keyPressed(KeyEvent keyEvent) {
                    // Enter on the type combo submits if the form is valid, and Tab moves to the
                    // value.
                    if (keyEvent.character == SWT.CR && validateOK()) {
                        buttonOK.notifyListeners(SWT.Selection, null);
                    } else if (keyEvent.character == SWT.TAB) {
                        valueCombo.setFocus();
                    }
                }
            };
            typeCombo.addKeyListener(typeComboKeyListener);
            
            KeyListener descriptionKeyListener = new KeyListener() {

                public void keyReleased(KeyEvent e) {
                }
                
                public void keyPressed(KeyEvent keyEvent) {
                    // Enter in the description submits instead of inserting a newline, and Tab
                    // jumps to help instead of inserting a tab.
                    if (keyEvent.character == SWT.CR) {
                        keyEvent.doit = false;
                        
                        if (validateOK()) {
                            buttonOK.notifyListeners(SWT.Selection, null);
                        } 
                    } else if(keyEvent.character == SWT.TAB) {
                        keyEvent.doit = false;
                        buttonHelp.setFocus();
                    }
                }
            };
            descriptionText.addKeyListener(descriptionKeyListener);
        }
        
	}
	
	/**
	 * Runs the checks in order and returns at the first failure, so only that failure's message is
	 * shown. The name checks apply only to a new parameter, and the type check always runs.
	 */
	protected boolean validateOK() {
		if(mParameter.getName() == null) {
			if(StringUtils.isBlank(parameterNameText.getText())) {
				infoLabel.setText(Messages.AddParameterDialog_6);
				return false;
			}
			
			if(mParameter.getName() == null && !isValidParameter(parameterNameText.getText())) {
				infoLabel.setText(Messages.AddParameterDialog_7);
				return false;
			}
			
			// Duplicate names are found with List.contains, which is an exact, case-sensitive
			// match.
			if(existName != null && existName.contains(parameterNameText.getText())) {
				infoLabel.setText(Messages.AddParameterDialog_9);
				return false;
			}
		}
		
		// isValidType writes its own message when it fails.
		if(!isValidType())
			return false;
		
		// Clears any earlier message once every check passes.
		infoLabel.setText("");
		return true;
	}
	
	/**
	 * Checks the value against the selected type: a File path must exist on disk, Integer and
	 * Double values must parse, and the Positive variants reject values below zero.
	 */
	private boolean isValidType() {
		// File
		if(typeCombo.getText().equals("File")) {
			File file = new File(valueCombo.getText());
			if(file.exists())
				return true;
			else {
				infoLabel.setText(Messages.AddParameterDialog_13);
				return false;
			}
		}
		else if(typeCombo.getText().equals("Integer") 
				|| typeCombo.getText().equals("Positive Integer")) {
			try {
			  // Integer.parseInt rejects text outside int range, so "3000000000" goes to the catch
			  // and fails.
			  int vval = Integer.parseInt(valueCombo.getText());
			  if(typeCombo.getText().equals("Positive Integer")) {
				  // Only values below zero fail, so 0 passes as a positive integer.
				  if(vval < 0) {
					  infoLabel.setText("value must be positive integer.");
					  return false;
				  }
			  }
			  
			  // special handling for the minumum severity parameter: should have only values: 1,2,3,4
			  if(Constants.ReportParameterName.MIN_SEVERITY.name().equals(mParameter.getName())) {
				  if(vval > 4 || vval == 0) {
					  infoLabel.setText("Minimun log severity should have only values: 1,2,3,4.");
					  return false;
				  }
			  }
			  return true;
		    } catch (NumberFormatException e) {
			  infoLabel.setText("value must be positive integer.");
			  return false;
		    }
		} else if(typeCombo.getText().equals("Double") 
				|| typeCombo.getText().equals("Positive Double")) {
			 try {
				  // A value such as "2.5" passes; under Positive Double only values below zero
				  // fail, so 0 passes.
				  double vval = Double.parseDouble(valueCombo.getText());
				  if(typeCombo.getText().equals("Positive Double")) {
					  if(vval < 0) {
						  return false;
					  }
				  }
				  return true;
			  } catch (NumberFormatException e) {
				  infoLabel.setText(Messages.AddParameterDialog_12);
				  return false;
			  }
		}
		// Types with no rule here, such as String, Boolean and the list types, always pass.
		return true;
	}

	/**
	 * Updates the data on the controls
	 */
	protected void updateData() {
		// In edit mode OK is enabled at once, before any modify event has run validation, and the
		// fixed fields are locked, so only the value can change and trigger a new check.
		if (mParameter.getName() == null) {
			buttonOK.setEnabled(false);
		} else {
			buttonOK.setEnabled(true);
			displayNameText.setEditable(false);
			descriptionText.setEditable(false);
			typeCombo.setEnabled(false);
			// Keeps the disabled type combo white to match the other fields.
			typeCombo.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
	}
	
	/**
	 * Accepts identifier-like names: not blank, not starting with a digit, and made only of
	 * letters, digits and underscores. "max_rows2" passes, while "2rows" and "max-rows" fail.
	 * Character.isLetterOrDigit also accepts non-ASCII letters.
	 */
	private boolean isValidParameter(String str) {
		if(StringUtils.isBlank(str) || Character.isDigit(str.charAt(0))) 
			return false;
		
	    int sz = str.length();
	    for (int i = 0; i < sz; i++) {
	        if (!Character.isLetterOrDigit(str.charAt(i)) && str.charAt(i) != '_') {
	            return false;
	        }
	    }
	    return true;
	}

}
