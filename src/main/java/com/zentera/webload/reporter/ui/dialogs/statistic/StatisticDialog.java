/*
 * Holds the shared machinery of dialogs that pick one statistic from a session: a tree of the
 * session's statistic definition above a filter area that each subclass supplies. createDialogArea
 * builds the tree, then calls createFilterArea, then attachListeners, so listeners can reach the
 * subclass's fields. Selecting a Measurement (through its default statistics type) or a
 * StatisticsType writes agenda, measurement and statistic into the text fields and into the one
 * MeasurementElement the dialog owns. It then calls the subclass's validateOK to enable or disable
 * OK, which needs the OK button and so works only after create has built the button bar.
 */
package com.zentera.webload.reporter.ui.dialogs.statistic;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.database.Database;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.statistics.Generator;
import com.zentera.webload.reporter.model.statistics.Measurement;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.model.statistics.StatisticDefinition;
import com.zentera.webload.reporter.model.statistics.StatisticsType;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.providers.AgendaViewerSorter;
import com.zentera.webload.reporter.ui.providers.StatisticsContentProvider;
import com.zentera.webload.reporter.utils.Operators;

import java.sql.SQLException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.slf4j.LoggerFactory;

public abstract class StatisticDialog extends TrayDialog {

	/**
	 * Column count of the dialog area's grid; the info label, the tree and each subclass's filter
	 * group span all of them.
	 */
	protected static final int WIDGET_COLUMNS = 7;
	private static final int LIST_HEIGHT = 500;
	private static final int LIST_WIDTH = 600;

	protected TreeViewer treeViewer;

	protected Tree tree;

	/**
	 * Stays null when loading failed or returned nothing; the dialog is then cancelled, and
	 * subclasses must check it before use.
	 */
	protected StatisticDefinition statistic;

	protected Session session;

	/**  Agenda read only text field **/
	protected Text agendaField;
	
	// Read only text field that holds the selected measurement data
	protected Text measurementField;

	protected Text statisticField;
	
	/**
	 * Never set in this class; StatisticsFilterDialog assigns it from the filter and from the
	 * operator combo, and CustomAxisDialog leaves it null.
	 */
	protected Operators operator;

	protected Text valueField;

	protected Color whiteColor;
	
	protected CCombo operatorsCombo;
	
	protected Label infoLabel;

	// Value range description of the selected statistic
	protected Text descriptions;
	
	/**
	 * One instance per dialog, overwritten in place on each selection rather than replaced, so
	 * callers receive this same object.
	 */
	protected MeasurementElement measurementElement = new MeasurementElement();

	protected Database database;

	public StatisticDialog(Shell parentShell, Session session) {
		super(parentShell);
		this.session = session;
		int shellStyle = getShellStyle();
		// Adds resizing to the default style; the tree's layout data grabs the extra space.
		setShellStyle(shellStyle | SWT.RESIZE);
		setHelpAvailable(true);
		
		whiteColor = parentShell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		parentShell.setBackground(whiteColor);
		
		// Subclasses use this handle for extra queries, such as the min/max range in the filter
		// dialog.
		database = ServiceLocator.getDatabaseServiceProvider().getDatabase();
	}

