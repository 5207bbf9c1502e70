/*
 * Builds a report viewer and fills a JFace toolbar with publish, print, paging and zoom actions
 * bound to it, keeping every export action in a map keyed by output format. createToolBar must run
 * first, because it creates the map, the publish menu and the shared listener that
 * setDefaultExportAction, setReport, dispose and the two add methods rely on; before it they fail
 * with a NullPointerException. One listener is attached to each export action and, when an action
 * reports an "exportFile" change, hands the written file to rundll32 to open it. dispose detaches
 * that listener, disposes each mapped action and the menu, and drops the viewer.
 */
package com.zentera.webload.reporter.utils;

import com.jasperassistant.designer.viewer.ReportViewer;
import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.jasperassistant.designer.viewer.actions.ExportAsCsvAction;
import com.jasperassistant.designer.viewer.actions.ExportAsHtmlAction;
import com.jasperassistant.designer.viewer.actions.ExportAsPdfAction;
import com.jasperassistant.designer.viewer.actions.ExportMenuAction;
import com.jasperassistant.designer.viewer.actions.FirstPageAction;
import com.jasperassistant.designer.viewer.actions.LastPageAction;
import com.jasperassistant.designer.viewer.actions.NextPageAction;
import com.jasperassistant.designer.viewer.actions.PageNumberContributionItem;
import com.jasperassistant.designer.viewer.actions.PreviousPageAction;
import com.jasperassistant.designer.viewer.actions.ZoomActualSizeAction;
import com.jasperassistant.designer.viewer.actions.ZoomComboContributionItem;
import com.jasperassistant.designer.viewer.actions.ZoomFitPageAction;
import com.jasperassistant.designer.viewer.actions.ZoomFitPageWidthAction;
import com.jasperassistant.designer.viewer.actions.ZoomInAction;
import com.jasperassistant.designer.viewer.actions.ZoomOutAction;
import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.enums.OutputFormat;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.ui.actions.report.ExportAsAWOdtAction;
import com.zentera.webload.reporter.ui.actions.report.ExportAsRtfAction;
import com.zentera.webload.reporter.ui.actions.report.ExportAsWordAction;
import com.zentera.webload.reporter.ui.actions.report.ExportAsXlsAction;
import com.zentera.webload.reporter.ui.actions.report.ExportAsXlsxAction;
import com.zentera.webload.reporter.ui.actions.report.ExportToCsvAction;
import com.zentera.webload.reporter.ui.actions.report.ExportToJunitAction;
import com.zentera.webload.reporter.ui.actions.report.PrintActionLightweight;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.slf4j.LoggerFactory;

/**
 * 
 * Containing all the tools of the jasper report viewer or actions that can be done on the report .
 *
 *
 */

public class ReportViewerFactory {

	/**
	 * Created once in the constructor and passed to every action, so all of them drive the same
	 * viewer; dispose sets it to null, after which getReportViewer returns null.
	 */
	private ReportViewer reportViewer;
	/**
	 * Filled by createToolBar and the two add methods; a second put for the same format replaces
	 * the earlier entry, so setReport and dispose then see only the newer action while the older
	 * one stays in the menu.
	 */
	@SuppressWarnings("rawtypes")
	private Map<OutputFormat, AbstractExportAction> exportActionMap;
	/**
	 * A single instance is shared by all export actions so dispose can remove it from each of
	 * them; it stays null until createToolBar builds it.
	 */
	private IPropertyChangeListener propertyListener;
	private ExportMenuAction exportMenu;

	public ReportViewerFactory() {
		reportViewer = new ReportViewer(0);
	}

	public ReportViewer getReportViewer() {
		return reportViewer;
	}

