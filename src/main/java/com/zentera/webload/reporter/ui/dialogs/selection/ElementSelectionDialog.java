/*
 * Shows the template gallery as a single-selection tree in a modal dialog and returns SWT.OK or
 * SWT.CANCEL once the user confirms an element or leaves. open builds the shell, calls
 * createContents and then attachListeners, and runs the event loop until one of the listeners
 * disposes the shell; a listener sets result and selectedElement before it disposes the shell.
 * Which nodes count as a valid choice is set by the list of classes given to the constructor, and
 * subclasses supply the title, label text and an extra button.
 */
package com.zentera.webload.reporter.ui.dialogs.selection;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewContentProvider;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewLabelProvider;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesViewSorter;

import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Dialog box to choose an element from the template gallery tree
 * 
 */
public abstract class ElementSelectionDialog extends Dialog {

	/**
	 * FormToolkit instance for creating SWT widgets with Eclipse style
	 */
	protected FormToolkit toolkit;

	/**
	 * Dialog's tree view
	 */
	protected TreeViewer treeViewer;

	/**
	 * E.g. Selected Item ,Selected Portfolio
	 */
	protected Object selectedElement;
	/**
	 * Dialog's shell
	 */
	protected Shell shell;
	/**
	 * Response status 256 if cancelled or 32 if ok
	 */
	protected int result = SWT.CANCEL;
	/**
	 * OK button
	 */
	private Button buttonOK;
	/**
	 * Cancel button
	 */
	private Button buttonCancel;

	/**
	 * Items that can be selected
	 */
	private List<?> selectable;

	/**
	 * The list is compared against each chosen node's exact class, so it should hold Class
	 * objects; a subclass of a listed class does not match.
	 */
	public ElementSelectionDialog(Shell parent, List<?> selectable) {
		super(parent);
		this.selectable = selectable;
	}

	/**
	 * Holds the last clicked or selected node even after Cancel, so callers should check the value
	 * returned by open first.
	 */
	public Object getSelectedElement() {
		return selectedElement;
	}

