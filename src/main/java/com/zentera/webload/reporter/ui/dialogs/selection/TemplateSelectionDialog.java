/*
 * Specializes the element selection dialog for templates: Template is the only class passed to the
 * base constructor, and it supplies its own label and title text. The newButton hook gets an empty
 * label, and once the base contents are built, a templates filter is added to the tree, which is
 * expanded two levels.
 */
package com.zentera.webload.reporter.ui.dialogs.selection;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.ui.providers.templatesview.TemplatesFilter;

import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The Class TemplateSelectionDialog.
 */
public class TemplateSelectionDialog extends ElementSelectionDialog {

	/**
	 * Instantiates a new template selection dialog.
	 * 
	 * @param parent
	 *            the parent shell
	 */
	public TemplateSelectionDialog(Shell parent) {
		// A fixed-size one-element list holding Template.class.
		super(parent, Arrays.asList(new Class[] { Template.class }));
	}

	public String getLabelText() {
		return Messages.TemplateSelectionDialog_1;
	}

	public String getTitleText() {
		return Messages.TemplateSelectionDialog_0;
	}

	protected void newButton(Composite parent) {
		toolkit.createLabel(parent, "");
	}

	protected void createContents(Composite parent) {
		super.createContents(parent);
		treeViewer.addFilter(new TemplatesFilter());
		treeViewer.expandToLevel(2);
	}
}
