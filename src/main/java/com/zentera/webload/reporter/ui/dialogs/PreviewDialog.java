package com.zentera.webload.reporter.ui.dialogs;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.utils.ReportViewerFactory;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Resizable preview of a filled report whose OK button runs the factory's export action instead of
 * closing.
 */
public class PreviewDialog extends TrayDialog {
	
	/**
	 * Background color
	 */
	protected Color whiteColor;
	
	/**
	 * Report viewer factory
	 */
	private ReportViewerFactory factory;
	
	/**
	 * Toolbar manager
	 */
	private IToolBarManager toolBarManager;
	
	/**
	 * Constructs the dialog and initialises the factory using a created 
	 * JasperPrint 
	 * 
	 * @param parentShell
	 */
	public PreviewDialog(Shell parentShell, JasperPrint jasperPrint) {
		super(parentShell);
		
		// allow resize
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		//Use factory to make the report viewer
		factory = new ReportViewerFactory();
		
		// set document to the factory
		factory.getReportViewer().setDocument(jasperPrint);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#close()
	 */
	public boolean close() {
		
		// remove toolbar and dispose it as we are using ToolBarManager to create it
		toolBarManager.removeAll();
		((ToolBarManager) toolBarManager).dispose();
		
		//Dispose created resources for the viewer
		factory.dispose();
		return super.close();

	}
	
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		
		super.configureShell(shell);

		// set shell title
		shell.setText(Messages.PreviewDialog_0);
		
		// help is available
		setHelpAvailable(true);

		// set background color to white
		whiteColor = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		
		// set help (context-sensitive) according to shell and id
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.zentera.webload.Reporter.Publishing_Reports");
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createHelpControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createHelpControl(Composite parent) {
		// Runs before the button bar children exist, so the help area background matches the white
		// dialog.
		parent.setBackground(whiteColor);
		return super.createHelpControl(parent);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// The default (Enter) button triggers publishing through okPressed.
		createButton(parent, IDialogConstants.OK_ID, Messages.report_actions_publish, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}
	
	
	

	/**
	 * Creates a report viewer component 
	 */
	protected Control createDialogArea(Composite parent) {
		
		// cast the parent as a composite
		Composite composite = (Composite) super.createDialogArea(parent);
		
		// set composite background to white
		composite.setBackground(whiteColor);
		
		// cast composite as a grid layout
		GridLayout parentLayout = (GridLayout) composite.getLayout();
		
		// set zero margins and spaces for composite
		parentLayout.marginWidth = 0;
		// Zero margins and spacing let the toolbar, separator and viewer touch edge to edge.
		parentLayout.marginHeight = 0;
		parentLayout.horizontalSpacing = 0;
		parentLayout.verticalSpacing = 0;
		
		// create tool bar area
		createTitleArea(composite);

		// create a Separator
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// create page container composite
		Composite pageContainer = createPageContainer(composite);
		
		// create layout data object for the container
		GridData pageContainerData = new GridData(GridData.FILL_BOTH);
		
		// assign the data to the container
		pageContainer.setLayoutData(pageContainerData);
		
		// This separator is added to the outer parent, not the composite, placing it between the
		// dialog area and the button bar.
		Label separator2 = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		return composite;

	}
	
	/**
	 * Creates the toolbar section
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the toolbar composite
	 */
	protected Composite createTitleArea(Composite parent) {
		
		// create the toolbar composite
		Composite toolbarArea = new Composite(parent, SWT.NONE);
		
		// set the composite's background to white
		toolbarArea.setBackground(whiteColor);
		
		// create a grid layout with one column
		GridLayout toolbarLayout = new GridLayout();
		
		// set the composite layout
		toolbarArea.setLayout(toolbarLayout);
		
		// set the composite data aligned to the end, with no grab
		toolbarArea.setLayoutData(new GridData(SWT.END, SWT.FILL, false, false));

		// Use ToolBarManager
		toolBarManager = new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);
		
		//Set background to white after the control creation, so all items and the toolbar it self are white
		((ToolBarManager)toolBarManager).createControl(toolbarArea).setBackground(whiteColor);
		
		
		//Add items to the toolbar -> SEE factory 
		factory.createToolBar(toolBarManager);

		return toolbarArea;
	}
	
	/**
	 * Creates the parent composite that will hold the report viewer
	 * 
	 * @param parent
	 *            the parent composite
	 * @return the page container
	 */
	protected Composite createPageContainer(Composite parent) {
		
		// create the container
		Composite container = new Composite(parent, SWT.NONE);
		
		// set background
		container.setBackground(whiteColor);
		
		// create a grid layout
		GridLayout layout = new GridLayout();
		
		// set all margins and spaces to zero
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		
		//Set container layout
		container.setLayout(layout);
		

		//Create the viewer component by passing the container to the factory viewer
		Control reportViewerControl = factory.getReportViewer().createControl(container);
		
		//Set background to white
		reportViewerControl.setBackground(whiteColor);
		
		//Set filling for the report viewer
		reportViewerControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		

		return container;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		//Pressing the run() button of the export menu 
		factory.getExportMenu().run();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		parent.setBackground(whiteColor);
		return super.createButtonBar(parent);
	}

	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		// Each button's parent is painted white so the button bar has no grey gaps.
		parent.setBackground(whiteColor);
		return super.createButton(parent, id, label, defaultButton);
	}
	

}
