/*
 * Shows two sliders that set the start and end cut of a session's time filter, and keeps the
 * filter object, the sliders and four read-only text fields consistent with one another.
 * setSession binds the widget to the session's FilterTimeRange and sizes both sliders in
 * report-resolution steps. Each slider's handler converts its position to time, enforces that the
 * start stays below the end, and writes the cut back into the shared range object. A reset button
 * restores the full range, and a checkbox toggles whether the filter is applied. createContents
 * must run before setSession, and setSession before any slider moves or refresh.
 */
package com.zentera.webload.reporter.ui.widgets;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.session.FilterTimeRange;
import com.zentera.webload.reporter.model.session.Session;

import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeFilterWidget {
	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * The range object is taken from the session and changed in place, so cuts chosen here are
	 * seen by any other holder of that session's filter.
	 */
	private FilterTimeRange range;

	private Composite parent;
	private Text absoluteFromTimeText;
	private Text absoluteToTimeText;

	private FormToolkit toolkit;
	
	private Button timeFilterEnableButton;

	private Text fromSeconds;
	private Text toSeconds;
	private Scale fromScale;
	private Scale toScale;

	/**
	 * Time units per slider step. The report resolution is copied in setSession, and slider
	 * position times this value gives the cut.
	 */
	private int sessionIncrement;

	public void createContents(Composite fParent, FormToolkit toolkit) {

		this.parent = fParent;
		this.toolkit = toolkit;

		// Five columns per row: label, slider spanning two, elapsed-time field, absolute-time
		// field. The reset button (span 4) plus the checkbox also fill five.
		GridLayout sectionLayout = new GridLayout(5, false);
		parent.setLayout(sectionLayout);

		// making from time section
		createFromTimeFilterSection(parent);

		// making to time section
		createToTimeFilterSection(parent);

		// Runs after both sections exist because it registers on fromScale and toScale. The
		// handlers read range and sessionIncrement, which stay unset until setSession.
		hookListeners();

		// Reset Button
		Button resetButton = toolkit.createButton(parent, Messages.TimeFilterWidget_0, SWT.PUSH);
		// Fixed height and a four-column span keep the checkbox alone in the last cell of the row.
		GridData resetButtonGridData = new GridData();
		resetButtonGridData.heightHint = 26;
		resetButtonGridData.horizontalSpan = 4;
		resetButton.setLayoutData(resetButtonGridData);
		resetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				range.reset();
				// The reset range covers the whole session: both scales go to their ends, as
				// setSession laid them out in resolution steps.
				fromScale.setSelection(fromScale.getMinimum());
				toScale.setSelection(toScale.getMaximum());
				absoluteFromTimeText.setText(range.getFromString());
				absoluteToTimeText.setText(range.getToString());
				fromSeconds.setText(String.valueOf(range.getCutFirst()));
				toSeconds.setText(String.valueOf(range.getCutLast()));
			}
		});

		// Enable/disable time filter checkbox
		timeFilterEnableButton = toolkit.createButton(parent, Messages.TimeFilterWidget_1, SWT.CHECK);
		GridData timeFilterEnableData = new GridData();
		timeFilterEnableData.horizontalAlignment = SWT.RIGHT;
		timeFilterEnableButton.setLayoutData(timeFilterEnableData);
		timeFilterEnableButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the enable flag is stored; the cut values in the range stay as they are
				// when the filter is switched off.
				range.setTimeFilterEnable(timeFilterEnableButton.getSelection());
			}
		});
		
		// Setting Help Id
        PlatformUI.getWorkbench().getHelpSystem().setHelp(fParent, "com.zentera.webload.Reporter.Filtering_by_Time");
	}

	private Composite createFromTimeFilterSection(Composite sectionClient) {

		// filter from label
		toolkit.createLabel(sectionClient, Messages.ReportFormPage_filters_section_from_label);

		// scale between from to
		fromScale = new Scale(sectionClient, SWT.FLAT);
		GridData timeRangeScaleGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		timeRangeScaleGridData.horizontalSpan = 2;
		timeRangeScaleGridData.heightHint = 30;
		fromScale.setLayoutData(timeRangeScaleGridData);
		toolkit.adapt(fromScale, true, true);

		// from number
		fromSeconds = toolkit.createText(sectionClient, "", SWT.READ_ONLY); //$NON-NLS-1$
		fromSeconds.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		fromSeconds.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		// Right-to-left orientation pushes the number against the right edge of the narrow field.
		fromSeconds.setOrientation(SWT.RIGHT_TO_LEFT);
		GridData elapsedFromGridData = new GridData();
		elapsedFromGridData.widthHint = 58;
		fromSeconds.setLayoutData(elapsedFromGridData);

		// from absolute time
		absoluteFromTimeText = toolkit.createText(sectionClient, "", SWT.READ_ONLY); //$NON-NLS-1$
		absoluteFromTimeText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		absoluteFromTimeText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		GridData absoluteFromGridData = new GridData();
		absoluteFromGridData.widthHint = 100;
		absoluteFromTimeText.setLayoutData(absoluteFromGridData);

		toolkit.paintBordersFor(sectionClient);

		return sectionClient;
	}

	private Composite createToTimeFilterSection(Composite sectionClient) {

		// filter to label
		toolkit.createLabel(sectionClient, Messages.ReportFormPage_filters_section_to_label);

		// to time filter scale
		toScale = new Scale(sectionClient, SWT.FLAT);
		toolkit.adapt(toScale, true, true);

		GridData timeRangeScaleGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		timeRangeScaleGridData.horizontalSpan = 2;
		toScale.setLayoutData(timeRangeScaleGridData);

		toolkit.adapt(toScale, true, true);

		// to time second
		toSeconds = toolkit.createText(sectionClient, "", SWT.READ_ONLY); //$NON-NLS-1$
		toSeconds.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		toSeconds.setOrientation(SWT.RIGHT_TO_LEFT);
		toSeconds.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);

		GridData elapsedToGridData = new GridData();
		elapsedToGridData.widthHint = 58;
		toSeconds.setLayoutData(elapsedToGridData);

		// to absolute time
		absoluteToTimeText = toolkit.createText(sectionClient, "", SWT.READ_ONLY);
		absoluteToTimeText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		absoluteToTimeText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
		GridData absoluteToTimeTextGridData = new GridData();
		absoluteToTimeTextGridData.widthHint = 100;
		absoluteToTimeText.setLayoutData(absoluteToTimeTextGridData);

		toolkit.paintBordersFor(sectionClient);

		return sectionClient;
	}

	private void hookListeners() {
		fromScale.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TimeFilterWidget.this.fromScaleUpdate();
			}
		});

		toScale.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TimeFilterWidget.this.toScaleUpdate();
			}
		});

	}

	protected void fromScaleUpdate() {
		// Slider positions are scaled to time. With resolution 10 and duration 95, the slider runs
		// 0 to 10, and position 10 gives 100.
		int fromSelection = fromScale.getSelection() * sessionIncrement;
		int toSelection = toScale.getSelection() * sessionIncrement;

		// if needed, update the scales
		if (fromSelection >= range.getSessinDuration()) {
			// A start at or past the session end is pulled back one step. In the example, 100
			// becomes 90 and the slider moves to 9.
			fromSelection -= sessionIncrement;
			fromScale.setSelection(fromScale.getSelection() - 1);
		}
		// The end slider is pushed one step past the start, and its handler runs so the range's
		// end cut follows. The check uses toSelection as read before this call.
		if (fromSelection >= toSelection) {
			toScale.setSelection(fromScale.getSelection() + 1);
			toScaleUpdate();
		}
		// The start cut is written last, after any corrected end. The text fields then read the
		// stored value back from the range.
		range.setCutFirst(fromSelection);
		fromSeconds.setText(NumberFormat.getIntegerInstance().format(range.getCutFirst()));

		absoluteFromTimeText.setText(range.getFromString());

	}

	protected void toScaleUpdate() {
		int fromSelection = fromScale.getSelection() * sessionIncrement;
		int toSelection = toScale.getSelection() * sessionIncrement;

		// if needed, update the scales
		if (toSelection > range.getSessinDuration()) {
			// The last step may overshoot a duration that is not a whole number of steps, so the
			// end is clamped: 100 becomes 95.
			toSelection = range.getSessinDuration();
		} else if (toSelection == 0) {
			// The end may not sit at zero; it moves to one step, leaving room for a start of zero
			// below it.
			toSelection = sessionIncrement;
			toScale.setSelection(1);
		}

		// The start slider is placed one step below the end. Its handler then sees from < to and
		// does not push back, which ends the mutual calls.
		if (fromSelection >= toSelection) {
			fromScale.setSelection(toScale.getSelection() - 1);
			fromScaleUpdate();
		}
		range.setCutLast(toSelection);

		toSeconds.setText(NumberFormat.getIntegerInstance().format(range.getCutLast()));

		absoluteToTimeText.setText(range.getToString());
	}

	public void setSession(Session session) {
		if (session == null) {
			log.warn("Setting session to null");
			return;
		}

		// A null session or a null filter returns early and leaves the previous range bound, so
		// the sliders keep showing the old session.
		this.range = session.getTimeRangeFilter();
		if (range == null) {
			log.error("No filter exists in session : {}", session);
			return;
		}
		
		// The checkbox is set from the stored flag before the sliders are sized.
		timeFilterEnableButton.setSelection(range.isTimeFilterEnable());
		
		// saving the report resolution of the session
		this.sessionIncrement = session.getReportResolution();

		// calculating the number of increments in the time range according to
		// the report resolution
		int remain = range.getSessinDuration() % sessionIncrement;
		// scaleMax is the ceiling of duration / resolution: 95 / 10 is 9, plus 1 for the partial
		// step gives 10. A report resolution of zero would throw ArithmeticException here.
		if (remain > 0)
			remain = 1;
		int scaleMax = (range.getSessinDuration() / sessionIncrement) + remain;

		// both of the scales...
		fromScale.setMaximum(scaleMax);
		// Maximum is set before minimum and selection so that the selections set below fall inside
		// the slider's range.
		fromScale.setMinimum(0);
		fromScale.setIncrement(1);
		fromScale.setPageIncrement(scaleMax / 10);

		toScale.setMaximum(scaleMax);
		toScale.setMinimum(0);		
		toScale.setIncrement(1);
		toScale.setPageIncrement(scaleMax / 10);

		// now from scale should start from position cutFirst
		fromScale.setSelection(range.getCutFirst() / sessionIncrement);

		// The end slider uses floor(cutLast / resolution). Only when the cut equals the full
		// duration is the partial step added, so 95 maps to 10 and not 9.
		int t = (range.getCutLast() / sessionIncrement);

		if(range.getCutLast() == range.getSessinDuration())
			t += remain;

		toScale.setSelection(t);

		// set up the seconds displayed on the text fields
		fromSeconds.setText(NumberFormat.getIntegerInstance().format(range.getCutFirst()));
		// from absolute time
		absoluteFromTimeText.setText(range.getFromString());

		toSeconds.setText(NumberFormat.getIntegerInstance().format(range.getCutLast()));
		absoluteToTimeText.setText(range.getToString());
	}

	public void refresh() {

		// Re-syncs the sliders and texts from the range after it changes elsewhere, using the same
		// mapping as setSession but leaving the slider bounds alone.
		fromScale.setSelection(range.getCutFirst() / sessionIncrement);

		int remain = range.getSessinDuration() % sessionIncrement;
		if (remain > 0)
			remain = 1;
		int t = (range.getCutLast() / sessionIncrement);
		if(range.getCutLast() == range.getSessinDuration())
			t += remain;
		toScale.setSelection(t);

		fromSeconds.setText(NumberFormat.getIntegerInstance().format(range.getCutFirst()));
		absoluteFromTimeText.setText(range.getFromString());
		toSeconds.setText(NumberFormat.getIntegerInstance().format(range.getCutLast()));
		absoluteToTimeText.setText(range.getToString());
	}

}
