/*
 * Asks the user whether to switch to the gallery described by zipVersionDetails, keep the one
 * described by galleryVersionDetails, or be reminded later. One listener is shared by three radio
 * buttons and records the choice in the answer fields. A check box, enabled only while the first
 * option is selected, records whether to back up first. Callers read the answers through the three
 * getters after the dialog closes. The defaults match the initial widget state, so confirming
 * without any change reports the new gallery with backup.
 */
package com.zentera.webload.reporter.ui.dialogs;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.VersionDetails;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class GalleryReplaceDialog  extends Dialog {
   private VersionDetails zipVersionDetails;
   private VersionDetails galleryVersionDetails;
   /**
    * These defaults mirror the initial selection: first radio selected, backup box checked. Only
    * the shared listener changes useNewGallery and remindMeLater.
    */
   private boolean useNewGallery = true;
   private boolean backUpFirst = true;
   private boolean remindMeLater = false;

   public GalleryReplaceDialog(Shell parentShell, VersionDetails zipVersionDetails,VersionDetails galleryVersionDetails) {
      super(parentShell);
      this.zipVersionDetails = zipVersionDetails;
      this.galleryVersionDetails = galleryVersionDetails;
   }

   public boolean isUseNewGallery() {
      return useNewGallery;
   }

   public boolean isBackUpFirst() {
      return backUpFirst;
   }

   public boolean isRemindMeLater() {
      return remindMeLater;
   }

   @Override
   protected Control createDialogArea(Composite parent) {
      getShell().setText(Messages.GalleryReplaceDialog_0);
      Composite comp = (Composite)super.createDialogArea(parent);
      
      Label promptUser=new Label(comp,SWT.NONE);
      promptUser.setText(Messages.GalleryReplaceDialog_1);
      GridData labelGridData=new GridData();
      // Sets the preferred width to 300 dialog units, which scale with the dialog font rather than
      // being fixed pixels.
      labelGridData.widthHint=convertHorizontalDLUsToPixels(300);
      labelGridData.horizontalAlignment=GridData.FILL;
      
      promptUser.setLayoutData(labelGridData);
      final Button newGallery = new Button(comp, SWT.RADIO);
      String newGalleryString = NLS.bind(Messages.GalleryReplaceDialog_2, zipVersionDetails.getVersionName(), zipVersionDetails.getVersionNumber());
      newGallery.setText(newGalleryString);
      // The mode tag lets the shared listener tell the radios apart: 0 means new gallery, 1 means
      // current gallery, 2 means remind later.
      newGallery.setData("mode", "0"); //$NON-NLS-1$  //$NON-NLS-2$
      newGallery.setSelection(true);
      
      final Button backUpButton = new Button(comp,SWT.CHECK);
      backUpButton.setText(Messages.GalleryReplaceDialog_7);
      backUpButton.setSelection(true);
      GridData backUpButtonGridData = new GridData();
      // The indent places the check box under the first radio, the only option that enables it.
      backUpButtonGridData.horizontalIndent = 18;
      backUpButton.setLayoutData(backUpButtonGridData);
      
      final Button myGallery = new Button(comp, SWT.RADIO);
      String myGalleryString = NLS.bind(Messages.GalleryReplaceDialog_8, galleryVersionDetails.getVersionName(), galleryVersionDetails.getVersionNumber());
      myGallery.setText(myGalleryString);
      myGallery.setData("mode", "1"); //$NON-NLS-1$  //$NON-NLS-2$

      // All three radios share the same parent composite, so SWT keeps them mutually exclusive.
      final Button remindMe = new Button(comp, SWT.RADIO);
      remindMe.setText(Messages.GalleryReplaceDialog_13);
      remindMe.setData("mode", "2"); //$NON-NLS-1$  //$NON-NLS-2$
      
      Listener modeListener = new Listener() {
        // SWT sends Selection both to the radio being turned off and to the one turned on, and the
        // getSelection checks let only the newly selected radio update the fields. For example,
        // moving from mode 0 to mode 2 fires for newGallery, which is now unselected and ignored,
        // and for remindMe, which sets useNewGallery false and remindMeLater true.
        public void handleEvent(Event e) {
          int mode = Integer.parseInt((String)e.widget.getData("mode")); //$NON-NLS-1$
          if (mode == 0 && newGallery.getSelection()) {
            useNewGallery = true;
            remindMeLater = false;
            backUpButton.setEnabled(true);
          } else if (mode == 1 && myGallery.getSelection()) {
            useNewGallery = false;
            remindMeLater = false;
            backUpButton.setEnabled(false);
          } else if (mode == 2 && remindMe.getSelection()) {
            useNewGallery = false;
            remindMeLater = true;
            // backUpFirst is not cleared when the box is disabled, so isBackUpFirst can still
            // report true while option 1 or 2 is chosen.
            backUpButton.setEnabled(false);
          } 
        }
      };
      newGallery.addListener(SWT.Selection, modeListener);
      myGallery.addListener(SWT.Selection, modeListener);
      remindMe.addListener(SWT.Selection, modeListener);

      backUpButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            backUpFirst = backUpButton.getSelection();
         }
      });
      return comp;
   }
}
