/*
 * Shows a message naming measurements that were not found, passed in as one preformatted string,
 * on a white background. The constructor whitens the parent shell. The dialog area, the button bar
 * and each button's parent are whitened as JFace builds them. The title and a help context are
 * attached when JFace configures the shell.
 */
package com.zentera.webload.reporter.ui.dialogs;

import com.zentera.webload.reporter.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class MeasurementsMismatchDialog extends Dialog {

   private String notFoundList;
   private Color whiteColor;
   
   public MeasurementsMismatchDialog(Shell parentShell, String notFoundList) {
      super(parentShell);
      this.notFoundList = notFoundList;
      // This is a system color owned by the display, so it is not disposed here.
      whiteColor = parentShell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
      parentShell.setBackground(whiteColor);
   }

   protected void configureShell(Shell shell) {
      super.configureShell(shell);
      shell.setText(Messages.MeasurementsMismatchDialog_0); 
      PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.zentera.webload.Reporter.Selecting_Measurements_Interactive_Chart"); //$NON-NLS-1$
   }
   
   protected Control createDialogArea(Composite parent) {
      Composite comp = (Composite)super.createDialogArea(parent);
      comp.setBackground(whiteColor);
      // Assumes JFace gives the dialog area a GridLayout. It switches to two columns, and the
      // label below spans both.
      GridLayout layout = (GridLayout)comp.getLayout();
      layout.numColumns=2;
      // The message is the two fixed parts, then the caller's list as given, then a closing part.
      // Nothing is placed between them beyond what the message strings contain.
      StringBuilder message = new StringBuilder();
      message.append(Messages.MeasurementsMismatchDialog_1);
      message.append(Messages.MeasurementsMismatchDialog_2); 
      message.append(notFoundList);
      message.append(Messages.MeasurementsMismatchDialog_3); 
      Label label = new Label(comp, SWT.WRAP);      
      label.setText(message.toString());
      label.setBackground(whiteColor);
      GridData labelGridData = new GridData();
      labelGridData.horizontalAlignment=GridData.FILL;
      labelGridData.horizontalSpan=2;
      label.setLayoutData(labelGridData);
      return comp;
   }

   @Override
   protected Control createButtonBar(Composite parent) {
      // Whitens the button bar's parent before JFace builds the bar inside it.
      parent.setBackground(whiteColor);
      return super.createButtonBar(parent);
   }

   protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
      // The parent here is the button bar, so it is whitened again each time a button is created.
      parent.setBackground(whiteColor);
      return super.createButton(parent, id, label, defaultButton);
   }

}
