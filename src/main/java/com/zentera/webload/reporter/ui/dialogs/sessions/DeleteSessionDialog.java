/*
 * A session-deletion dialog based on the shared session chooser. It drops the import area and the
 * set-as-main button, allows several rows to be selected, labels the OK button for deletion, and
 * attaches a help context. Pressing OK needs at least one selected session and a Yes in a
 * confirmation box. The search filters by typed name and, unless the range is ALL, by a start time
 * that many days back from now.
 */
package com.zentera.webload.reporter.ui.dialogs.sessions;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.database.SearchCriteria;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DeleteSessionDialog extends RegressionSessionDialog {
     
    
    public DeleteSessionDialog(Shell parentShell) {
        super(parentShell);
      }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.DeleteSessionDialog_title);
        // Links the shell to a help context ID so the help system can show the page for deleting
        // sessions.
        PlatformUI.getWorkbench().getHelpSystem()
        .setHelp(shell, "com.zentera.webload.Reporter.Deleting_Load_Sessions");
    }
    
    @Override
    protected int getTableStyle() {
        // SWT.MULTI lets the user select several sessions at once for deletion.
        return SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
    }
    
    /* (non-Javadoc)
     * @see com.zentera.webload.reporter.ui.dialogs.sessions.RegressionSessionDialog#getEmptyDatabaseMsg()
     */
    @Override
    protected String getEmptyDatabaseMsg() {
        return Messages.DeleteSessionDialog_0;
    }

    /* (non-Javadoc)
     * @see com.zentera.webload.reporter.ui.dialogs.sessions.RegressionSessionDialog#createImportArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createImportArea(Composite composite) {
        // do nothing
    }
    
    /* (non-Javadoc)
     * @see com.zentera.webload.reporter.ui.dialogs.sessions.RegressionSessionDialog#createSetAsMainButton(org.eclipse.swt.widgets.Group, org.eclipse.swt.layout.GridData)
     */
    @Override
    protected void createSetAsMainButton(Group selectedSessionsGroup, GridData mainButtonGridData) {
        // do nothing
    }

    /* (non-Javadoc)
     * @see com.zentera.webload.reporter.ui.dialogs.sessions.RegressionSessionDialog#validateOK()
     */
    @Override
    protected boolean validateOK() {
        // With nothing selected, the dialog shows a red message and stays open.
        if (selectedSessions.size() < 1){
            infoLabel.setText(Messages.DeleteSessionDialog_1);
            return false;
        }
        
        MessageBox messageBox = new MessageBox(getParentShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
        messageBox.setText(Messages.dialogs_title_Confirm_Delete);
        // One session fills the message with Messages.the and no plural suffix; three give "3" and
        // "s", and NLS.bind puts both into the message's placeholders.
        String sessionNumber = Messages.the;
        String sessions = "";
        if(selectedSessions.size() > 1 ){
            sessionNumber = String.valueOf(selectedSessions.size());
            sessions = "s";
        }
        messageBox.setMessage(NLS.bind(Messages.DeleteSessionDialog_delete_session,sessionNumber, sessions));
        // Only a Yes answer lets the dialog close with OK; No keeps it open.
        result = messageBox.open();
        if(result == SWT.YES){
            return true;
        }
        else{
            return false;
        }
    }
    

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
            // The OK button is labeled for deletion and is the default button.
            createButton(parent, IDialogConstants.OK_ID,
                    Messages.dialogs_buttons_delete, true);
			createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, false);
			 
        }
    
    /* (non-Javadoc)
     * @see com.zentera.webload.reporter.ui.dialogs.sessions.RegressionSessionDialog#getSearchCriteria()
     */
    @Override
    protected SearchCriteria getSearchCriteria() {
        SearchCriteria searchCriteria = new SearchCriteria(
                keywordsText.getText(), null, null);     
        if (currentRange.getDays() != ALL_DAYS){
            Date toDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(toDate);              
            // Subtracts the range's days from now; with LAST_WEEK, for example, the start is the
            // same clock time seven days earlier.
            calendar.add(Calendar.DATE, - currentRange.getDays());
            Date fromDate = calendar.getTime();
            // HH gives a 24-hour clock in the formatted start time.
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The computed past moment is stored as the start time, formatted as "yyyy-MM-dd
            // HH:mm:ss", so the sessions of the range are found.
            searchCriteria.setStartTime(simpleFormat.format(fromDate));
        }
        return searchCriteria;
    }
}
