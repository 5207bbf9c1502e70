/*
 * Lists a report's validation results in a table and ties the selected row to chart highlighting
 * and a description field. update loads the list for summary or detailed mode from the report's
 * custom part into a TableViewer. The viewer's content and label providers turn each
 * ValidationFailure into one row. Selecting a row fills the description and asks the ChartPage to
 * highlight that failure. Losing focus after a selection clears the highlight. A toggle button
 * switches the stored detail flag and marks the report's custom part dirty.
 */
package com.zentera.webload.reporter.ui.widgets;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.enums.ValidationSeverity;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.ui.editors.ChartPage;
import com.zentera.webload.reporter.validation.ValidationFailure;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ValidationWidget {

	/**
	 * The viewer input must be a List of ValidationFailure; getElements casts it and returns its
	 * array, and other input types fail on the cast.
	 */
	private class ValidationContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			@SuppressWarnings("unchecked")
			List<ValidationFailure> list = (List<ValidationFailure>) inputElement;
			return (list).toArray();
		}

		@Override
		public void dispose() {

		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

	}

	/**
	 * Column order here must match the TableColumns created in createContents: occurrence,
	 * severity icon, level, rule name, group, threshold.
	 */
	private class ValidationLabelProvider implements ITableLabelProvider {
		@Override
		public void addListener(ILabelProviderListener listener) {

		}

		@Override
		public void dispose() {

		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {

		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// Only column 1 carries an image. A passing result (severity NONE) uses the plugin's
			// success icon, and every other severity uses its JFace icon id.
			if (columnIndex == 1) {
				ValidationSeverity severity = ((ValidationFailure) element).getSeverity();

				if (severity.equals(ValidationSeverity.NONE)) {
					return Activator.getDefault().getImage("SUCCESS_ICON");
				}
				return JFaceResources.getImage(severity.getJfaceIconId());
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			ValidationFailure failure = (ValidationFailure) element;
			switch (columnIndex) {
			case 1:
				// The icon column shows no text.
				return null;
			case 0:
				return failure.getOccurrence();
			case 2:
				return failure.getSeverity().getLevel();
			case 3:
				return failure.getName();
			case 4:
				// Passing rows leave the group cell blank.
				if (failure.getSeverity().equals(ValidationSeverity.NONE)) {
					return "";
				}
				return failure.getGroup();
			case 5:
				return failure.getThreshold();
			default:
				break;
			}
			return null;
		}
	}

	private TableViewer tableViewer;
	private Table validationTable;
	private ChartPage chartPage;
	private Text descriptionText;
	/**
	 * Set by a row selection and cleared on focus loss, so the chart highlight is removed only
	 * once per selection, not on every focus change.
	 */
	private boolean hasFocus;

	public ValidationWidget(ChartPage chartPage) {
		this.chartPage = chartPage;
	}

	public void createContents(Composite parent, FormToolkit toolkit) {

		// Three columns: the table spans two rows in the first column, beside the label and
		// button, then the description below them.
		GridLayout sectionLayout = new GridLayout(3, false);

		parent.setLayout(sectionLayout);

		// Creating the table
		validationTable = toolkit.createTable(parent, SWT.FULL_SELECTION);
		toolkit.adapt(validationTable, true, true);
		validationTable.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		validationTable.setHeaderVisible(true);
		validationTable.setLinesVisible(true);
		GridData validationTableGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		validationTableGridData.heightHint = 60;
		validationTableGridData.verticalSpan = 2;
		validationTable.setLayoutData(validationTableGridData);

		TableColumn occurenceColumn = new TableColumn(validationTable, SWT.NONE);
		occurenceColumn.setText(Messages.Validation_Items);

		// severity icon column
		new TableColumn(validationTable, SWT.NONE);

		TableColumn levelColumn = new TableColumn(validationTable, SWT.NONE);
		levelColumn.setText("Level");

		TableColumn ruleName = new TableColumn(validationTable, SWT.NONE);
		ruleName.setText("Rule Name");

		TableColumn group = new TableColumn(validationTable, SWT.NONE);
		group.setText(Messages.Validation_Group);

		TableColumn threshold = new TableColumn(validationTable, SWT.NONE);
		threshold.setText("Threshold");

		int total = 0;
		Composite c = parent;

		// Walks up from the parent to the first ancestor with a laid-out width and uses that width
		// minus 303. If none has width yet, total stays 0.
		while (c != null) {
			if (c.getClientArea().width > 0) {
				total = c.getClientArea().width - 303;
				break;
			}
			c = c.getParent();
		}

		// column widths are given in fortieths of the total width
		if (total < 400) {
			// Width floor, which also covers the unlaid-out case. With total 400 the columns are
			// 50, 20, 40, 170, 100 and 40 pixels.
			total = 400;
		}

		TableLayout layout = new TableLayout();

		layout.addColumnData(new ColumnPixelData(total * 5 / 40, true));
		// The icon column has a fixed 20 pixels outside the fortieths; the five shares 5+4+17+10+4
		// add up to 40.
		layout.addColumnData(new ColumnPixelData(20, true));
		layout.addColumnData(new ColumnPixelData(total * 4 / 40, true));
		layout.addColumnData(new ColumnPixelData(total * 17 / 40, true));
		layout.addColumnData(new ColumnPixelData(total * 10 / 40, true));
		layout.addColumnData(new ColumnPixelData(total * 4 / 40, true));

		validationTable.setLayout(layout);

		// Each column is also packed to its header text after the pixel data is assigned.
		for (int i = 0, n = validationTable.getColumnCount(); i < n; i++) {
			validationTable.getColumn(i).pack();
		}

		tableViewer = new TableViewer(validationTable);
		tableViewer.setContentProvider(new ValidationContentProvider());
		tableViewer.setLabelProvider(new ValidationLabelProvider());

		// Fires on viewer selection changes. It shows the rule description and highlights the
		// failure in the chart; an empty selection gives a null first element and does nothing.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				Object element = selection.getFirstElement();
				if (element instanceof ValidationFailure) {
					String description = ((ValidationFailure) element).getDescription();
					// An empty or missing description falls back to the rule name, so the field
					// never shows stale text for a selected row.
					if (description == null || description.equals("")) {
						description = ((ValidationFailure) element).getName();
					}

					descriptionText.setText(description);
					ValidationWidget.this.highlightChart((ValidationFailure) element);
				}
			}
		});

		validationTable.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				this.selectionMade();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				this.selectionMade();
			}

			// Also runs on default selection (double-click or Enter). It arms hasFocus so the
			// later focus loss knows a highlight is active.
			private void selectionMade() {
				hasFocus = true;

				if (tableViewer == null || tableViewer.getSelection() == null) {
					return;
				}

				IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
				Object element = selection.getFirstElement();

				if (element instanceof ValidationFailure) {
					ValidationWidget.this.highlightChart((ValidationFailure) element);
				}
			}
		});

		validationTable.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent event) {
			}

			@Override
			public void focusLost(final FocusEvent event) {
				// Focus loss without a selection since the last one leaves the chart alone.
				if (hasFocus != true)
					return;
				hasFocus = false;
				ValidationWidget.this.highlightChart(null);
			}
		});
		
		toolkit.createLabel(parent, "Rule Description:");
		final Button viewButton = toolkit.createButton(parent, Messages.ValidationWidget_Detail_View, SWT.PUSH);
		GridData viewButtonGridData = new GridData(SWT.RIGHT, SWT.TOP, false, false);
		viewButtonGridData.widthHint = 120;
		viewButton.setLayoutData(viewButtonGridData);
		viewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The button's current label is the mode state: the detail label means summary
				// mode is active. Each click flips the report flag, the label and the first
				// column's header.
				if (viewButton.getText().equals(Messages.ValidationWidget_Detail_View)) {
					((Report) chartPage.getEditorInput()).getCustomReportPart().setDetailedValidation(true);
					viewButton.setText(Messages.ValidationWidget_Summary_View);
					occurenceColumn.setText(Messages.Validation_Time);

				} else {
					((Report) chartPage.getEditorInput()).getCustomReportPart().setDetailedValidation(false);
					viewButton.setText(Messages.ValidationWidget_Detail_View);
					occurenceColumn.setText(Messages.Validation_Items);

				}
				((Report) ValidationWidget.this.chartPage.getEditorInput()).setCustomPartDirty(true);
			}
		});
		
		// Read-only wrapping field that shows the description of the selected rule.
		descriptionText = toolkit.createText(parent, "", SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData descriptionTextGridData = new GridData(SWT.FILL, SWT.FILL, false, false);
		descriptionTextGridData.horizontalSpan = 2;
		descriptionTextGridData.heightHint = 45;
		descriptionTextGridData.widthHint = 200;
		descriptionText.setLayoutData(descriptionTextGridData);
		descriptionText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);

		
		toolkit.paintBordersFor(parent);
				
		PlatformUI.getWorkbench().getHelpSystem().setHelp(tableViewer.getControl(), "com.zentera.webload.Reporter.Modifying_Chart_Parameters");
		
	}

	/**
	 * Delegates to the owning ChartPage; passing null, as focusLost does, clears the highlight.
	 */
	protected void highlightChart(ValidationFailure validationFailure) {
		chartPage.highlightChart(validationFailure);
	}

	/**
	 * Replaces the table input with the failure list for the given mode, read from the report
	 * behind the ChartPage's editor input, then refreshes the rows.
	 */
	public void update(boolean isDetailedValidation) {
		tableViewer.setInput(((Report) chartPage.getEditorInput()).getCustomReportPart().getValidationResults()
				.getValidationFailure(isDetailedValidation));
		tableViewer.refresh();
	}

}
