/*
 * Lets the user pick one load session in a SingleSessionDialog and makes it the main session. If
 * the DEFAULT_PORTFOLIO preference names a portfolio, that portfolio's report editor is then
 * opened. Only the action-delegate entry run(IAction) is implemented, and init, selectionChanged
 * and dispose do nothing.
 */
package com.zentera.webload.reporter.ui.actions.session;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.dialogs.sessions.SingleSessionDialog;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.slf4j.LoggerFactory;

/**
 * Selecting current session in UI
 */
public class SelectSessionAction extends Action implements IWorkbenchWindowActionDelegate {
	public SelectSessionAction() {
		super("Select Load Session");
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/select_session.png"));
		setId("actions.SelectSessionAction");
	}

	@Override
	public void run(IAction action) {
		try {
			// The new modal shell is the parent of the dialog and of the info message shown when
			// no portfolio is used.
			Shell shell = new Shell(Display.getCurrent().getActiveShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

			SingleSessionDialog dialog = new SingleSessionDialog(shell);

			int result = dialog.open();
			// Cancel or close leaves the current main session unchanged.
			if (result != IDialogConstants.OK_ID)
				return;

			final SessionData sessionData = dialog.getMainSession();
			// OK with no session chosen also changes nothing.
			if (sessionData == null)
				return;

			ServiceLocator.getModelServiceProvider().setMainSession(sessionData);
			TemplateUtils.setSessionSelected(true);

			String msg = Messages.SelectSessionAction_will_be_used;

			LoggerFactory.getLogger(getClass()).info(msg + sessionData.getName());

			final String portfolioName = Activator.getDefault().getPreferenceStore()
					.getString("DEFAULT_PORTFOLIO");

			// When the preference equals the localized "none" label, only a confirmation message
			// is shown and no editor is opened.
			if (Messages.ReporterPreferencePage_UsePortfolioNone.equals(portfolioName)) {
				LoggerFactory.getLogger(getClass()).info("PreferencePage Option :Use Portfolio None. Not open portfolio.");

				MessageUtils.showInfo(shell, msg);
			} else {
				Portfolio portfolio = (Portfolio) ServiceLocator.getModelServiceProvider().getGallery()
						.findGalleryElementByName(portfolioName, Portfolio.class, true);

				// A portfolio name with no match in the gallery is logged, and no editor is
				// opened.
				if (portfolio == null) {
					// could not find default portfolio
					LoggerFactory.getLogger(getClass()).error(NLS.bind("Error - could not find default portfolio: {0}", portfolioName));
				} else {
					TemplateUtils.openReportEditor(portfolio, "");
				}
			}
		} catch (Exception e) {
			// Any exception in the steps above ends in an error dialog rather than reaching the
			// caller; a failure can come after the main session was already set.
			MessageUtils.showError("Unexpected Error Occured", e);
		}
		

	}

	@Override
	public void init(IWorkbenchWindow window) {

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

	}

	@Override
	public void dispose() {

	}

}
