/*
 * Base for views that show a model viewer inside a form. createPartControl fills the parent with a
 * form, adds an optional title and an optional label, and then calls the subclass hooks in a fixed
 * order: viewer, actions, filters and sorters, listeners, toolbar, context menu. That order lets
 * actions attach to the viewer that already exists, and lets the toolbar and menu use actions that
 * are already built. The form toolkit is disposed with the view.
 */
package com.zentera.webload.reporter.ui.views.recent;

import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ModelViews extends ViewPart implements ISelectionListener, PropertyChangeListener{

    protected FormToolkit toolkit;
    protected Form form;
	protected Composite mParent;
	protected Logger log = LoggerFactory.getLogger(getClass());

	
	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
    public void createPartControl(Composite parent) {
		mParent = parent;
                
        toolkit = new FormToolkit(mParent.getDisplay());
        FillLayout fillLayout = new FillLayout();
        mParent.setLayout(fillLayout);
        // FillLayout on the parent makes the single form take the view's whole area.
        form = toolkit.createForm(mParent);
        
        GridLayout layout =new GridLayout();
        /* give the form layout */
        form.getBody().setLayout(layout);
     
        String formLabel = getFormLabel();
        // A subclass returns null to show the form without a title.
        if(formLabel != null)
        {
        	form.setText(formLabel);
        }
        GridData formGridData = new GridData(SWT.FILL,SWT.FILL,true,true);
        form.getBody().setLayoutData(formGridData);
	        
        String toolkitText = getToolkitText();
        // A null text means no label is added above the viewer.
        if(toolkitText !=null)
        {
    		toolkit.createLabel(form.getBody(), toolkitText);       	
        }
        // Every hook below may rely on the fields set so far: mParent, toolkit and form.
        createViewer();
        
		createActions();
		
		createFiltersAndSorters();
		
		hookListeners();
        
		createToolbar();
		
		
		createContextMenu();
    }
    
    abstract protected void createContextMenu();

	/**
	 * The default adds no filters or sorters; subclasses override this only when they need them.
	 */
	protected void createFiltersAndSorters() {
    }

	
	protected abstract void hookListeners();

    /**
     * creates actions will be used by the viewer
     */
    protected abstract void createActions();
	
    /**
     * adds actions to view toolbar 
     */
    abstract protected void createToolbar();
    
    abstract protected String getFormLabel();
    
    abstract protected String getToolkitText();
    
    /**
     * creates table or tree
     */
    abstract protected void createViewer();
    
    
    /**
     * The default ignores workbench selection changes.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    }
	
    @Override
    public void dispose() {
    	// The toolkit owned by this view is disposed before super.dispose runs.
    	toolkit.dispose();
    	super.dispose();
    }

}
