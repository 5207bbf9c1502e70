/*
 * Lets the user choose one statistic from the session's statistics tree for a chart axis. The base
 * StatisticDialog builds the tree, loads the session's statistic definition and fills the shared
 * MeasurementElement on each selection. This subclass adds only three read-only fields (agenda,
 * measurement and statistic) under the tree, plus its own OK rule. After the dialog closes, the
 * caller reads the chosen statistic through getMeasurementElement.
 */
package com.zentera.webload.reporter.ui.dialogs.statistic;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class CustomAxisDialog extends StatisticDialog {

	public CustomAxisDialog(Shell parentShell, Session session) {
		super(parentShell, session);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.CustomAxisDialog_0);
		
		// Ties the shell to a workbench help context, so the help control the base class enables
		// opens this topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.zentera.webload.Reporter.Selecting_Measurements_Interactive_Chart");
	}

	@Override
	protected void createFilterArea(Composite comp) {
		// Measurements group
		Group filterGroup = new Group(comp, SWT.NONE);
		filterGroup.setBackground(whiteColor);
		
		GridData measurementGroupGridData = new GridData();
		measurementGroupGridData.grabExcessHorizontalSpace = true;
		measurementGroupGridData.horizontalAlignment = GridData.FILL;
		measurementGroupGridData.horizontalSpan = StatisticDialog.WIDGET_COLUMNS;
		measurementGroupGridData.verticalIndent = 10;
		filterGroup.setLayoutData(measurementGroupGridData);
		
		// Three equal columns: the three labels fill the first row and the three read-only fields
		// the second, each field under its label.
		GridLayout layout = new GridLayout(3, true);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		
		filterGroup.setLayout(layout);
		
		// Agenda Field
		Label agendaLabel = new Label(filterGroup, SWT.BORDER);
		agendaLabel.setText(Messages.StatisticsFilterDialog_2);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);
		agendaLabel.setLayoutData(data);
		
		// Measurement Field
		Label measurementLabel = new Label(filterGroup, SWT.BORDER);
		measurementLabel.setText(Messages.StatisticsFilterDialog_3);
		measurementLabel.setLayoutData(data);

		// Statistics Field
		Label statisticLabel = new Label(filterGroup, SWT.BORDER);
		statisticLabel.setText(Messages.StatisticsFilterDialog_4);
		statisticLabel.setLayoutData(data);
		
		// Agenda Field
		agendaField = new Text(filterGroup, SWT.READ_ONLY | SWT.BORDER);
		agendaField.setBackground(whiteColor);
		data = new GridData(GridData.FILL, SWT.NONE, true, false);
		agendaField.setLayoutData(data);
		
		// Measurement Field
		measurementField = new Text(filterGroup, SWT.READ_ONLY | SWT.BORDER);
		measurementField.setBackground(whiteColor);
		
		measurementField.setLayoutData(data);

		// Statistics Field
		statisticField = new Text(filterGroup, SWT.READ_ONLY | SWT.BORDER);
		statisticField.setBackground(whiteColor);
		statisticField.setLayoutData(data);
	}

	@Override
	protected void validateOK() {
		// OK needs only a statistic here, since there is no operator or value to check; blank also
		// covers the empty text set by clearFields.
		if (StringUtils.isBlank(statisticField.getText())){
			infoLabel.setText(Messages.StatisticsFilterDialog_14);
			setOKenabled(false);
			return;
		}else{
			infoLabel.setText("");
			setOKenabled(true);
		}	
	}

	/**
	 * Returns the single element the base class updates in place on each tree selection, so it
	 * holds the last selection, or its initial state if nothing was selected.
	 */
	public MeasurementElement getMeasurementElement() {
		return measurementElement;
	}
}
