/*
 * Shows a generated JasperReports print in a report viewer on a form editor page.
 * createFormContent builds the viewer and its toolbar through a ReportViewerFactory and registers
 * the page as a preference listener. It adds raw-data publishing for interactive reports, and
 * JUnit publishing when the static result ranks above INFO or custom validation results exist.
 * showReport, print and propertyChange all work through the factory's viewer, so they rely on
 * createFormContent having run first. dispose unregisters the listener.
 */
package com.zentera.webload.reporter.ui.editors;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.enums.ValidationSeverity;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.report.PrintActionLightweight;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.ReportViewerFactory;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.slf4j.LoggerFactory;

/**
 * Form page which represents the report preview part of the editor
 *
 */
public class ReportPreviewPage extends FormPage implements IPropertyChangeListener {
	
	/**
	 * Set only in createFormContent; showReport, propertyChange and print dereference it, so
	 * calling them before the page content exists throws a NullPointerException.
	 */
	private ReportViewerFactory factory;
	
	/**
	 * ctor for the <code>ReportPreviewPage</code>
	 * @param editor the parent FormEditor instance
	 */
	public ReportPreviewPage(FormEditor editor) {
		super(editor,"PAGE_ID_REPORT_PREVIEW" ,Messages.ReportPreviewPage_label); //$NON-NLS-1$
	}

    @Override
	protected  void createFormContent(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();
		FillLayout layout = new FillLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
	    form.getBody().setLayout(layout);
		
		form.reflow(true);
		factory = new ReportViewerFactory();
		IToolBarManager tbManager = form.getToolBarManager();
		factory.createToolBar(tbManager);
		// The publish-as-raw-data action is offered only for interactive reports.
		if(((Report)getEditorInput()).isInteractive()){
			factory.addPublishAsRawData();
		}
		// JUnit publishing is offered when the static return value ranks above INFO, or when a
		// custom report part exists and holds validation results; the part is null-checked first
		// so getValidationResults is never called on null.
		if(((Report)getEditorInput()).getStaticReturnValue() > ValidationSeverity.INFO.getPriority() ||
				(((Report)getEditorInput()).getCustomReportPart()!= null && 
						((Report)getEditorInput()).getCustomReportPart().getValidationResults()!= null)){
			factory.addPublishAsJUnit();
		}
		form.getForm().setSeparatorVisible(true);
		// The viewer control goes straight into the form body, so the FillLayout set above gives
		// it the whole body area.
		Composite reportComposite = (Composite) factory.getReportViewer().createControl(form.getBody());
		managedForm.getToolkit().adapt(
				reportComposite);
		// Removed again in dispose; otherwise the preference store would keep calling into a
		// disposed page.
		Activator.getDefault().getPreferenceStore()
			.addPropertyChangeListener(this);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(form,"com.zentera.webload.Reporter.Navigating_through_Chart");  //$NON-NLS-1$
	}

	/**
	 * shows the report page in form page
	 */
	public void showReport() {
		Report report = (Report)getEditorInput();
		JasperPrint document = (JasperPrint)report.getReportObject();

		// Needs both a report object and a created viewer; if either is missing the user gets an
		// error dialog instead of a blank preview.
		if(document != null && factory.getReportViewer()!= null){
			// A zero-page print is logged and the viewer shows an error text in place of the
			// document.
			if (document.getPages().size() > 0) {
				factory.setReport(report);
				factory.getReportViewer().setDocument(document);
				// Interactive reports keep the viewer's current zoom; only non-interactive ones
				// are switched to fit width.
				if (!((Report)getEditorInput()).isInteractive()) {
					// zoom mode 2: fit width
					factory.getReportViewer().setZoomMode(2);
				}
				//set the standard status bar message
				String msg = "Report successfully generated";
				ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(msg);			
				
			} else {
				LoggerFactory.getLogger(this.getClass()).error("cannot open report, zero pages report"); //$NON-NLS-1$
				factory.getReportViewer().unsetDocument("Error loading document");	 //$NON-NLS-1$
			}
		}else{
			MessageUtils.showError("Could not present report preview: viewer is not ready");
		}
	}
	
	/**
	 * @param event property change event
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Only OUTPUT_FORMAT changes reset the default export action; all other preference changes
		// are ignored.
		if(event.getProperty().equals("OUTPUT_FORMAT")) { //$NON-NLS-1$
			factory.setDefaultExportAction();
		}	
	}
	
	/**
	 * prints to the chosen printer
	 */
	public void print() {
		
		PrintActionLightweight print = new PrintActionLightweight(factory.getReportViewer()); 
		print.run();
	}
	
	@Override
	public void dispose() {
		Activator.getDefault().getPreferenceStore()
			.removePropertyChangeListener(this);
        super.dispose();
	}
}
