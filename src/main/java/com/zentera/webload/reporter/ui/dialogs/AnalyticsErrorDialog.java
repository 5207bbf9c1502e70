package com.zentera.webload.reporter.ui.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * An analytics error dialog that shows error statuses.
 * Button id 12 closes the dialog like "OK"; all other buttons keep
 * their normal behaviour.
 */
public class AnalyticsErrorDialog extends ErrorDialog {

   public AnalyticsErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status) {
      super(parentShell, dialogTitle, message, status, IStatus.ERROR);
   }

   /**
    * Overridden without change; the default ErrorDialog buttons are kept.
    */
   protected void createButtonsForButtonBar(Composite parent) {
      super.createButtonsForButtonBar(parent);
   }
   
   /**
    * Id 12 is handled as OK; every other id keeps the ErrorDialog behaviour.
    */
   protected void buttonPressed(int id) {
      if (id == 12) {
         okPressed();
      } else {
         super.buttonPressed(id);
      }
   }
}
