package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.ui.dialogs.RenameDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rename Gallery Element - calls ReNameDialog allows renaming activity
 * valid for both Templates and Categories
 *
 * For more details see information inside the Rename Dialog.
 */
public class RenameGalleryElementAction extends SelectionListenerAction  { 

	/**
	 * Default Constructor
	 */
	public RenameGalleryElementAction() {

		 
		super(Messages.RenameGalleryElementAction_text);		
		setId(ActionFactory.RENAME.getId());
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/rename.gif"));
  	}

	/**
	 * Action hook - executing the action
	 */
	@Override
	public void run()	{
		// The shell is created up front because the error box below needs it as its parent as well
		// as the dialog.
		Shell shell = new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		Object selectedTreeItem = getStructuredSelection().getFirstElement();

		// Nothing is selected
		if(selectedTreeItem == null || !(selectedTreeItem instanceof IGalleryElement))
			return;

		IGalleryElement element = (IGalleryElement) selectedTreeItem;

		// Call the RenameDialog and retrieve the result from it,
		// which is either cancelled or new name has been provided 
		RenameDialog renameDialog = new RenameDialog(shell, SWT.NONE, element);
		int result = renameDialog.open();
		if (result == SWT.OK)
		{
			// The old name is captured before renaming so the error message can still name it
			// after a failed rename.
			String oldName = element.getName();
			String newName = renameDialog.getNewName();

			Logger logger = LoggerFactory.getLogger(getClass());
			logger.info("Renaming element " + element.getName() + " to " + newName);

			// Renaming is done in the model and then the element is reloaded
			try {
				element.rename(newName);
				// Reloading after the rename refreshes the element from its new location.
				element.load();
			}

			// if renaming attempt failed 
			catch (GalleryException e){

				String errorMsg = "Rename operation failed.\n" +
				"Could not rename " + oldName + " to " + newName + "." +
				"\nThe files may be locked or under write protection.";

				LoggerFactory.getLogger(getClass()).error(errorMsg, e);

				MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setMessage(errorMsg + "\n See logs for more details. ");
				messageBox.setText("Error");
				messageBox.open();
			}
		}
	}


	/**
	 * Handle update based on selection.
	 *
	 * @param selection current selection
	 * @return Action state
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		if (selection == null || selection.getFirstElement() == null)
			return false;

		if (selection.getFirstElement() instanceof IGalleryElement) {
			// Elements that are not modifiable, for example built-in ones, keep the rename action
			// disabled.
			return ((IGalleryElement)selection.getFirstElement()).isModifiable();
		}
		else 
			return false;
	}
}