	/**
	 * Blocks the caller until the shell is disposed, then disposes the toolkit and returns
	 * whatever a listener stored in result.
	 */
	public int open() {

		this.shell = new Shell(this.getParent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		this.shell.setText(this.getTitleText());

		this.shell.setSize(400, 300);

		GridLayout layout = new GridLayout();
		this.shell.setLayout(layout);
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		this.toolkit = new FormToolkit(this.shell.getDisplay());

		Composite composite = toolkit.createComposite(this.shell);
		GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		composite.setLayoutData(compositeGridData);

		// Must run before attachListeners, because the listeners are attached to the tree and
		// buttons that this call creates.
		this.createContents(composite);

		this.toolkit.paintBordersFor(composite);
		this.attachListeners();

		this.shell.open();
		Display display = this.getParent().getDisplay();
		// Runs a local event loop so the dialog is modal to the caller; it ends only when a
		// listener disposes the shell or the window is closed, which leaves result at SWT.CANCEL.
		while (!this.shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		this.toolkit.dispose();
		this.shell.dispose();

		return result;

	}

	/**
	 * Creates the dialog's contents
	 * 
	 * @param parent
	 */
	protected void createContents(Composite parent) {

		// Three columns: the label and the tree each span all three, and the button row is the
		// subclass's button followed by OK and Cancel.
		GridLayout layout = new GridLayout(3, false);
		parent.setLayout(layout);

		Label label = this.toolkit.createLabel(parent, this.getLabelText());
		GridData labelGridData = new GridData();
		labelGridData.horizontalAlignment = SWT.FILL;
		labelGridData.horizontalSpan = 3;
		label.setLayoutData(labelGridData);

		this.treeViewer = new TreeViewer(parent, SWT.SINGLE);
		this.treeViewer
				.setContentProvider(new TemplatesViewContentProvider(false));
		this.treeViewer
				.setLabelProvider(new TemplatesViewLabelProvider());
		this.treeViewer.setSorter(new TemplatesViewSorter());

		TemplateGallery gallery = ServiceLocator.getModelServiceProvider()
				.getGallery();
		// Falls back to an empty gallery so the tree still has an input when the service has no
		// gallery loaded.
		if (gallery == null) {
			gallery = new TemplateGallery(null);
		}
		this.treeViewer
				.setInput(gallery);

		GridData treeViewerData = new GridData(SWT.FILL, SWT.FILL, true, true);
		treeViewerData.horizontalSpan = 3;
		treeViewerData.widthHint = 200;
		treeViewerData.heightHint = 200;
		this.treeViewer.getTree().setLayoutData(treeViewerData);

		// Fills the first cell of the button row; OK and Cancel take the next two.
		this.newButton(parent);

		this.buttonOK = this.toolkit.createButton(parent, Messages.dialogs_buttons_ok, SWT.PUSH);
		GridData buttonOKGridData = new GridData();
		buttonOKGridData.widthHint = 80;
		buttonOKGridData.horizontalAlignment = SWT.END;
		// Grabbing the spare width and aligning to the end pushes OK, and Cancel after it, to the
		// right side of the row.
		buttonOKGridData.grabExcessHorizontalSpace = true;
		this.buttonOK.setLayoutData(buttonOKGridData);
		// OK starts disabled and is enabled only by the selection listener once a node of a
		// selectable class is chosen.
		this.buttonOK.setEnabled(false);
		parent.getShell().setDefaultButton(this.buttonOK);

		this.buttonCancel = this.toolkit.createButton(parent,Messages.dialogs_buttons_cancel, SWT.PUSH);
		GridData buttonCancelGridData = new GridData();
		buttonCancelGridData.widthHint = 80;
		this.buttonCancel.setLayoutData(buttonCancelGridData);

	}

	/**
	 * Adds listeners to the dialog buttons
	 */
	protected void attachListeners() {

		this.treeViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					// Returns early on an empty selection, so the previous selectedElement and OK
					// state are kept. For example, with the list [Portfolio.class], choosing a
					// Portfolio node enables OK and choosing any other node disables it.
					public void selectionChanged(SelectionChangedEvent event) {
						// Empty selection
						if (event.getSelection().isEmpty())
							return;
						if (event.getSelection() instanceof IStructuredSelection) {
							IStructuredSelection selection = (IStructuredSelection) event
									.getSelection();
							selectedElement = selection.getFirstElement();
							if (selectedElement != null
									&& selectable.indexOf(selectedElement
											.getClass()) != -1)
								buttonOK.setEnabled(true);
							else
								buttonOK.setEnabled(false);
						}
					}
				});

		this.treeViewer
				.addDoubleClickListener(new IDoubleClickListener() {
					// A double-click on a selectable node confirms it at once. On any other node
					// that has children, the node toggles between fully expanded and fully
					// collapsed.
					public void doubleClick(DoubleClickEvent event) {
						IStructuredSelection selection = (IStructuredSelection) event
								.getSelection();
						selectedElement = selection.getFirstElement();
						if (selectedElement != null) {
							if (selectable.indexOf(selectedElement.getClass()) != -1) {
								result = SWT.OK;
								shell.dispose();
							}
							// Expand/collapse
							else if (treeViewer.isExpandable(selectedElement)) {
								if (treeViewer
										.getExpandedState(selectedElement))
									treeViewer.collapseToLevel(selectedElement,
											TreeViewer.ALL_LEVELS);
								else
									treeViewer.expandToLevel(selectedElement,
											TreeViewer.ALL_LEVELS);
							}
						}
					}
				});

		// After the button is pressed
		this.buttonOK.addListener(SWT.Selection, new Listener() {
			// Sets result before disposing the shell, because disposing the shell ends the loop in
			// open, which then returns result.
			public void handleEvent(Event event) {
				result = SWT.OK;
				shell.dispose();
			}
		});

		// After the cancel button is pressed
		this.buttonCancel.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				result = SWT.CANCEL;
				shell.dispose();
			}
		});

		// Ignore the Escape key
		this.shell.addListener(SWT.Traverse, new Listener() {
			// Cancelling traversal stops Escape from closing the dialog, so it can be left only
			// through the buttons, a double-click or the window's close control.
			public void handleEvent(Event event) {
				if (event.detail == SWT.TRAVERSE_ESCAPE)
					event.doit = false;
			}
		});

	}

	protected abstract String getTitleText();

	protected abstract String getLabelText();

	protected abstract void newButton(Composite parent);

}
