/*
 * Serves as the plug-in's lifecycle singleton: the constructor publishes the instance in a static
 * field and loads an optional resource bundle, and stop clears that field. getResourceString reads
 * through that bundle and falls back to the key itself. The image registry is filled lazily from a
 * table that maps image ids to files under icons/, and getImage reads from it. setReporterArgs
 * stores the command-line arguments and derives whether the application runs in command-line mode.
 */
package com.zentera.webload.reporter;

import com.zentera.webload.reporter.enums.ValidationSeverity;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.zentera.webload.Reporter"; //$NON-NLS-1$

	/**
	 * Set in the constructor and cleared in stop, so getDefault returns null before construction
	 * and after the bundle stops.
	 */
	private static Activator plugin;

	/**
	 * Null when the bundle named in the constructor cannot be loaded; getResourceString then hands
	 * every key back unchanged.
	 */
	private ResourceBundle resourceBundle;
	
	private CommandLineArgs reporterAargs;
	
	private Logger log = LoggerFactory.getLogger(Activator.class);
	
	/**
	 * Filled only by initializeImageRegistry, so getImageURL relies on the image registry having
	 * been created first, which getImage triggers through getImageRegistry.
	 */
	private Map<String, String> imagePathMap;

	
	/**
	 * Starts false and is only ever set to true by setReporterArgs, never reset.
	 */
	private boolean isCmdMode;
	
	public Activator() {
		super();
		plugin = this;
		try {
			resourceBundle = ResourceBundle
					.getBundle("com.zentera.webload.Reporter.WebLoadReporterResources"); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Configuration runs only after the superclass has finished starting the bundle.
		Configurator.configure();
	}

	@Override
	public void stop(BundleContext context) throws Exception {		 
		log.debug("Stopping WebLoad Analytics"); //$NON-NLS-1$
		// Cleared before the superclass stops, so callers of getDefault see null from this point
		// on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = Activator.getDefault().getResourceBundle();
		try {
			// There are two fallbacks: a null bundle, or a key the bundle lacks, which throws
			// MissingResourceException. For a key "X" absent from the bundle, the result is "X".
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is relative to the plug-in root, for example "icons/actions/rename.gif", unlike
		// the image-registry ids used by getImage.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	// Registers the plug-in's images, keyed by image id
	@Override
	protected void initializeImageRegistry(ImageRegistry registry) {
		imagePathMap = new HashMap<String, String>();
		imagePathMap.put("TEMPLATES_VIEW_BACKGROUND", "background/template bg.bmp");
		imagePathMap.put("REPORTS_VIEW_BACKGROUND", "background/report_bg.bmp");
		imagePathMap.put("SESSIONS_VIEW_BACKGROUND", "background/session_ bg.bmp");
		imagePathMap.put("IMPORT_SESSION_ICON", "actions/import_session.png");
		imagePathMap.put("GENERATE_REPORT_ICON", "toolbar/generate_report.png");
		imagePathMap.put("PAGE_SETTINGS_ICON", "toolbar/settings.png");
		imagePathMap.put("PAGE_CHART_ICON", "toolbar/generate_chart.png");
		imagePathMap.put("PAGE_PREVIEW_ICON", "toolbar/generate_subreport.png");
		imagePathMap.put("GENERATE_CHART_ICON", "actions/generate_chart.png");
		imagePathMap.put("PUBLISH_REPORT_ICON", "actions/publish_report.gif");
		imagePathMap.put("SELECT_TEMPLATE_ICON", "actions/select_template.png");
		imagePathMap.put("SELECT_SESSION_ICON", "actions/select_session.png");
		imagePathMap.put("SAVE_FILTER_ICON", "actions/save_filter.png");
		imagePathMap.put("WEBLOAD_3226_ICON", "webload_16.png");
		imagePathMap.put("DELETE_ICON", "actions/delete.gif");
		imagePathMap.put("NEW_REPORT_32_ICON", "views/new_report_32.png");
		imagePathMap.put("IMPORT_SESSION_32_ICON", "views/Import Session_32_32.png");
		imagePathMap.put("SELECT_SESSION_32_ICON", "views/select session_32.png");
		imagePathMap.put("HELP_ACTION_32_ICON", "views/On-line help_32_32.png");
		imagePathMap.put("ADD_ICON", "actions/add_session.png");
		imagePathMap.put("ZIP_LOG", "actions/zip_logs.gif");
		imagePathMap.put("webload.reporter.model.Portfolio", "model/portfolio.png");
		imagePathMap.put("webload.reporter.model.PortfolioGallery", "model/portfolio_gallery.png");
		imagePathMap.put("webload.reporter.model.PortfolioTemplate", "model/portfolio_template.png");
		imagePathMap.put("webload.reporter.model.TemplateCategory", "model/category.png");
		imagePathMap.put("webload.reporter.model.Template", "model/template.png");
		imagePathMap.put("webload.reporter.model.Template.changed", "model/Changed_Template.png");
		imagePathMap.put("webload.reporter.model.Template.custom", "model/custom_template.png");
		imagePathMap.put("webload.reporter.model.Template.custom.changed", "model/custom_changed_Template.png");
		imagePathMap.put("webload.reporter.model.TemplateGallery", "model/category.png");
		imagePathMap.put("SUCCESS_ICON", "model/success.gif");
		
		
		// Editor icons for each validation severity, keyed by whatever id each severity reports.
		imagePathMap.put(ValidationSeverity.NONE.getEditorIconId(), "model/Report.png");
		imagePathMap.put(ValidationSeverity.INFO.getEditorIconId(), "model/Report_info.png");
		imagePathMap.put(ValidationSeverity.WARN.getEditorIconId(), "model/Report_warn.png");
		imagePathMap.put(ValidationSeverity.ERROR.getEditorIconId(), "model/Report_error.png");
		imagePathMap.put(ValidationSeverity.FATAL.getEditorIconId(), "model/Report_fatal.png");
		imagePathMap.put("webload.reporter.model.ProjectReport", "model/project.png");
		
		
		
		
		
		// Entries whose file is not found in the bundle are skipped, so getImage returns null for
		// those ids.
		for (String key : imagePathMap.keySet()) {
			URL imageURL = getImageURL(key);
			if (imageURL != null) {
				ImageDescriptor desc = ImageDescriptor.createFromURL(imageURL);
				registry.put(key, desc);
			}
		}
	}
	
	public URL getImageURL(String key) {
		String fileName = imagePathMap.get(key);
		// A key absent from the map produces the path "icons/null".
		Path path = new Path("icons/" + fileName);
		// FileLocator.find returns null when the bundle holds no such file, and the registry loop
		// relies on that null to skip entries.
		URL url = FileLocator.find(getBundle(), path, null);
		return url;
	}
	
	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}

	public void setReporterArgs(CommandLineArgs reporterAargs) {
		this.reporterAargs = reporterAargs;
		// Only mode "P" or "U", in any letter case, switches to command-line mode; for example "p"
		// sets the flag, while any other mode leaves the earlier value in place.
		String mode = reporterAargs.getMode();
		// case for command line mode
		if ("P".equalsIgnoreCase(mode)
				|| "U".equalsIgnoreCase(mode)) {
			this.isCmdMode = true;
		}
	}

	public CommandLineArgs getReporterAargs() {
		return reporterAargs;
	}

	public boolean isCmdMode() {
		return isCmdMode;
	}	
}
