/*
 * Edits a Filter: the user picks a statistic from the session tree, an operator from a combo, and
 * a number to compare with. On create, once the base dialog and its buttons exist,
 * updateFilterData preselects the filter's stored statistic, operator and value if the filter
 * already has an operator. Each statistic selection also queries the database for that
 * measurement's min and max, shows the range and preloads the value with the min. validateOK
 * enables OK only when a statistic is chosen and either the operator is a null test or the value
 * matches the configured pattern. okPressed then writes the choices back into the same Filter.
 */
package com.zentera.webload.reporter.ui.dialogs.statistic;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.Filter;
import com.zentera.webload.reporter.model.interfaces.IStatistic;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.statistics.Measurement;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.model.statistics.StatisticsType;
import com.zentera.webload.reporter.utils.Operators;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.slf4j.LoggerFactory;

/**
 * The StatisticsFilter class is a dialog that presents the defined measurements
 * for a statistic and allows an operator & value to be defined.
 */
public class StatisticsFilterDialog extends StatisticDialog {

	/**
	 * The caller's filter; it is read to preload the dialog and written only in okPressed.
	 */
	private Filter filter;
	
	public StatisticsFilterDialog(Shell parentShell, Session session, Filter filter) {
		super(parentShell, session);
		this.filter = filter;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.StatisticsFilterDialog_0);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.zentera.webload.Reporter.Filtering_by_Statistics-based_Time");
	}
	
	@Override
	public void create() {
		super.create();
		
		// Must follow super.create: preloading selects a statistic, which calls validateOK and
		// therefore needs the OK button.
		updateFilterData();
	}

	@Override
	protected void createFilterArea(Composite comp) {
		// Measurements group
		Group filterGroup = new Group(comp, SWT.NONE);
		filterGroup.setText(Messages.StatisticsFilterDialog_1);
		filterGroup.setBackground(whiteColor);
		
		GridData measurementGroupGridData = new GridData();
		measurementGroupGridData.grabExcessHorizontalSpace = true;
		measurementGroupGridData.horizontalAlignment = GridData.FILL;
		measurementGroupGridData.horizontalSpan = StatisticDialog.WIDGET_COLUMNS;
		measurementGroupGridData.verticalIndent = 10;
		filterGroup.setLayoutData(measurementGroupGridData);
		
		// Seven equal columns; each row of labels and of fields spans 1 agenda + 3 measurement + 1
		// statistic + 1 operator + 1 value = 7, and the range row below is 1 label + 6 text = 7.
		GridLayout layout = new GridLayout(7, true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		
		filterGroup.setLayout(layout);
		
		// Agenda Field
		Label agendaLabel = new Label(filterGroup, SWT.BORDER);
		agendaLabel.setText(Messages.StatisticsFilterDialog_2);
		GridData data = new GridData(GridData.FILL, SWT.NONE, true, false);
		agendaLabel.setLayoutData(data);
		
		// Measurement Field
		Label measurementLabel = new Label(filterGroup, SWT.BORDER);
		measurementLabel.setText(Messages.StatisticsFilterDialog_3);
		GridData measurementData = new GridData(GridData.FILL, SWT.NONE, true, false);
		measurementData.horizontalSpan = 3;
		measurementLabel.setLayoutData(measurementData);

		// Statistics Field
		Label statisticLabel = new Label(filterGroup, SWT.BORDER);
		statisticLabel.setText(Messages.StatisticsFilterDialog_4);
		statisticLabel.setLayoutData(data);
		
		// Operator Field
		Label operatorLabel = new Label(filterGroup, SWT.BORDER);
		operatorLabel.setText(Messages.StatisticsFilterDialog_5);
		operatorLabel.setLayoutData(data);
		
		// Value Field
		Label valueLabel = new Label(filterGroup, SWT.BORDER);
		valueLabel.setText(Messages.StatisticsFilterDialog_6);
		valueLabel.setLayoutData(data);

		// Agenda Field
		agendaField = new Text(filterGroup, SWT.READ_ONLY | SWT.BORDER);
		agendaField.setBackground(whiteColor);
		data = new GridData(GridData.FILL, SWT.NONE, true, false);
		agendaField.setLayoutData(data);
		
		// Measurement Field
		measurementField = new Text(filterGroup, SWT.READ_ONLY | SWT.BORDER);
		measurementField.setBackground(whiteColor);
		
		measurementData = new GridData(GridData.FILL, SWT.NONE, true, false);
		measurementData.horizontalSpan = 3;
		measurementField.setLayoutData(measurementData);

		// Statistics Field
		statisticField = new Text(filterGroup, SWT.READ_ONLY | SWT.BORDER);
		statisticField.setBackground(whiteColor);
		statisticField.setLayoutData(data);

		// Operator Field
		operatorsCombo = new CCombo(filterGroup, SWT.BORDER | SWT.READ_ONLY |  SWT.FLAT);
		operatorsCombo.setBackground(whiteColor);
		// Item order matters: the selection index is used directly as a position in
		// Operators.values(), both here and in okPressed.
		operatorsCombo.setItems(Operators.getOperatorUINames());
		// Selecting in code fires no selection event, so the operator field stays null until the
		// user picks an operator or a filter is preloaded.
		operatorsCombo.select(0);
		operatorsCombo.setLayoutData(data);
		
		// Value Field
		valueField = new Text(filterGroup, SWT.SINGLE | SWT.BORDER);
		valueField.setText(Messages.StatisticsFilterDialog_7);
		valueField.setLayoutData(data);
		

		createDiscriptionArea(filterGroup);
		
	}

	// Value range label and read only text below the filter fields
	private void createDiscriptionArea(Composite comp) {
		Label descriptionslabel = new Label(comp, SWT.FLAT | SWT.READ_ONLY);
		descriptionslabel.setBackground(whiteColor);
		descriptionslabel.setText(Messages.StatisticsFilter_widget_value_range_label);
		GridData labelGridData = new GridData();
		labelGridData.verticalIndent = 20;
		descriptionslabel.setLayoutData(labelGridData);
		
		descriptions = new Text(comp, SWT.READ_ONLY | SWT.BORDER);
		descriptions.setBackground(descriptions.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		
		GridData descriptionsData = new GridData(GridData.FILL, SWT.NONE, true, false);
		descriptionsData.horizontalSpan = WIDGET_COLUMNS - 1;
		descriptionsData.verticalIndent = 20;
		descriptions.setLayoutData(descriptionsData);
	}

	protected void attachListeners() {
		// Add listener to enable the OK button
		operatorsCombo.addSelectionListener(new SelectionAdapter() {
			 public void widgetSelected(SelectionEvent e) {
				 // Maps the combo index to the enum by position.
				 operator = Operators.values()[operatorsCombo.getSelectionIndex()];
				 
				 // Null tests need no value, so the value field is disabled and OK depends only on
				 // the statistic.
				 if (Operators.IS_NULL.equals(operator) || Operators.IS_NOT_NULL.equals(operator)){
					 valueField.setEnabled(false);					 
					 validateOK();
				 }else{
					 valueField.setEnabled(true);
					 // Only an empty value is handled here; a non-empty one keeps the OK state
					 // from the last validateOK, which reruns on every value edit.
					 if(valueField.getText().isEmpty()){
						 setOKenabled(false);
						 infoLabel.setText("Please enter value.");
					 }
				 }
			}
		});
		
		ModifyListener valueFieldListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Fires on typing and on every setText from code, such as the min value written
				// after a statistic selection, so the OK state follows the value field.
				validateOK();				
			}
		};
		
		valueField.addModifyListener(valueFieldListener);
		
		super.attachListeners();
	}

	private void updateFilterData() {
		// A filter with no operator is treated as new, and nothing is preselected.
		operator = filter.getOperator(); 
		// Without a statistic definition the dialog is being cancelled.
		if(operator !=  null && statistic != null) {
			ArrayList<MeasurementElement> measurementsList = new ArrayList<MeasurementElement>();
			ArrayList<MeasurementElement> notFoundList = new ArrayList<MeasurementElement>();
			measurementsList.add(filter.getMeasurementElement());
			// The resolved entries come back as the result; the branch below treats a non-empty
			// notFoundList as no match and only logs it.
			ArrayList<IStatistic> measurementElements = statistic.getMeasurementElements(measurementsList, notFoundList);
			if (notFoundList.isEmpty()){
				// Expands down to the stored statistic so that its tree item exists before
				// testFindItem looks for it; a null item skips only the visual selection.
				treeViewer.expandToLevel(measurementElements.get(0), 0);
				TreeItem treeItem = (TreeItem)treeViewer.testFindItem(measurementElements.get(0));
				 if (treeItem != null)
				   tree.setSelection(treeItem);
				 // Fills the fields, the min/max range and the measurement element as a user click
				 // would; the cast assumes the first resolved entry is a StatisticsType.
				 statisticsTypeSelected((StatisticsType)measurementElements.get(0));
			}else{
				LoggerFactory.getLogger(getClass()).error("Couldn't find predefine measurement element of filter in statistic definition");
			}
			String strValue = "";
			// The stored value overrides the min written by the selection above, so a stored 250.0
			// replaces a min of 0.0; okPressed stores null only for null-test operators, so the
			// field is then emptied and disabled.
			if (filter.getValue() != null)
				strValue = filter.getValue().toString();
			else{
				valueField.setEnabled(false);
			}
			valueField.setText(strValue);
			// CCombo.setText selects the matching item but fires no selection event, so the combo
			// listener does not run, which is why the value field's state is set directly above.
			operatorsCombo.setText(operator.uiName());
		}
	}

	protected void updateMeasurementElement(Measurement measurement, StatisticsType statisticsType) {
		// Base fields and validation run first; the range query then adds the description and the
		// default value.
		super.updateMeasurementElement(measurement, statisticsType);
		
		try {
			float[] result = database.MinMaxValues(measurement.getId(), statisticsType.getStatisticsEnum().getSqlFiled()); 
			// The result holds the minimum at index 0 and the maximum at index 1.
			float min = result[0];
			float max = result[1];
			
			// With a min of 0.5 and a max of 12.0, for example, both numbers fill the range
			// message and the value becomes 0.5, whose modify event reruns validateOK.
			descriptions.setText(MessageFormat.format(Messages.StatisticsFilterDialog_9, min, max));
			// change default value to min value
			valueField.setText(String.valueOf(min));
		} catch (SQLException e) {
			LoggerFactory.getLogger(getClass()).error("Database error getting min/max values for measurement " +  measurement.toString(), e);
			// On a database error the range shows a fixed message and the value field keeps its
			// previous text.
			descriptions.setText(Messages.StatisticsFilterDialog_11);
		}
	}

	protected void clearFields() {
		// Resets the filter-only fields before the base class clears the rest and validates, so
		// validation sees the reset value.
		descriptions.setText("");
		valueField.setText(Messages.StatisticsFilterDialog_7);
		super.clearFields();
	}
	
	@Override 
	protected void validateOK() {
		// There are three outcomes: no statistic disables OK with the prompt; a null-test operator
		// or a value matching the configured pattern enables it; anything else disables it with an
		// error. While the operator is still null, the value must match the pattern.
		if (StringUtils.isBlank(statisticField.getText())){
			infoLabel.setText(Messages.StatisticsFilterDialog_14);
			setOKenabled(false);
			return;
		}else if (Operators.IS_NULL.equals(operator) || Operators.IS_NOT_NULL.equals(operator)
				|| valueField.getText().matches(Messages.StatisticsFilterDialog_15)) {	
			infoLabel.setText("");
			setOKenabled(true);
		} else{
			setOKenabled(false);
			infoLabel.setText(Messages.StatisticsFilterDialog_17);
		}
		
	}
	
	@Override
	protected void okPressed() {
		Float value = null;
		
		// Only value operators read the text; Float.parseFloat throws NumberFormatException on
		// text it cannot parse.
		if (!Operators.IS_NULL.equals(operator) && ! Operators.IS_NOT_NULL.equals(operator)){
			String strValue = valueField.getText();
			value = Float.parseFloat(strValue);
		} 
		
		// The operator is taken from the combo's current index rather than from the operator
		// field, and the dialog's single measurementElement is handed to the filter.
		filter.setFilterData(measurementElement, Operators.values()[operatorsCombo.getSelectionIndex()], value);
		
		// Closes with the OK return code only after the filter has been updated.
		super.okPressed();
	}

	/**
	 * Returns the same Filter object given to the constructor, which is updated only if OK was
	 * pressed.
	 */
	public Filter getFilter() {
		return filter;
	}
}
