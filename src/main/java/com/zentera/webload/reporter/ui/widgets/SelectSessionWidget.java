/*
 * Builds a form block that shows a report's main session in a read-only text field and, for
 * regression templates only, a table of additional sessions beneath it. The constructor takes the
 * report and its current session; createContents then builds the widgets and calls setSession to
 * fill them, so setSession needs the widgets to exist first. The change button opens a modal
 * session dialog, and on OK replaces the session, refreshes the display, registers the choice with
 * the model service provider and stores it on the report. When additional sessions are chosen, the
 * agendas of each newly added one are compared with those of the main session, and any mismatches
 * are shown in one warning.
 */
package com.zentera.webload.reporter.ui.widgets;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.interfaces.IStatistic;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.model.statistics.StatisticDefinition;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.dialogs.sessions.AbstractSessionDialog;
import com.zentera.webload.reporter.ui.dialogs.sessions.RegressionSessionDialog;
import com.zentera.webload.reporter.ui.dialogs.sessions.SessionWidgetDialog;
import com.zentera.webload.reporter.ui.providers.SessionListContentProvider;
import com.zentera.webload.reporter.ui.providers.SessionListLabelProvider;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.slf4j.LoggerFactory;

public class SelectSessionWidget {

	/**
	 * Assigned in createContents before any section is built, because both section builders create
	 * their widgets through it.
	 */
	private FormToolkit toolkit;

	/**
	 * Created only for regression templates and stays null otherwise.
	 */
	private Section addSessionSection;

	private Text mainSessionText;
	/**
	 * Current selection, starting as the report's session and replaced by a new Session on each
	 * confirmed dialog; null means nothing is selected yet.
	 */
	private Session session;
	/**
	 * Assigned only in createAdditionalSessionSection, so it stays null for non-regression
	 * templates; setSession guards its use with the same isRegression check.
	 */
	private TableViewer additionalSessionsTableViewer;
	private Button changeSessionButton;
	private Report report;

	public SelectSessionWidget(Report report) {
		this.report = report;
		this.session = report.getSession();
	}

