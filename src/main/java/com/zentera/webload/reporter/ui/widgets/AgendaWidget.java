/*
 * Builds a form section around a checkable statistics tree and keeps a report template and a
 * session in step with what the user checks. In non-interactive mode the tree is filtered down to
 * generators, and checking or unchecking one adds it to or removes it from the session's agendas.
 * In interactive mode the whole statistics tree is shown, and checked measurements and statistics
 * are written to the template's custom measurements. A row of radio buttons and two read-only
 * combos choose the x-axis and the aggregation function, and correlation templates also get a
 * button and text for a correlation measurement. The constructor prepares the combo item arrays,
 * createContents builds the controls and attaches the listeners, and only then can setSession load
 * the session's statistic definition from the database and restore every control from the
 * template.
 */
package com.zentera.webload.reporter.ui.widgets;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.interfaces.IStatistic;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.statistics.Generator;
import com.zentera.webload.reporter.model.statistics.Measurement;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.model.statistics.MeasurementGroup;
import com.zentera.webload.reporter.model.statistics.MeasurementMatch;
import com.zentera.webload.reporter.model.statistics.StatisitcGroup;
import com.zentera.webload.reporter.model.statistics.StatisticDefinition;
import com.zentera.webload.reporter.model.statistics.StatisticsType;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.dialogs.statistic.CustomAxisDialog;
import com.zentera.webload.reporter.ui.providers.AgendaViewerSorter;
import com.zentera.webload.reporter.ui.providers.StatisticsContentProvider;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Widget for agenda selection
 * 
 */
public class AgendaWidget {

	/**
	 * Checkable viewer over the StatisticDefinition passed in by setSession; the listeners query
	 * and set its check states.
	 */
	private AgendaCheckedTreeViewer treeViewer;
    private Tree tree;
	private Session session;
	private Template template;
	private StatisticsContentProvider statisticsContentProvider;
	private Button xAxisTimeButton;
	private Button xAxisLoadButton;
	private Button xAxisPercentileButton;
	private Button xAxisCustomButton;
	private Button xAxisSummaryButton;
	private Button correlationButton;
	private Text correlationText;
	private CCombo xAxisCombo;
	private CCombo aggregationCombo;
	/**
	 * List handed to findMeasurementMatchs in setSession; the first time one of its elements is
	 * unchecked, updateMeasurementsList applies it to the template and sets this back to null, so
	 * it applies at most once per session load.
	 */
	private ArrayList<MeasurementElement> customMeasurements;
	/**
	 * Rebuilt on every interactive setSession as the full set of elements that should appear
	 * checked in the tree.
	 */
	private ArrayList<IStatistic> checkedElements;
	/**
	 * Reset to false by setSession and set to true after the first agenda check event; while
	 * false, a lone "Total" agenda is dropped as soon as another generator is checked.
	 */
	private boolean userTotal;
	private boolean isInteractive;
	private boolean isCorrelation;
	/**
	 * Display names shown in the x-axis combo; comboItemSelected turns a combo index into a
	 * measurement by looking up the name at that same index.
	 */
	private String[] comboItems;
	/**
	 * Display names for the aggregation combo; aggregationSelected turns an index back into a
	 * StatisticsEnum by matching these names.
	 */
	private String[] aggregationItems;
	private Label aggregationLabel;

	
	