	@SuppressWarnings("unchecked")
	public void createToolBar(IToolBarManager tbManager) {
		exportActionMap = new HashMap<OutputFormat, AbstractExportAction>(6);
		// Publish drop down menu
		exportMenu = new ExportMenuAction(reportViewer);
		exportMenu.setToolTipText(Messages.report_actions_publish);
		exportMenu.setText(Messages.report_actions_publish);
		exportMenu.setImageDescriptor(Activator.getImageDescriptor("icons/actions/publish_report.gif"));
		exportMenu.setDisabledImageDescriptor(Activator.getImageDescriptor("icons/actions/publish_report_DIS.gif"));

		// Export Actions
		ExportAsWordAction exportAsWordAction = new ExportAsWordAction(reportViewer);
		exportActionMap.put(OutputFormat.DOC, exportAsWordAction);
		// The publish menu lists actions in the order they are added: Word, PDF, XLSX, XLS, HTML,
		// RTF, CSV, ODT, then raw data and JUnit if their add methods are called later.
		exportMenu.getMenuManager().add(exportAsWordAction);

		ExportAsPdfAction pdfAction = new ExportAsPdfAction(reportViewer);
		// The PDF, HTML and CSV actions come straight from the viewer library, so their text and
		// icon are set here; the other export actions get no text or icon in this method.
		pdfAction.setText(Messages.report_actions_publish_as_PDF);
		pdfAction.setImageDescriptor(Activator.getImageDescriptor("icons/publish/pdf.png"));
		exportActionMap.put(OutputFormat.PDF, pdfAction);
		exportMenu.getMenuManager().add(pdfAction);

		ExportAsXlsxAction exportAsXlsxAction = new ExportAsXlsxAction(reportViewer);
		exportActionMap.put(OutputFormat.XLSX, exportAsXlsxAction);
		exportMenu.getMenuManager().add(exportAsXlsxAction);

		ExportAsXlsAction exportAsXlsAction = new ExportAsXlsAction(reportViewer);
		exportActionMap.put(OutputFormat.XLS, exportAsXlsAction);
		exportMenu.getMenuManager().add(exportAsXlsAction);

		ExportAsHtmlAction exportAsHtmlAction = new ExportAsHtmlAction(reportViewer);
		exportAsHtmlAction.setText(Messages.report_actions_publish_as_HTML);
		exportAsHtmlAction.setImageDescriptor(Activator.getImageDescriptor("icons/publish/html.png"));
		exportActionMap.put(OutputFormat.HTML, exportAsHtmlAction);
		exportMenu.getMenuManager().add(exportAsHtmlAction);

		ExportAsRtfAction exportAsRtfAction = new ExportAsRtfAction(reportViewer);
		exportActionMap.put(OutputFormat.RTF, exportAsRtfAction);
		exportMenu.getMenuManager().add(exportAsRtfAction);

		ExportAsCsvAction exportAsCsvAction = new ExportAsCsvAction(reportViewer);
		exportAsCsvAction.setText(Messages.report_actions_publish_as_CSV);
		exportAsCsvAction.setImageDescriptor(Activator.getImageDescriptor("icons/publish/csv.png"));
		exportActionMap.put(OutputFormat.CSV, exportAsCsvAction);
		exportMenu.getMenuManager().add(exportAsCsvAction);

		ExportAsAWOdtAction exportAsAWOdtAction = new ExportAsAWOdtAction(reportViewer);
		exportActionMap.put(OutputFormat.ODT, exportAsAWOdtAction);
		exportMenu.getMenuManager().add(exportAsAWOdtAction);

		// Add actions to toolbar
		tbManager.add(new Separator());
		tbManager.add(exportMenu);
		tbManager.add(new PrintActionLightweight(reportViewer));

		tbManager.add(new Separator());
		tbManager.add(new FirstPageAction(reportViewer));
		tbManager.add(new PreviousPageAction(reportViewer));

		// the page number contributor is only added on win32
		if (SWT.getPlatform().equals("win32")) {
			// On any other platform the page-number field is left out, and paging uses only the
			// first, previous, next and last buttons.
			PageNumberContributionItem contributionItem = new PageNumberContributionItem(reportViewer);
			tbManager.add(contributionItem);
		}

		tbManager.add(new NextPageAction(reportViewer));
		tbManager.add(new LastPageAction(reportViewer));

		tbManager.add(new Separator());

		tbManager.add(new ZoomActualSizeAction(reportViewer));
		tbManager.add(new ZoomFitPageAction(reportViewer));
		tbManager.add(new ZoomFitPageWidthAction(reportViewer));

		tbManager.add(new Separator());

		tbManager.add(new ZoomOutAction(reportViewer));
		tbManager.add(new ZoomComboContributionItem(reportViewer));
		tbManager.add(new ZoomInAction(reportViewer));

		// Refreshes the toolbar so that the items added above are shown.
		tbManager.update(false);

		// Must run after the map is filled and exportMenu exists, since it looks the default up in
		// the map and sets it on the menu.
		setDefaultExportAction();

		// Grab property change events from exportAction
		propertyListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				String property = event.getProperty();
				// Other property changes are ignored; the new value is cast to String and treated
				// as the path of the exported file.
				if (property.equals("exportFile")) {
					actionPropertyChange((String) event.getNewValue());
				}
			}
		};

		// Covers the eight formats registered above; the raw and JUnit actions attach the same
		// listener themselves when they are added.
		for (Map.Entry<OutputFormat, AbstractExportAction> entry : exportActionMap.entrySet()) {
			AbstractExportAction action = entry.getValue();
			action.addPropertyChangeListener(propertyListener);
		}

	}

	public ExportMenuAction getExportMenu() {
		return exportMenu;
	}

	/**
	 * The process is started and left running without waiting for it or reading its output.
	 * rundll32 is a Windows command, so elsewhere start throws IOException, which is only logged
	 * and not passed to the caller.
	 */
	protected void actionPropertyChange(String filePath) {
		// Open file in default app for mimetype
		try {
			LoggerFactory.getLogger(ReportViewerFactory.class).debug("opening " + filePath);
			// TODO - cross platform support...
			List<String> args = new ArrayList<String>();
			args.add("rundll32");
			args.add("url.dll,FileProtocolHandler");
			args.add(filePath);
			LoggerFactory.getLogger(ReportViewerFactory.class).debug("Running: " + args.toString());
			ProcessBuilder pb = new ProcessBuilder(args);
			pb.start();
		} catch (IOException e) {
			LoggerFactory.getLogger(ReportViewerFactory.class).error("Error opening " + filePath, e);
		}
	}

	public void setDefaultExportAction() {
		IPreferenceStore p = Activator.getDefault().getPreferenceStore();
		// Default action
		OutputFormat defaultAction = OutputFormat.valueOf(p.getString("OUTPUT_FORMAT"));

		// OutputFormat.valueOf above throws IllegalArgumentException if the stored text names no
		// constant; this check handles names that exist but have no action, for example RAW or
		// JUNIT before the matching add method has run, and falls back to DOC.
		if (!exportActionMap.containsKey(defaultAction)) {
			LoggerFactory.getLogger(ReportViewerFactory.class)
					.error("Default publish action cannot be found:" + defaultAction);
			defaultAction = OutputFormat.DOC;
		}

		AbstractExportAction action = exportActionMap.get(defaultAction);
		exportMenu.setDefaultAction(action);
	}

	/**
	 * Also handles the raw and JUnit actions, because their add methods put them in the same map.
	 */
	public void dispose() {
		for (Map.Entry<OutputFormat, AbstractExportAction> entry : exportActionMap.entrySet()) {
			AbstractExportAction action = entry.getValue();
			action.removePropertyChangeListener(propertyListener);
			action.dispose();
		}
		exportMenu.dispose();
		reportViewer = null;
	}

	public void setReport(Report report) {

		// The casts hold because only addPublishAsRawData and addPublishAsJUnit store the RAW and
		// JUNIT entries; a format that was never added yields null and is skipped. A null report
		// leaves any earlier report on the actions unchanged.
		ExportToCsvAction exportToCsvAction = (ExportToCsvAction) exportActionMap.get(OutputFormat.RAW);

		if (report != null && exportToCsvAction != null) {
			exportToCsvAction.setReport(report);
		}

		ExportToJunitAction exportAsJunitAction = (ExportToJunitAction) exportActionMap.get(OutputFormat.JUNIT);

		if (report != null && exportAsJunitAction != null) {
			exportAsJunitAction.setReport(report);
		}

	}

	// export to raw
	public void addPublishAsRawData() {

		// Appended to the end of the publish menu; it must be called after createToolBar, and
		// calling it twice leaves two menu entries but only the newer one in the map.
		ExportToCsvAction exportAsCsvAction = new ExportToCsvAction(reportViewer);
		exportAsCsvAction.addPropertyChangeListener(propertyListener);
		exportActionMap.put(OutputFormat.RAW, exportAsCsvAction);
		exportMenu.getMenuManager().add(exportAsCsvAction);
	}

	public void addPublishAsJUnit() {

		// Same pattern as the raw-data export: the action joins the shared listener, the map under
		// JUNIT and the end of the publish menu.
		ExportToJunitAction exportAsJunitAction = new ExportToJunitAction(reportViewer);
		exportAsJunitAction.addPropertyChangeListener(propertyListener);
		exportActionMap.put(OutputFormat.JUNIT, exportAsJunitAction);
		exportMenu.getMenuManager().add(exportAsJunitAction);

	}

}