	/**
	 * A session whose SessionData has a non-null name is shown through its toString on the info
	 * background, and in regression mode its additional sessions become the table input; otherwise
	 * a placeholder message is shown on the inactive title gradient colour.
	 */
	private void setSession() {
		if (session != null && session.getSessionData().getName() != null) {
			mainSessionText.setBackground(mainSessionText.getDisplay()
					.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			mainSessionText.setText(session.getSessionData().toString());
			if (report.getTemplate().isRegression()) {
				additionalSessionsTableViewer.setInput(session
						.getAdditionalSessions());
			}
		} else {
			mainSessionText.setBackground(mainSessionText.getDisplay()
					.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
			mainSessionText.setText(Messages.SelectSessionWidget_0);
		}
	}

	/**
	 * A one-column GridLayout stacks the sections vertically, each filling the width. The toolkit
	 * is stored before the sections are built, and setSession runs last because it writes into the
	 * text field and the table.
	 */
	public Composite createContents(Composite parent, FormToolkit toolkit) {
		this.toolkit = toolkit;
		GridLayout sectionLayout = new GridLayout();
		parent.setLayout(sectionLayout);

		Composite SessionSection = createSessionSection(parent);
		GridData SessionsSectionGridData = new GridData();
		SessionsSectionGridData.horizontalAlignment = GridData.FILL;
		SessionsSectionGridData.grabExcessHorizontalSpace = true;
		SessionSection.setLayoutData(SessionsSectionGridData);

		if (report.getTemplate().isRegression()) {
			Composite addSessionSection = createAdditionalSessionSection(parent);
			GridData addSessionsSectionGridData = new GridData();
			addSessionsSectionGridData.horizontalAlignment = GridData.FILL;
			addSessionsSectionGridData.grabExcessHorizontalSpace = true;
			addSessionSection.setLayoutData(addSessionsSectionGridData);
		}

		setSession();

		toolkit.paintBordersFor(parent);
		return parent;
	}

	/**
	 * Lays out a three-column row: a label with a 100 px width hint, a read-only text field with a
	 * 300 px hint that grows, and an 80 px button aligned to the end.
	 */
	private Composite createSessionSection(Composite perant) {
		// This separate application-modal shell, owned by the parent's shell, is the parent of
		// every dialog the change button opens.
		final Shell shell = new Shell((perant.getShell()),
				SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		Composite sectionComposite = toolkit.createComposite(perant);
		GridData sectionClientGridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		sectionComposite.setLayoutData(sectionClientGridData);
		GridLayout sectionLayout = new GridLayout(3, false);
		sectionComposite.setLayout(sectionLayout);
		Label mainSessionLabel = toolkit.createLabel(sectionComposite,
				Messages.ReportFormPage_sessions_section_label);
		GridData mainSessionLabelGridData = new GridData();
		mainSessionLabelGridData.widthHint = 100;
		mainSessionLabel.setLayoutData(mainSessionLabelGridData);
		mainSessionText = toolkit.createText(sectionComposite, "",
				SWT.READ_ONLY);
		// Initial colour only; setSession replaces it once the session is known.
		mainSessionText.setBackground(sectionComposite.getShell().getDisplay()
				.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		// Marks the text field so that toolkit.paintBordersFor on this composite draws a
		// text-style border around it.
		mainSessionText.setData(FormToolkit.KEY_DRAW_BORDER,
				FormToolkit.TEXT_BORDER);
		GridData mainSessionGridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		mainSessionGridData.widthHint = 300;
		mainSessionText.setLayoutData(mainSessionGridData);
		changeSessionButton = toolkit.createButton(sectionComposite,
				Messages.ReportFormPage_sessions_section_change_button,
				SWT.READ_ONLY);
		GridData changeSessionButtonGridData = new GridData();
		changeSessionButtonGridData.horizontalAlignment = GridData.END;
		changeSessionButtonGridData.grabExcessHorizontalSpace = false;
		changeSessionButtonGridData.widthHint = 80;
		changeSessionButton.setLayoutData(changeSessionButtonGridData);
		changeSessionButton.setImage(Activator.getDefault().getImage(
				"SELECT_SESSION_ICON"));
		changeSessionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// if user did not change the session
				List<SessionData> oldAdditionalSessions = Collections.emptyList();

				SessionData mainSession;
				AbstractSessionDialog dialog = null;
				// Regression templates get the dialog that also offers additional sessions.
				if(report.getTemplate().isRegression()){
					dialog = new RegressionSessionDialog(shell);
				} else {
					dialog = new SessionWidgetDialog(shell);
				}
				// Pre-fills the dialog with the current main session and any additional sessions,
				// so the user edits the existing choice.
				if (session != null) {
					dialog.setMainSession(session.getSessionData());
					if (session.hasAdditionalSessions()) {
						oldAdditionalSessions = session.getAdditionalSessions();
						dialog.setAdditionalSelectedSessions(session.getAdditionalSessions());
					} 
				}
				// Cancelling, or confirming without a main session, leaves the session, display
				// and report untouched.
				if (dialog.open() == Window.OK) {
					mainSession = dialog.getMainSession();
					if (mainSession == null) 
						return;
					// user wants to change session
					session = new Session(mainSession);
					additionalSessions = (ArrayList<SessionData>) dialog.getAdditionalSelectedSessions();
					mainSessionText.setBackground(mainSessionText.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					mainSessionText.setText(session.getSessionData().toString());
					// When the dialog returns null for additional sessions, the table input is not
					// updated.
					if(additionalSessions != null){
						session.setAdditionalSessions(additionalSessions);
						additionalSessionsTableViewer.setInput(additionalSessions);
					}
					// With no additional sessions, only the main SessionData is registered;
					// otherwise the agenda check runs first and the whole Session is registered as
					// current.
					if (additionalSessions == null || additionalSessions.isEmpty()) {
						ServiceLocator.getModelServiceProvider().setMainSession(session.getSessionData());
					} else {
						warnMismatchAgendas(oldAdditionalSessions);
						ServiceLocator.getModelServiceProvider().setCurrentSession(session); // set the currentSession for
																								// later usage
					}
					// Stored on the report last, after the display and the model service provider
					// reflect the new choice.
					report.setSession(session);
					

				}

			}

			// Holds the latest dialog result and is shared between widgetSelected and
			// warnMismatchAgendas, so it must be assigned before the check runs.
			private ArrayList<SessionData> additionalSessions;

			// Loads the main session's agendas with findAgendas(null), then for each additional
			// session not in oldAdditionalSessions loads its agendas and compares the two lists
			// with equals, which for ArrayList depends on order. For example, with old {A} and new
			// {A, B}, only B is checked, and a difference appends one message naming B.
			private void warnMismatchAgendas(List<SessionData> oldAdditionalSessions) {
				StringBuilder mismatchList = new StringBuilder();
				try {
					StatisticDefinition statistic = ServiceLocator
							.getDatabaseServiceProvider()
							.getStatisticsForSession(
									session.getSessionData().getSessionId());
					ArrayList<IStatistic> mainSessioGenerators;
					mainSessioGenerators = statistic.findAgendas(null);
					for (SessionData addSession : additionalSessions) {
						if (oldAdditionalSessions.contains(addSession)) {
							continue;
						}
						statistic = ServiceLocator
								.getDatabaseServiceProvider()
								.getStatisticsForSession(
										addSession.getSessionId());
						ArrayList<IStatistic> newSessionGenerators = statistic
								.findAgendas(null);
						if (!mainSessioGenerators.equals(newSessionGenerators)) {
							String msg = NLS.bind(
									Messages.SelectSessionWidget_1,
									addSession.getName());
							mismatchList.append(msg);
						}
					}
				} catch (SQLException e1) {
					LoggerFactory
							.getLogger(SelectSessionWidget.class)
							.error("Database error getting statistics definition for Select Session Widget mismatch check",
									e1);
				}
				// The warning appears only when at least one mismatch was found, with a closing
				// message appended after the list.
				if(mismatchList.length() > 0){
					MessageUtils
							.showWarning(mismatchList.toString()
									+ Messages.SelectSessionWidget_3);
				}
			}
		});
		toolkit.paintBordersFor(sectionComposite);
		return sectionComposite;
	}

	/**
	 * Builds a titleless section with a top-aligned label beside a table of names and from/to
	 * columns, and returns the section as the block placed in the parent.
	 */
	private Composite createAdditionalSessionSection(Composite parent) {
		addSessionSection = toolkit.createSection(parent,
				Section.NO_TITLE);

		Composite sectionComposite = toolkit.createComposite(addSessionSection);
		GridLayout sectionClientLayout = new GridLayout(3, false);
		sectionComposite.setLayout(sectionClientLayout);
		Label additionalSessionsLabel = toolkit
				.createLabel(
						sectionComposite,
						Messages.ReportFormPage_sessions_section_additional_sessions);
		GridData additionalSessionsLabelGridData = new GridData();
		additionalSessionsLabelGridData.widthHint = 100;
		additionalSessionsLabelGridData.verticalAlignment = SWT.TOP;
		additionalSessionsLabel.setLayoutData(additionalSessionsLabelGridData);

		Composite tableComposite = toolkit.createComposite(sectionComposite);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 58)
				.applyTo(tableComposite);
		// TableColumnLayout sizes the columns by weight: 2:1:1 splits a 400 px table into 200, 100
		// and 100 px.
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setData(FormToolkit.KEY_DRAW_BORDER,
				FormToolkit.TEXT_BORDER);
		tableComposite.setLayout(tableColumnLayout);
		GridData containerLD = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A 1 px width hint keeps the table's preferred width from widening the form, while FILL
		// and grab let it take the remaining space.
		containerLD.widthHint = 1;
		tableComposite.setLayoutData(containerLD);

		Table additionalSessionsTable = toolkit.createTable(tableComposite,
				SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL
						| SWT.FULL_SELECTION);
		additionalSessionsTable.setHeaderVisible(true);
		additionalSessionsTable.setLinesVisible(true);
		TableColumn column1 = new TableColumn(additionalSessionsTable, 0);
		column1.setText(Messages.SessionView_name);
		TableColumn column2 = new TableColumn(additionalSessionsTable, 0);
		column2.setText(Messages.SessionView_from);
		TableColumn column3 = new TableColumn(additionalSessionsTable, 0);
		column3.setText(Messages.SessionView_to);
		tableColumnLayout.setColumnData(column1, new ColumnWeightData(2));
		tableColumnLayout.setColumnData(column2, new ColumnWeightData(1));
		tableColumnLayout.setColumnData(column3, new ColumnWeightData(1));
		// The content provider turns the input list of sessions into rows, and the label provider
		// fills in the three columns.
		additionalSessionsTableViewer = new CheckboxTableViewer(
				additionalSessionsTable);

		additionalSessionsTableViewer
				.setContentProvider(new SessionListContentProvider());
		additionalSessionsTableViewer
				.setLabelProvider(new SessionListLabelProvider());

		toolkit.paintBordersFor(sectionComposite);
		// Makes the composite the section's content, so it is shown inside the section.
		addSessionSection.setClient(sectionComposite);

		return addSessionSection;
	}
}
