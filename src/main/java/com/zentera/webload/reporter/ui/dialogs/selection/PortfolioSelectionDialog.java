/*
 * Restricts the gallery selection dialog to portfolios: only Portfolio nodes can be confirmed, the
 * tree is filtered and fully expanded, and an extra button creates a portfolio. That button runs
 * the new-portfolio action and, when the action reports a non-blank name, looks the portfolio up
 * in the gallery, stores it as the selection and closes the dialog with SWT.OK.
 */
package com.zentera.webload.reporter.ui.dialogs.selection;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.gallery.NewPortfolioAction;
import com.zentera.webload.reporter.ui.providers.templatesview.PortfoliosFilter;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Portfolio choose dialog box 
 */
public class PortfolioSelectionDialog extends ElementSelectionDialog {

	/**
	 * Button to create a new portfolio
	 */
	private Button buttonNew;

	/**
	 * Only nodes whose class is exactly Portfolio enable OK or are accepted by a double-click.
	 */
	public PortfolioSelectionDialog(Shell shell) {
		super(shell, Arrays.asList(Portfolio.class));
	}

	@Override
	protected String getLabelText() {
		return Messages.ProtfolioSelectionDialog_1;
	}

	@Override
	protected String getTitleText() {
		return Messages.ProtfolioSelectionDialog_0;
	}

	@Override
	protected void newButton(Composite parent) {
		// Called from the base createContents, so the button already exists when attachListeners
		// adds its listener.
		this.buttonNew = this.toolkit.createButton(parent,
				Messages.PortfolioSelectionDialog_0, SWT.PUSH);
	}

	@Override
	protected void createContents(Composite parent) {
		super.createContents(parent);

		// Portfolio filter
		this.treeViewer.addFilter(new PortfoliosFilter());

		// Expanding after the filter is added means every node left visible by the filter is shown
		// opened at the start.
		this.treeViewer.expandAll();
	}

	/**
	 * Adding listeners to the dialog buttons
	 */
	@Override
	protected void attachListeners() {
		super.attachListeners();
		
		// If the action returns a blank name, nothing else happens and the dialog stays open with
		// its current selection.
		this.buttonNew.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				
				// Create a new portfolio
				NewPortfolioAction action = new NewPortfolioAction();
				action.run();
				String portfolioDirName = action.getNewName();
				
				// Select the new portfolio and close the dialog
				if (StringUtils.isNotBlank(portfolioDirName)) {
					// The new portfolio is looked up by the name the action returned, so the
					// dialog returns the gallery's element rather than anything the action holds.
					selectedElement = ServiceLocator
							.getModelServiceProvider()
							.getGallery()
							.findGalleryElementByName(portfolioDirName,
									Portfolio.class, false);
					result = SWT.OK;
					shell.dispose();
				}
			}
		});
		
	}

}
