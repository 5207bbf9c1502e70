/*
 * Reacts to preference changes by dispatching on the property name. It reconfigures the database,
 * parameters, gallery, recent-reports history, logger or export settings to match. Properties not
 * tested here are ignored.
 */
package com.zentera.webload.reporter.preferences;

import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.zentera.webload.reporter.Configurator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.gallery.ReloadGalleryAction;
import com.zentera.webload.reporter.utils.MessageUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceListener implements IPropertyChangeListener
{
	private Logger log = LoggerFactory.getLogger(PreferenceListener.class);

	String currentPath;

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		log.debug("change event: {} : {} -> {}", new Object[] { event.getProperty(), event.getOldValue(), event.getNewValue() });

		String property = event.getProperty();
		// Both properties rewrite the preferences XML file, but only DATABASE_SETTINGS first
		// reconfigures the database and restarts its service.
		if (property.equals("DATABASE_SETTINGS")
				|| property.equals("IMPORT_SETTINGS")) {

			if (property.equals("DATABASE_SETTINGS")) {
				Configurator.configureDatabase();
				ServiceLocator.getDatabaseServiceProvider().start();
			}

			// It doesn't matter which database setting was changed (host, password, user name ...),
			// since they are all stored together in the preferences xml file,
			// so the logic is done in one place:

			WlAnalyticsPrefs wlAnalyticsPrefs = new WlAnalyticsPrefs();
			// The write fails when the XML file does not exist; the error is shown to the user
			// instead of being thrown back into the preference framework.
			try {
				wlAnalyticsPrefs.storeToPrefs();
			} catch (SaveException e) {
				MessageUtils.showError("Error storing database preferences to preferences File", e);
			}

		} else if (property.equals("REPORT_PARAMETERS")) {
			// Messages are silenced while parameters and the gallery reload, so load errors don't
			// open a dialog each, and UI mode is restored afterwards.
			MessageUtils.setMessagingStatus(MessageUtils.MessagingMode.SILENT, null);
			Configurator.configureParameters();
			ServiceLocator.getModelServiceProvider().loadGallery();
			MessageUtils.setMessagingStatus(MessageUtils.MessagingMode.UI, null, Messages.MessageUtil_UI_Mode);

			// Users are told only when a project model exists and already has children.
			if ((ServiceLocator.getModelServiceProvider().getProjectModel() != null)
					&& (ServiceLocator.getModelServiceProvider().getProjectModel().hasChildren())) {
				Shell shell = new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
				MessageDialog.openInformation(shell, Messages.dialogs_title_info, Messages.PreferenceListener_0);
			}
		} else if (property.equals("GALLERY_PATH")) {
			// The same silence-and-restore pattern as above surrounds the gallery reload.
			MessageUtils.setMessagingStatus(MessageUtils.MessagingMode.SILENT, null);
			ReloadGalleryAction reloadAction = new ReloadGalleryAction();
			reloadAction.run();
			MessageUtils.setMessagingStatus(MessageUtils.MessagingMode.UI, null, Messages.MessageUtil_UI_Mode);

		} else if (property.equals("NUMBER_OF_RECENT_REPORTS")) {
			// The value arrives as an Integer from the page, or as its string form when restored
			// to the default.
			Integer newSize = Integer.valueOf(String.valueOf(event.getNewValue()));
			ServiceLocator.getModelServiceProvider().getRecentReportsHistory().changeSize(newSize);
		} else if (property.equals("LOGGER_SEVERITY")) {

			Configurator.configureLogger(false);
		} else if (property.equals("ZIPPED_LOGS_LOCATION_PATH")) {
			String logLocation = (String)event.getNewValue();
			// The new location is set before configureLogger runs, so the reconfigured logger
			// writes to the new folder.
			ServiceLocator.setLogLocation(logLocation);
			Configurator.configureLogger(false);
		} else if (property.equals("OUTPUT_PATH")) {
			// The new output path becomes the starting folder for export dialogs.
			AbstractExportAction.setFilterPath((String)event.getNewValue());
		} else if (property.equals("EXTERNAL_VIEWER")) {
			Boolean openExternalViewer;

			Object newValue = event.getNewValue();
			// The page sends a Boolean, but a restored default arrives as a String; parseBoolean
			// gives true only for "true" in any case.
			if (newValue instanceof Boolean)
				openExternalViewer = (Boolean)event.getNewValue();
			else
				openExternalViewer = Boolean.parseBoolean((String)event.getNewValue());
			AbstractExportAction.setOpenExternalViewer(openExternalViewer);

		}
	}
}