	/**
	 * Filter showing only agendas, excluding the "PM@" and "_Performance@" generators
	 *
	 */
	class AgendaViewerFilter extends ViewerFilter {
			
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Accepts only Generator elements whose string form lacks either prefix, so
				// measurements, groups and statistics are all hidden while this filter is
				// installed.
				if( element instanceof Generator &&
						!((Generator)element).toString().startsWith("PM@") && 
							!((Generator)element).toString().startsWith("_Performance@"))
					return true;
				// Anything that is not a Generator is rejected, including children, so the
				// filtered tree is a flat list of agendas.
				return false;
			}
		}
	
	
	/**
	 * ctor
	 */
	public AgendaWidget(Template template) {	
		// The template is held for the widget's lifetime; every listener writes into its custom
		// measurements.
		this.template = template;
		// The interactive and correlation flags are read once here, and createContents and
		// setSession branch on these copies.
		isInteractive = template.isInteractive();
		
		isCorrelation = template.isCorrelation();
		
		// Regression templates get five session/measurement orderings for the summary x-axis,
		// while other templates get only the two grouping options.
		if (template.isRegression()) {
			
			comboItems = new String[5]; 
			comboItems[0] = MeasurementElement.SESSION_OVER_MEASUREMENT.getMeasurementName(); 
			comboItems[1] = MeasurementElement.SESSION_OVER_NAME.getMeasurementName();
			comboItems[2] = MeasurementElement.MEASUREMENT_OVER_SESSION.getMeasurementName();
			comboItems[3] = MeasurementElement.NAME_OVER_SESSION.getMeasurementName();		
			comboItems[4] = MeasurementElement.MEASUREMENT_OVER_SESSION_DESCENDING.getMeasurementName();	
		}
		else {
			comboItems = new String[2]; 
			comboItems[0] = MeasurementElement.GROUP_BY_SERIES.getMeasurementName(); 
			comboItems[1] = MeasurementElement.GROUP_BY_CATEGORY.getMeasurementName();
		}
		
		// The order here is the combo order, so index 0 (SUM_AVERAGE's display name) is the
		// default picked by select(0) when no function is stored.
		aggregationItems = new String[5];
		aggregationItems[0] = StatisticsEnum.SUM_AVERAGE.getDisplayName();
		aggregationItems[1] = StatisticsEnum.SUM_SUM.getDisplayName();
		aggregationItems[2] = StatisticsEnum.SUM_COUNT.getDisplayName();
		aggregationItems[3] = StatisticsEnum.SUM_MIN.getDisplayName();
		aggregationItems[4] = StatisticsEnum.SUM_MAX.getDisplayName();
	}
	
	
	/**
	 * create the contents of the section
	 * @param parent - the parent composite
	 * @param toolkit - the toolkit
	 */
	public void createContents(Composite parent, FormToolkit toolkit) {
		
		//Nine colums for interactive reports
		int widgetColumns = 1;
		// In interactive mode the x-axis row fills nine columns: label (1) + five radios (5) +
		// x-axis combo (1) + aggregation label (1) + aggregation combo (1) = 9. The tree spans the
		// whole row above it.
		if( isInteractive )
			widgetColumns = 9;
		
		GridLayout sectionLayout = new GridLayout(widgetColumns, false);
		parent.setLayout(sectionLayout);  	    	   	       	        	    
		
		
		//create the viewer
		treeViewer = new AgendaCheckedTreeViewer(parent, SWT.BORDER);
		   
	    // The tree's GridData is kept in a local so the mode branches below can adjust its hints
	    // after it is attached.
	    tree = treeViewer.getTree();
		GridData treeViewerData = new GridData();
		treeViewerData.horizontalSpan = widgetColumns;
	    tree.setLayoutData(treeViewerData);
		
	    statisticsContentProvider = new StatisticsContentProvider();
	    // Expansion is turned off before the provider is installed and set to the real mode value
	    // after the mode branches.
	    statisticsContentProvider.setExpandTree(false);
	    treeViewer.setContentProvider(statisticsContentProvider);
	    treeViewer.setLabelProvider(new LabelProvider());
	    treeViewer.setSorter(new AgendaViewerSorter());	    
	    
	    // Built in both modes, but only the non-interactive branch leaves it installed on the
	    // viewer.
	    AgendaViewerFilter agendaViewerFilter = new AgendaViewerFilter();
	    
	    //help
	    IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
	    
	    //interactive settings
	    if( isInteractive ) {
	    	// Interactive charts need measurements and statistics, so no generator-only filtering
	    	// applies.
	    	treeViewer.removeFilter(agendaViewerFilter);	    
		    
	    	// The tall tree fills the width; in non-interactive mode it is instead a short box of
	    	// fixed width.
	    	treeViewerData.heightHint = 400;
		    treeViewerData.horizontalAlignment = SWT.FILL;
		    
		    if( isCorrelation ) {
		    	helpSystem.setHelp(treeViewer.getControl(), "com.zentera.webload.Reporter.Selecting_Measurements_Interactive_Chart");
		    }
		    else {
		    	helpSystem.setHelp(treeViewer.getControl(), "com.zentera.webload.Reporter.Selecting_Measurements_Interactive_Chart");
		    }
	    }
	    //non-interactive settings
	    else {
	    	// Static charts pick agendas only, so the tree shows nothing but generators.
	    	treeViewer.addFilter(agendaViewerFilter);
	    	
	    	treeViewerData.heightHint = 100;
		    treeViewerData.widthHint = 400;
		    
		    helpSystem.setHelp(treeViewer.getControl(), "com.zentera.webload.Reporter.Selecting_Agendas_Static_Chart");
	    }
	    
	    statisticsContentProvider.setExpandTree(isInteractive);
	    // Only the interactive tree stretches to take spare horizontal space.
	    treeViewerData.grabExcessHorizontalSpace = isInteractive;
	    
	    // Passes the mode on to the viewer.
	    treeViewer.setCustomReport(isInteractive);
	    
	    if(isInteractive) {
	    	
	    
	    	if( isCorrelation ) {
	    		// The correlation button and its text share one row: the button spans 2 columns
	    		// and the text takes the remaining widgetColumns-2 = 7.
	    		correlationButton = toolkit.createButton(parent, Messages.AgendaWidget_1, SWT.PUSH);
			    GridData correlationButtonData = new GridData(SWT.FILL, SWT.FILL, false, false);
			    correlationButtonData.horizontalSpan = 2;
			    correlationButtonData.heightHint = 15;
			    correlationButton.setLayoutData(correlationButtonData);
			    
			    correlationText = toolkit.createText(parent, "");
			    // Read-only; the text changes only through the correlation dialog or setSession.
			    correlationText.setEditable(false);
				correlationText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				GridData correlationTextData = new GridData(SWT.FILL, SWT.FILL, true, true);
				correlationTextData.horizontalSpan = widgetColumns-2;
				correlationText.setLayoutData(correlationTextData);
				// Marks the text for a border, which toolkit.paintBordersFor(parent) draws at the
				// end of createContents.
				correlationText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
				
				// Attached only in correlation mode because only then do the button and text
				// exist.
				attachCorrelationListener();
	    	}
		    
		    //x-axis settings
		    toolkit.createLabel(parent, Messages.AgendaWidget_2);
		    
		    xAxisTimeButton = toolkit.createButton(parent, Messages.AgendaWidget_3, SWT.RADIO);
		    // The "mode" string is parsed by the shared radio listener: 0 time, 2 load, 3
		    // percentile, 1 summary, 4 custom.
		    xAxisTimeButton.setData("mode", "0");
		    // Time is the initial axis, which matches the default setSession writes when the
		    // template has none.
		    xAxisTimeButton.setSelection(true);
		    
		    xAxisLoadButton = toolkit.createButton(parent, Messages.AgendaWidget_4, SWT.RADIO);
		    xAxisLoadButton.setData("mode", "2");
	    	
		    xAxisPercentileButton = toolkit.createButton(parent, Messages.AgendaWidget_5, SWT.RADIO);
		    xAxisPercentileButton.setData("mode", "3");
		    
		    xAxisSummaryButton = toolkit.createButton(parent, Messages.AgendaWidget_6, SWT.RADIO);
		    xAxisSummaryButton.setData("mode", "1");
		    
		    // Correlation templates cannot use a summary x-axis.
		    if( isCorrelation )
		    	xAxisSummaryButton.setEnabled(false);
		    
		    xAxisCustomButton = toolkit.createButton(parent, Messages.AgendaWidget_7, SWT.RADIO);
		    xAxisCustomButton.setData("mode", "4");
		    
		    // Read-only combo that either lists the summary options or shows the custom axis as
		    // text; it is enabled only for the summary axis.
		    xAxisCombo = new CCombo(parent, SWT.FLAT);
		    xAxisCombo.setEditable(false);
		    xAxisCombo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		    GridData comboGridData = new GridData();
		    comboGridData.grabExcessHorizontalSpace = true;
		    comboGridData.horizontalAlignment = SWT.FILL;
		    xAxisCombo.setLayoutData(comboGridData);
		    xAxisCombo.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		    
		    //aggregation settings  
		    aggregationLabel = toolkit.createLabel(parent, "Aggregate by:");
		    // One GridData with right alignment and width 120 is set on both the aggregation label
		    // and the aggregation combo.
		    GridData aggrGridData = new GridData();
		    aggrGridData.horizontalAlignment = SWT.RIGHT;
		    aggrGridData.widthHint = 120;
		    aggregationLabel.setLayoutData(aggrGridData);
		    
		    aggregationCombo = new CCombo(parent, SWT.FLAT);
		    aggregationCombo.setEditable(false);
		    aggregationCombo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));		    
		    aggregationCombo.setLayoutData(aggrGridData);
		    aggregationCombo.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		    
		    // Attached only in interactive mode because the radios and combos are created only
		    // there.
		    attachButtonsListeners();
	    }
	    
		toolkit.paintBordersFor(parent);
		
		// The check listener is attached in both modes; generator handling covers non-interactive
		// mode and the other handlers cover interactive mode.
		attachTreeListener();
	}
	
	
	/**
	 * attach a listener for the correlation button
	 */
	private void attachCorrelationListener() {
		
		Listener modeListener = new Listener() {
			
			public void handleEvent(Event e) {			
				
				// The dialog is built on the session stored by setSession, so the measurements it
				// offers come from the currently loaded session.
				CustomAxisDialog statisticDialog = new CustomAxisDialog(tree.getShell(), session);					
				  			
				int result = statisticDialog.open();
	  		
				if( result == Window.OK ) {							
					
					MeasurementElement correlationMeasurement = statisticDialog.getMeasurementElement();
					
					// On OK the measurement is stored in the template first and then shown; on
					// cancel neither the template nor the text changes.
					template.getCustomMeasurements().setCorrelationMeasurement(correlationMeasurement);
					correlationText.setText(correlationMeasurement.toShortString());
				}
			}
			
		};		
		correlationButton.addListener(SWT.Selection, modeListener);
	}
	
	
	/**
	 * attach a listener for the buttons
	 */
	private void attachButtonsListeners() {
		
		// One listener serves all five radios. SWT sends a Selection event both to the radio that
		// gets selected and to the one that loses selection, so each branch checks its own
		// button's selection to act only for the newly selected one.
		Listener modeListener = new Listener() {
			
			public void handleEvent(Event e) {			
				
				// Reads the mode tag set in createContents; a button without it would make
				// parseInt fail.
				int mode = Integer.parseInt((String)e.widget.getData("mode"));
				boolean isAggregation = true;
				
				// Clears stale summary or custom text from the combo whenever one of the three
				// fixed axes is selected.
				if( (xAxisTimeButton.getSelection() || 
						xAxisLoadButton.getSelection() || 
							xAxisPercentileButton.getSelection()) &&
								StringUtils.isNotBlank(xAxisCombo.getText()))
					xAxisCombo.setText("");
				
				// The time axis takes no aggregation function.
				if( mode == 0 && xAxisTimeButton.getSelection() ) {
					
					isAggregation = false;
					xAxisCombo.setEnabled(false);
					xAxisCombo.setText("");
					template.getCustomMeasurements().setxAxis(MeasurementElement.TIME_MEASUREMENT);
				}
				else if( mode == 1 && xAxisSummaryButton.getSelection() ) {
						
					// The summary axis refills the combo, selects its first entry and writes that
					// entry as the axis, so the template always holds a concrete summary
					// measurement. In a regression template this is the SESSION_OVER_MEASUREMENT
					// option.
					xAxisCombo.setItems(comboItems);
					xAxisCombo.setEnabled(true);
					xAxisCombo.select(0);
					comboItemSelected(0);
				}
				else if( mode == 2 && xAxisLoadButton.getSelection() ) {
						
					xAxisCombo.setEnabled(false);
					xAxisCombo.setText("");
					template.getCustomMeasurements().setxAxis(MeasurementElement.TOTAL_LOADSIZE_MEASUREMENT);
				}
				else if( mode == 3 && xAxisPercentileButton.getSelection() ) {
					
					isAggregation = false;
					xAxisCombo.setEnabled(false);
					xAxisCombo.setText("");
					template.getCustomMeasurements().setxAxis(MeasurementElement.PERCENTILE_MEASUREMENT);
				}
				else if( mode == 4 && xAxisCustomButton.getSelection() ) {
					
					// The combo can still be enabled from a summary selection; it is cleared and
					// disabled because here it only displays the chosen custom axis.
					if( xAxisCombo.getEnabled() ) {
						xAxisCombo.setText("");
						xAxisCombo.setEnabled(false);
					}
					
					CustomAxisDialog statisticDialog = new CustomAxisDialog(tree.getShell(), session);
					  			
					int result = statisticDialog.open();
		  		
					// On OK the chosen measurement becomes the x-axis and its short form is shown
					// in the combo.
					if( result == Window.OK ) {							
						
						MeasurementElement measurementElement = statisticDialog.getMeasurementElement();
						template.getCustomMeasurements().setxAxis(measurementElement);
						xAxisCombo.setText(measurementElement.toShortString());																							
					}
					else if( StringUtils.isBlank(xAxisCombo.getText()) ) {
						xAxisCustomButton.setSelection(false);
						xAxisTimeButton.setSelection(true);
						isAggregation = false;
						template.getCustomMeasurements().setxAxis(MeasurementElement.TIME_MEASUREMENT);
					}
				}
				
				// Load, summary and custom axes use aggregation: a function already stored in the
				// template is kept, otherwise the first item is selected and stored.
				if( isAggregation ) {
					aggregationCombo.setEnabled(true);
					
					StatisticsEnum aggregationFunction = template.getCustomMeasurements().getAggregationFunction();
					if( aggregationFunction != null ) {
						aggregationCombo.setText(aggregationFunction.getDisplayName());
					}
					else {
						aggregationCombo.select(0);		
						aggregationSelected(0);
					}
				}
				else {
					// Time and percentile axes show "N/A" and store a null function so the
					// template holds no aggregation for them.
					aggregationCombo.setEnabled(false);
					aggregationCombo.setText("N/A");
					template.getCustomMeasurements().setAggregationFunction(null);
				}
					
				aggregationCombo.setEnabled(isAggregation);
				
			}
		};		
		xAxisTimeButton.addListener(SWT.Selection, modeListener);
		xAxisLoadButton.addListener(SWT.Selection, modeListener);
		xAxisPercentileButton.addListener(SWT.Selection, modeListener);
		xAxisSummaryButton.addListener(SWT.Selection, modeListener);
		xAxisCustomButton.addListener(SWT.Selection, modeListener);
			
		
		//combo selection
		xAxisCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				comboItemSelected(xAxisCombo.getSelectionIndex());
			}
		});
		
		aggregationCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				aggregationSelected(aggregationCombo.getSelectionIndex());
			}
		});
	}
	
	/**
	 * Maps a combo index to the first StatisticsEnum whose display name equals
	 * aggregationItems[index], e.g. index 1 gives SUM_SUM's display name and so stores SUM_SUM. If
	 * no constant matches, the stored function is left unchanged.
	 */
	protected void aggregationSelected(int index) {
		String selected = aggregationItems[index];
		
		
		for( StatisticsEnum statistics : StatisticsEnum.values() ) {
			if( statistics.getDisplayName().equals(selected) ) {
				template.getCustomMeasurements().setAggregationFunction(statistics);
				return;
			}
		}
			
	}


	/**
	 * @param index combo index
	 */
	protected void comboItemSelected(int index) {
		
		// Finds the special measurement whose name equals the combo entry at this index and stores
		// it as the x-axis; a name not among SPECIAL_MEASUREMENTS leaves the axis unchanged.
		String selected = comboItems[index];
		
		for( MeasurementElement specialMeasurementElement : MeasurementElement.SPECIAL_MEASUREMENTS ) {
			if( specialMeasurementElement.getMeasurementName().equals(selected) ) {
				template.getCustomMeasurements().setxAxis(specialMeasurementElement);
				return;
			}
		}
	}


	/**
	 * attach a listener to the tree viewer
	 */
	private void attachTreeListener() {
		
		// Sends each check change to a handler chosen by the element's type.
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				
				Object element = event.getElement();
				
				// A separate if rather than part of the chain below, so generator handling runs
				// independently of the measurement handlers.
				if( element instanceof Generator )
					generatorStateChanged((Generator)element, event.getChecked());
				
				// Only the statistic group whose name equals ScopeEnum.CURRENT is handled; checks
				// on other statistic groups change nothing in the template.
				if( element instanceof MeasurementGroup )
					MeasurementGroupStateChanged((MeasurementGroup)element, event.getChecked());					
				else if( element instanceof Measurement )
					measurementStateChanged((Measurement)element, event.getChecked());

				else if( element instanceof StatisitcGroup  &&  ((StatisitcGroup)element).getGroupName().equals(StatisticsEnum.ScopeEnum.CURRENT) )
					StatisitcGroupStateChanged((StatisitcGroup)element, event.getChecked());
				
				else if( element instanceof StatisticsType)
					statisticsTypeStateChanged((StatisticsType)element, event.getChecked());	
			}

		});
	}

	/**
	 * fires when Measurement Group item is checked/unchecked
	 * @param measurementGroup measurementGroup
	 * @param checked checked
	 */
	private void MeasurementGroupStateChanged(MeasurementGroup measurementGroup, boolean checked) {

		// Each child of a measurement group is cast to Measurement, so the children must be
		// measurements; each gets the same handling as if it were checked directly.
		for (IStatistic measurement : measurementGroup.getChildren()) 
			measurementStateChanged((Measurement)measurement, checked);
	}
	
	
	/**
	 * fires when Measurement item is checked/unchecked
	 * @param measurement measurement
	 * @param checked checked
	 */
	private void measurementStateChanged(Measurement measurement, boolean checked) {
		
		// The measurement's default statistic type, when it has one, is what actually goes into
		// the template for a checked measurement.
		StatisticsType statisticsType = measurement.getDefaultStatType();
		
		// Without a default type, checking adds nothing to the template, and unchecking still
		// clears all descendants below.
		if(statisticsType != null)
			updateMeasurementsList(measurement, statisticsType, checked);
		
		// A checked measurement is expanded and its own check is moved down to its default
		// statistic, so the tree shows the statistic actually recorded. Unchecking removes every
		// measurement element under this measurement from the template.
		if( checked ) {
			//expand
			if( !treeViewer.getExpandedState(measurement) )
				treeViewer.internalExpand(measurement, true);
			//remove checkmark from current tree branch
			treeViewer.setChecked(measurement, false);
			
			//set default if defined						
			if(statisticsType != null)
				treeViewer.setChecked(statisticsType, true);
		}
		else
			template.getCustomMeasurements().removeMeasurmentDescendants(measurement);

	}
	
	
	/**
	 * fires when Statistics under Current item is checked/unchecked
	 * @param statisitcGroup statisitcGroup
	 * @param checked checked
	 */
	private void StatisitcGroupStateChanged(StatisitcGroup statisitcGroup, boolean checked) {
		
		// A statistic group's parent is the measurement that owns it.
		Measurement measurement = (Measurement)statisitcGroup.getParent();				
		ArrayList<IStatistic> summaryGroupList = measurement.getSummaryGroup().getChildren();	
		ArrayList<IStatistic> checkedStatistics = new ArrayList<IStatistic>();
		
		// Summary statistics that are checked are saved first, because measurementStateChanged on
		// uncheck removes all of the measurement's descendants from the template.
		for (IStatistic statistic : summaryGroupList) 
			if( treeViewer.getChecked(statistic) )
				checkedStatistics.add(statistic);				
		
		// For example, with summary Max checked, unchecking Current removes everything under the
		// measurement, and the loop below adds Max back and re-checks it.
		measurementStateChanged(measurement, checked);
		
		//set back the old values
		for (IStatistic statistic : checkedStatistics) {
			statisticsTypeStateChanged((StatisticsType)statistic, true);
			treeViewer.setChecked(statistic, true);

		}					
	}
	
	
	/**
	 * fires when Statistics item is checked/unchecked
	 * @param statisticsType statisticsType
	 * @param checked checked
	 */
	private void statisticsTypeStateChanged(StatisticsType statisticsType, boolean checked) {
		// A statistics type sits under a statistic group under its measurement, so two getParent
		// steps reach the measurement.
		Measurement measurement = (Measurement)statisticsType.getParent().getParent();
		
		updateMeasurementsList(measurement, statisticsType, checked);
	}	
	
	
	/**
	 * update the custom measurements list
	 * @param measurement measurement
	 * @param statisticsType statisticsType
	 * @param checked checked
	 */
	private void updateMeasurementsList(Measurement measurement, 
			StatisticsType statisticsType, boolean checked) {
		
		// A new element is built for each change, so contains and removeMeasurement depend on
		// MeasurementElement equality rather than identity.
		MeasurementElement measurementElement = new MeasurementElement(measurement, statisticsType);	
						
		if( checked ) 
			template.getCustomMeasurements().addMeasurement(measurementElement);						
		else {
			//if the element belongs to the matched measurements, apply that list before removing
			if( customMeasurements != null ) {
				// Applying the matched list here means the removal that follows acts on a list
				// that already holds the matched measurements.
				if( customMeasurements.contains(measurementElement) ) {
					template.getCustomMeasurements().changeMeasurements(customMeasurements);
					customMeasurements = null;
				}
			}
				
			// Removal happens whether or not the matched list was applied just before.
			template.getCustomMeasurements().removeMeasurement(measurementElement);						
		}			
	}
	
	/**
	 * fires when agenda is checked/unchecked
	 * @param generator generator
	 * @param checked checked
	 */
	private void generatorStateChanged(Generator generator, boolean checked) {
		
		// Acts only when there is no template or the template is not interactive; interactive
		// templates keep their selection in custom measurements instead.
		if( template == null || !template.isInteractive() ) {
			//handle agenda selection
			if( checked ) {
				
				List<Generator> agendas = session.getAgendas();
				Generator total = new Generator("Total");
				
				//remove automatic total selection
				if( agendas.size() == 1 && agendas.contains(total) && !userTotal) {
					treeViewer.setChecked(total, false);					
					session.removeAgenda(total);
				}	
				session.addAgenda(generator);				
			}
			else
				session.removeAgenda(generator);
			
			// After any check or uncheck the selection counts as the user's own, so later choices
			// never drop Total automatically.
			userTotal = true;
		}
	}
	
	
	/**
	 * @param session seesion object
	 */
	public void setSession(Session session) {
		
		// A null session is ignored and the previous session and tree stay as they were.
		if( session == null ) {
			return;
		}
		
		this.session = session;	
		
		// A new session gets its automatic Total handling back.
		userTotal = false;
		
		StatisticDefinition statistic = null;
		
		//fetch statistics
		try {		
			// Loads the statistic definition for this session's id; everything below reads from
			// it.
			statistic = ServiceLocator.getDatabaseServiceProvider().getStatisticsForSession(
					session.getSessionData().getSessionId());					
			
			// The input must be set before any check state, since check states refer to elements
			// of this input.
			treeViewer.setInput(statistic);	
		} catch (SQLException e) {
			
			// On a database error the session field and userTotal are already updated, but the
			// tree input and the controls stay as they were.
			MessageUtils.showError(Messages.StatisticDefError + session.toString(), e);
			return;
		}	
		
		//interactive charts use custom measurements, otherwise only agendas
		if( template != null && isInteractive  ) {					
			
			//try to set x-axis
			MeasurementElement xAxisElement = template.getCustomMeasurements().getXAxisMeasurement();
			
			//make sure that axis composition is relevant to current session, else set default
			if( xAxisElement != null && !resolveMeasurement(statistic, xAxisElement)) {
					
				// An x-axis from the template that this session cannot provide triggers a warning
				// and falls back to the time axis.
				MessageDialog.openWarning(tree.getShell(), Messages.dialogs_title_warning, 
						Messages.TemplateUtils_16);
				
				xAxisElement = null;	
				xAxisCombo.setText("");
			}
			
			//default
			if( xAxisElement == null ) {
				// The fallback is written back so the template and the radios agree.
				xAxisElement = MeasurementElement.TIME_MEASUREMENT;
				template.getCustomMeasurements().setxAxis(xAxisElement);
			}
				
			
			//use same technic for correlation measurement
			if( isCorrelation ) {
				// The correlation measurement is checked the same way, with total load size as its
				// default.
				MeasurementElement correlationElement = template.getCustomMeasurements().getCorrelationMeasurement();
				
				//make sure that correlation measurement is relevant to current session, else set default
				if( correlationElement != null && !resolveMeasurement(statistic, correlationElement)) {
						
					MessageDialog.openWarning(tree.getShell(), Messages.dialogs_title_warning, 
							Messages.AgendaWidget_8);
					
					correlationElement = null;	
					correlationText.setText("");
				}
				
				//default
				if( correlationElement == null ) {
					correlationElement = MeasurementElement.TOTAL_LOADSIZE_MEASUREMENT;
					template.getCustomMeasurements().setCorrelationMeasurement(correlationElement);
				}
						
				// The text always ends up showing the resolved or default correlation measurement.
				correlationText.setText(correlationElement.toShortString());
			}
				
			
			// Exactly one axis flag becomes true from the chain below, mirroring the radio
			// listener's choices.
			boolean isAxisTime = false; 
			boolean isAxisLoad = false; 
			boolean isAxisPercentile = false; 
			boolean isAxisCustom = false; 
			boolean isAxisSummary = false;
			boolean isAggregation = true;
			
			// As in the radio listener, the time and percentile axes take no aggregation.
			if( xAxisElement.equals(MeasurementElement.TIME_MEASUREMENT)) {
				isAxisTime = true;
				isAggregation = false;
			}
			
			else if( xAxisElement.equals(MeasurementElement.TOTAL_LOADSIZE_MEASUREMENT) )
				isAxisLoad = true;
			
			else if( xAxisElement.equals(MeasurementElement.PERCENTILE_MEASUREMENT)) {
				isAxisPercentile = true;	
				isAggregation = false;
			}
			else if( xAxisElement.getStatistics().equals(StatisticsEnum.SUMMARY) ) {
				isAxisSummary = true;
				xAxisCombo.setItems(comboItems);
				xAxisCombo.setText(xAxisElement.getMeasurementName());
			}	
			else {
				isAxisCustom = true;
				xAxisCombo.setText(xAxisElement.toShortString());
			}
				
			//set default aggregation function
			aggregationCombo.setItems(aggregationItems);			
			// Shows the stored aggregation function if there is one, otherwise selects the first
			// item.
			if( isAggregation ) {
				
				StatisticsEnum aggregationFunction = template.getCustomMeasurements().getAggregationFunction();
				if( aggregationFunction != null ) {
					aggregationCombo.setText(aggregationFunction.getDisplayName());
				}
				else
					aggregationCombo.select(0);	
			}
			else {
				aggregationCombo.setText("N/A");
			}
			
			//set controls state
			xAxisTimeButton.setSelection(isAxisTime);
			xAxisLoadButton.setSelection(isAxisLoad);
			xAxisPercentileButton.setSelection(isAxisPercentile);
			xAxisSummaryButton.setSelection(isAxisSummary);
			xAxisCustomButton.setSelection(isAxisCustom);
			// The combo accepts input only for a summary axis; for a custom axis it only displays
			// the text.
			xAxisCombo.setEnabled(isAxisSummary);
			
			aggregationCombo.setEnabled(isAggregation);
			
			//try to match the custom measurement list, then add the template measurements
			List<MeasurementMatch> matchList = template.getCustomMeasurements().getMatchList();
			
			// Matched measurements come first, then the template's own list, and both feed one
			// setCheckedElements call.
			checkedElements = new ArrayList<IStatistic>(); 
	        if( matchList != null && !matchList.isEmpty() ) {
	        	
	        	// A fresh empty list goes to findMeasurementMatchs; whatever it holds afterwards
	        	// is what updateMeasurementsList may later apply to the template.
	        	customMeasurements = new ArrayList<MeasurementElement>();
	        	checkedElements.addAll(statistic.findMeasurementMatchs(customMeasurements, matchList));
	        }
	        
			// Passing null as the not-found list means template measurements missing from this
			// session are simply left unchecked.
			checkedElements.addAll(statistic.getMeasurementElements(template.getCustomMeasurements().getMeasurementsList(), null));
			// Replaces every check state in the tree with this set.
			treeViewer.setCheckedElements(checkedElements.toArray());
		}
		else {			
			//set agenda elements
			List<Generator> agendas = session.getAgendas();
			// Maps the session's agendas to tree elements so they appear checked.
			Object[] agendaElements = statistic.getAgendaElements(agendas);
						
			treeViewer.setCheckedElements(agendaElements);		
			
			//if not all agendas were set, warn user
			if( agendaElements.length != agendas.size() )
				MessageUtils.showWarning(tree.getShell(), Messages.AgendaWidget_9);
		}
		
	}


	/**
	 * @param statistic
	 * @param axisElement
	 * @return true if statistic contains axisElement, else false
	 */
	private boolean resolveMeasurement(StatisticDefinition statistic, MeasurementElement axisElement) {
		
		// Special measurements such as time, load size and percentile resolve in any session.
		if( MeasurementElement.SPECIAL_MEASUREMENTS.contains(axisElement) )
			return true;
				
		// The element is looked up through a one-item list, and the answer is read from whether
		// notFoundList is still empty after the call.
		ArrayList<MeasurementElement> measurementsList = new ArrayList<MeasurementElement>();
		ArrayList<MeasurementElement> notFoundList = new ArrayList<MeasurementElement>();
		measurementsList.add(axisElement);
		statistic.getMeasurementElements(measurementsList, notFoundList);
		
		//found in this session
		if( notFoundList.isEmpty() )
			return true;
		else
			return false;
	}
}
