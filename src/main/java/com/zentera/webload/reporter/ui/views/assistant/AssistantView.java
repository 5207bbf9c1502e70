/*
 * Builds a scrolled form view with three image links, stacked in a single-column grid. The first
 * runs the import-session action, the second runs the intro help action in the workbench window
 * captured at build time, and the third opens the vendor web site in an external browser. The form
 * toolkit created here is disposed along with the view. A resize listener keeps the form's minimum
 * height equal to its preferred height, so the scrollbar appears and disappears as the view
 * changes size.
 */
package com.zentera.webload.reporter.ui.views.assistant;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.ui.actions.intro.IntroHelpAction;
import com.zentera.webload.reporter.ui.actions.session.ImportSessionAction;

import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.LoggerFactory;

public class AssistantView extends ViewPart {

    private FormToolkit toolkit;
    private ScrolledForm form; 
    private ImageHyperlink webloadLink;
    private ImageHyperlink importSessionLink;
    private ImageHyperlink helpActionLink;
    
	@Override
	public void createPartControl(Composite parent) {
		
        // The toolkit creates and styles every widget in this view and must outlive them, which is
        // why it is released only in dispose.
        toolkit = new FormToolkit(parent.getDisplay());
        form = toolkit.createScrolledForm(parent);
        form.setText(Messages.AssistantView_0);
        form.setExpandVertical(true);
		form.getBody().setBackgroundImage(Activator.getDefault().getImage("REPORTS_VIEW_BACKGROUND"));
		
		form.addListener(SWT.Resize, new Listener() {   
    		@Override
    		public void handleEvent(Event event) {      
    			/**
    			 * After scroll bar is shown we have to recompute the heigth
    			 * Otherwise scrollbar is never hidden
    			 */
    			Point p =  form.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);	      	
    			form.setMinHeight(p.y);
    		}    
    	});
		
		// Ties the form to a help context id, so context help opens the user-interface topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(form, "com.zentera.webload.Reporter.Understanding_User_Interface");
		
		// This window is looked up once, when the part is built, and the help link uses it later
		// on every click.
		final IWorkbenchWindow window = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
		
		GridLayout layout =new GridLayout();
		form.getBody().setLayout(layout);
		
		
		
		// Links appear in creation order under the default one-column GridLayout: import, help,
		// then web site.
		this.importSessionLink = toolkit.createImageHyperlink(this.form.getBody(), SWT.LEFT);
		this.importSessionLink.setImage(Activator.getDefault().getImage("IMPORT_SESSION_32_ICON"));
		this.importSessionLink.setText(Messages.AssistantView_2);
		
		this.importSessionLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// A fresh action is built for each click, so no action state carries over between
				// clicks.
				ImportSessionAction action = new ImportSessionAction();
				action.run();
			}
		});
		
		
		this.helpActionLink = toolkit.createImageHyperlink(this.form.getBody(), SWT.LEFT);
		this.helpActionLink.setImage(Activator.getDefault().getImage("HELP_ACTION_32_ICON"));
		this.helpActionLink.setText(Messages.AssistantView_4);
	
		this.helpActionLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				IntroHelpAction action = new IntroHelpAction(window);
				action.run(null);
			}
		});
		
		
		this.webloadLink = toolkit.createImageHyperlink(this.form.getBody(), SWT.LEFT);
		this.webloadLink.setImage(Activator.getDefault().getImage("WEBLOAD_3226_ICON"));
		this.webloadLink.setText(Messages.AssistantView_5);
		
		// The href only records the target on the widget; the listener below does the actual
		// opening.
		this.webloadLink.setHref("http://www.vendor.example/");
		this.webloadLink.addHyperlinkListener(new HyperlinkAdapter() {

			public void linkActivated(HyperlinkEvent e) {
				
				IWorkbenchBrowserSupport sup=Activator.getDefault().getWorkbench().getBrowserSupport();
		  		try{
		  			IWebBrowser browser = sup.getExternalBrowser();
		  			// Any failure to get a browser or open the URL is caught, and the link then
		  			// only logs an error.
		  			browser.openURL(new URL("http://www.vendor.example/"));
				}catch(Throwable t){
					// Inside the anonymous listener, getClass() names the listener class, so the
					// log entry is filed under it.
					LoggerFactory.getLogger(getClass()).error("Could not launch external browser");
				}
			}
		});
	}

	@Override
	public void setFocus() {
		form.setFocus();
	}
	
	@Override
    public void dispose() {
    	// The toolkit is disposed before super.dispose runs.
    	toolkit.dispose();
    	super.dispose();
    }

}
