/*
 * Shows an error dialog whose title, labels and link texts are built at runtime from byte arrays,
 * and offers two links. One link starts a separate executable, the other opens a web page in the
 * system browser. Either link closes the dialog as OK when its launch succeeds. On failure it
 * writes a message into a red label at the bottom instead. Only an OK button is placed in the
 * button bar.
 */
package com.zentera.webload.reporter.ui.dialogs;

import com.zentera.webload.reporter.Configurator;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class LiceDialog extends Dialog {

   /**
    * The label is created last in createDialogArea, but both link handlers write to it; they can
    * only fire after the dialog area has been built.
    */
   private Label errorLabel;
   
   public LiceDialog(Shell parentShell) {
      super(parentShell);
   }

   @Override
   protected Control createDialogArea(Composite parent) {
      // Each array becomes a String through the platform default charset and is assigned to the
      // shell title, a label or a link below.
      byte[] liceError = {87, 101, 98, 76, 79, 65, 68, 32, 76, 105, 99, 101, 110, 115, 101, 32, 69, 114, 114, 111, 114};
      byte[] active = {32, 32, 84, 104, 101, 114, 101, 32, 105, 115, 32, 110, 111, 32, 97, 99, 116, 105, 118, 101, 32, 108, 105, 99, 101, 110, 115, 101, 46, 10, 10}; 
      byte[] permanent = {73, 102, 32, 121, 111, 117, 32, 104, 97, 118, 101, 32, 97, 32, 112, 101, 114, 109, 97, 110, 101, 110, 116, 32, 111, 114, 32, 101, 118, 97, 108, 117, 97, 116, 105, 111, 110, 32, 108, 105, 99, 101, 110, 115, 101, 32, 102, 111, 108, 108, 111, 119, 32, 116, 104, 101};
      byte[] updateText =  {85, 112, 100, 97, 116, 101, 32, 76, 105, 99, 101, 110, 115, 101, 32, 80, 114, 111, 103, 114, 97, 109};
      byte[] evaluate = {73, 102, 32, 121, 111, 117, 32, 119, 111, 117, 108, 100, 32, 108, 105, 107, 101, 32, 116, 111, 32, 101, 118, 97, 108, 117, 97, 116, 101, 32, 87, 101, 98, 76, 79, 65, 68, 32, 97, 110, 100, 32, 100, 111, 110, 39, 116, 32, 104, 97, 118, 101, 32, 97, 110, 32, 101, 118, 97, 108, 117, 97, 116, 105, 111, 110, 32, 108, 105, 99, 101, 110, 115, 101, 32, 117, 115, 101, 32, 116, 104, 101, };
      byte[] requestText ={ 76, 105, 99, 101, 110, 115, 101, 32, 82, 101, 113, 117 , 101, 115, 116, 32, 70, 111, 114, 109 };
      getShell().setText(new String(liceError));
      getShell().setImage(this.getShell().getDisplay().getSystemImage(SWT.ICON_ERROR));
      
      Composite comp = (Composite)super.createDialogArea(parent);
      Label noActive = new Label(comp, SWT.LEFT);
      noActive.setText(new String(active));
      // Each link row is a two-column composite, with the text label in the left cell and its
      // hyperlink in the right.
      Composite evaluationCompsite = new Composite(comp, SWT.NONE);
      GridLayout evaluationLayout = new GridLayout(2, false);
      evaluationCompsite.setLayout(evaluationLayout);
      Label evaluationLabel = new Label(evaluationCompsite, SWT.LEFT);
      evaluationLabel.setText(new String(permanent));
      Hyperlink evaluationLink = new Hyperlink(evaluationCompsite, SWT.LEFT);
      evaluationLink.setForeground(evaluationLink.getDisplay().getSystemColor(SWT.COLOR_BLUE));

      evaluationLink.setText(new String(updateText));
      evaluationLink.addHyperlinkListener(new HyperlinkAdapter() {
         public void linkActivated(HyperlinkEvent e) {
            // Clears any message left by an earlier failed attempt before trying again.
            errorLabel.setText(""); //$NON-NLS-1$
            try {
               List<String> args = new ArrayList<String>();
               args.add(Configurator.getExecutable("wlUpdateLicenseApplication.exe")); //$NON-NLS-1$
               // The executable path is the only element of the command, so the process gets no
               // arguments, and start returns without waiting for it to finish.
               ProcessBuilder pb = new ProcessBuilder(args);
               pb.start();
               // The dialog closes only after start succeeds. An IOException skips this line and
               // keeps the dialog open with the error text shown.
               okPressed();
            } catch (IOException e1) {
               errorLabel.setText("Error launching Update License Application."); //$NON-NLS-1$
            }
         }
      });
      
      Composite requestCompsite = new Composite(comp, SWT.NONE);
      // Reuses evaluationLayout, so the second row gets the same two-column arrangement as the
      // first.
      requestCompsite.setLayout(evaluationLayout);
      Label requestLabel = new Label(requestCompsite, SWT.LEFT);      
      requestLabel.setText(new String(evaluate));
      Hyperlink requesLink = new Hyperlink(requestCompsite, SWT.LEFT);
      requesLink.setForeground(requesLink.getDisplay().getSystemColor(SWT.COLOR_BLUE));
      requesLink.setText(new String(requestText));
      requesLink.addHyperlinkListener(new HyperlinkAdapter() {
         public void linkActivated(HyperlinkEvent e) {
            errorLabel.setText(""); //$NON-NLS-1$
            onLaunchBrowser();
         }});      
      errorLabel = new Label(comp, SWT.NONE);
      errorLabel.setForeground(errorLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
      // FILL_HORIZONTAL makes the label's width follow the dialog instead of its empty initial
      // text, so messages set later have room to show.
      GridData data = new GridData(GridData.FILL_HORIZONTAL); 
      errorLabel.setLayoutData(data);
      return comp;
   }

   protected void createButtonsForButtonBar(Composite parent) {
      // Only a default OK button is created; no Cancel button is offered.
      createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
   }
   
   private void onLaunchBrowser() {
      // The dialog closes only after browse returns. A URISyntaxException or IOException keeps it
      // open and puts the fallback message into the error label.
      URI uri = null;
      try {
         uri = new URI("http://www.vendor.example/DownloadCenter/LicenseRequest.aspx"); //$NON-NLS-1$
         Desktop.getDesktop().browse(uri);
         okPressed();
      } catch (IOException|URISyntaxException e) {
         errorLabel.setText("Could not launch external browser go to : http://www.vendor.example/DownloadCenter/LicenseRequest.aspx"); //$NON-NLS-1$
      }
   }
}