	/**
	 * Create the button bar 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent) {
		parent.setBackground(whiteColor);
		return super.createButtonBar(parent);
	}

	/**
	 * Create a button on a white parent
	 */
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		parent.setBackground(whiteColor);
		return super.createButton(parent, id, label, defaultButton);
	}

	protected Control createDialogArea(Composite parent) {
		// Main composite
		Composite comp = (Composite) super.createDialogArea(parent);      

		comp.setBackground(whiteColor);
		// The cast relies on Dialog.createDialogArea giving its composite a GridLayout, whose
		// column count is then raised to WIDGET_COLUMNS.
		GridLayout layout = (GridLayout) comp.getLayout();
		layout.numColumns = WIDGET_COLUMNS;
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		// These hints give a default size of 600 by 500 before the user resizes.
		data.widthHint = LIST_WIDTH;
		data.heightHint = LIST_HEIGHT;
		comp.setLayoutData(data);
		
		// Order matters: the info label and tree come first in the grid, and attachListeners runs
		// last because subclass overrides register listeners on widgets built in createFilterArea.
		createTreeArea(comp);
		
		createFilterArea(comp);
		
		attachListeners();

		return comp;
	}
	
	protected abstract void createFilterArea(Composite comp);

	/**
	 * OK waits for a statistic: it is checked once the buttons exist.
	 */
	@Override
	public void create() {
		super.create();
		validateOK();
	}

	/**
	 * Loads the statistic definition for this session into the tree. If loading fails, or no
	 * definition is returned, the error is logged and the dialog is cancelled once it opens.
	 */
	private void createTreeArea(Composite comp) {
		
		// info label		
		infoLabel = new Label(comp, SWT.NONE);
		// Starts with the same prompt that validateOK shows while no statistic is chosen.
		infoLabel.setText(Messages.StatisticsFilterDialog_14);
		
		infoLabel.setBackground(whiteColor);
		GridData infData = new GridData(GridData.FILL, SWT.CENTER, true, false);
		infData.horizontalSpan = WIDGET_COLUMNS;
		infData.verticalIndent = 5;
		infoLabel.setLayoutData(infData);
		
		// Statistic area
		treeViewer = new TreeViewer(comp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		tree = treeViewer.getTree();
		GridData treeViewerData = new GridData(GridData.FILL, GridData.FILL, true, true);
		treeViewerData.horizontalSpan = WIDGET_COLUMNS;
		tree.setLayoutData(treeViewerData);
		
		StatisticsContentProvider statisticsContentProvider = new StatisticsContentProvider();
		statisticsContentProvider.setExpandTree(true);
		
		treeViewer.setContentProvider(statisticsContentProvider);
		treeViewer.setLabelProvider(new LabelProvider());
		treeViewer.setSorter(new AgendaViewerSorter());
		
		
		try {
			statistic = ServiceLocator.getDatabaseServiceProvider().getStatisticsForSession(session.getSessionData().getSessionId());
		} catch (SQLException e) {
			LoggerFactory.getLogger(getClass()).error(Messages.StatisticDefError + session.getSessionData().getName(), e);
		}
		
		if(statistic == null){
			LoggerFactory.getLogger(getClass()).error("Statistic Definition is missing for session : " + session.getSessionData().getName());
			// The dialog cannot close while it is being built: it is cancelled once it runs.
			comp.getDisplay().asyncExec(this::cancelPressed);
		}else{
			treeViewer.setInput(statistic);
		}
		
	}

	protected void attachListeners() {
		// Add listener to enable the OK button
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				
				// An empty selection gives a null first element and falls through to clearFields,
				// as does any node that is neither a Measurement nor a StatisticsType.
				if(event.getSelection() instanceof IStructuredSelection){
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					Object element = selection.getFirstElement();
					if(element instanceof Measurement){
						measurementSelected((Measurement)element);
					}else if (element instanceof StatisticsType) {
						statisticsTypeSelected((StatisticsType)element);
					}else{
						clearFields();
					}
				}	
			}
		});
	}

	protected void clearFields() {
		statisticField.setText("");
		measurementField.setText("");
		agendaField.setText("");
		// Validating after the clear disables OK, because the statistic text is now blank in both
		// subclasses' rules.
		validateOK();
	}
	
	protected void setOKenabled(boolean enabled){
		// Usable only after create has built the button bar; before that, getButton has no OK
		// button to return.
		getButton(IDialogConstants.OK_ID).setEnabled(enabled);
	}
	
	protected void measurementSelected(Measurement measurement) {
		StatisticsType statisticsType = measurement.getDefaultStatType();
		// A measurement without a default statistics type changes nothing, so the fields, the
		// element and the OK state keep the previous selection.
		if(statisticsType != null){
			updateMeasurementElement(measurement, statisticsType);
		}
	}

	protected void statisticsTypeSelected(StatisticsType statisticsType){

		//selected statistic so set the measurement & agenda too
		Measurement measurement = (Measurement) statisticsType.getParent().getParent();

		updateMeasurementElement(measurement, statisticsType);
	}

	protected void updateMeasurementElement(Measurement measurement, StatisticsType statisticsType) {
		// The model element and the text fields are written together, so after this call the
		// element matches what the dialog shows.
		measurementElement.setStatistics(statisticsType.getStatisticsEnum());
		measurementElement.setDefault(statisticsType.isDefault());
		statisticField.setText(statisticsType.getStatisticsEnum().getNameAndScope());
		measurementElement.setMeasurementName(measurement.toString());
		measurementField.setText(measurement.toString());
		measurementElement.setMeasurement(measurement);

		// The agenda is taken from the Generator two levels above the measurement, the same parent
		// walk used for the statistics type.
		Generator generator = (Generator) measurement.getParent().getParent();
		measurementElement.setAgendaName(generator.toString());
		agendaField.setText(generator.toString());

		// Validation runs last so it sees the new statistic text; overrides that call super first
		// do their extra steps after it.
		validateOK();
	}
	
	abstract protected void validateOK();

	@Override
	protected Control createHelpControl(Composite parent) {
		// Keeps the help control's area white like the rest of the dialog.
		parent.setBackground(whiteColor);
		return super.createHelpControl(parent);
	}

}
