package com.zentera.webload.reporter.model.gallery;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.interfaces.IEditableWithIReport;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.model.measurement.CustomMeasurements;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.Utils;
import com.zentera.webload.reporter.utils.XmlUtils;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A report template stored in a gallery folder: a compiled report (.jasper), its design (.jrxml)
 * and the metadata files "&lt;name&gt;.system.xml" (shipped) and "&lt;name&gt;.user.xml" (user
 * changes), both with the root element "template" holding parameters, filters and custom
 * measurements. A folder with no report of its own is a custom (interactive) template that
 * uses the report of "_System Templates/Default Custom Template" in the gallery; one whose own
 * report takes the chart image (CHART), as that one does, is custom too.
 * load() only checks the folder; resolve() reads the report and the metadata.
 */
public class Template extends GalleryElement implements IEditableWithIReport, Comparable<Template> {

	/**
	 * Relative to the gallery folder and built with the platform separator.
	 */
	private static final String DEFAULT_CUSTOM_TEMPLATE = "_System Templates" + File.separator + "Default Custom Template";

	private IGalleryElement parent;
	private TemplateProperties properties = new TemplateProperties();
	private ParameterList parameterList;
	private CustomMeasurements customMeasurements;
	private FilterList filterList;
	private boolean custom;
	private boolean resolved;

	/**
	 * Forwards the parameter, measurement and filter events unchanged, so listeners still see
	 * their source; not while resolve() reads them, which may run off the UI thread.
	 */
	private boolean resolving;
	private final PropertyChangeListener forwarder = event -> {
		if (!resolving) {
			notifyChanged(event);
		}
	};

	public Template(File directory, IGalleryElement parent) {
		super(directory);
		this.parent = parent;
		// All three parts must exist before listenToParts() runs.
		parameterList = new ParameterList();
		customMeasurements = new CustomMeasurements();
		filterList = new FilterList();
		listenToParts();
	}

	/**
	 * Deep copy of the parts, so changes to the copy never reach the source.
	 */
	public Template(Template template, IGalleryElement parent) {
		super(template);
		this.parent = parent;
		properties.copyFromDefualt(template.properties);
		properties.setInteractive(template.properties.isInteractive());
		properties.setHelpContextId(template.properties.getHelpContextId());
		parameterList = new ParameterList(template.parameterList);
		customMeasurements = new CustomMeasurements(template.customMeasurements);
		filterList = new FilterList(template.filterList);
		custom = template.custom;
		// The copy keeps the resolved state, so resolve() on the copy does not read the files
		// again.
		resolved = template.resolved;
		// The copy forwards events from its own parts only, never from the source's.
		listenToParts();
	}

	private void listenToParts() {
		parameterList.addListener(forwarder);
		customMeasurements.addListener(forwarder);
		filterList.addListener(forwarder);
	}

	public static JasperDesign createJasperDesign(File jrxml) throws JRException {
		return JRXmlLoader.load(jrxml);
	}

	@Override
	public void load() throws GalleryException {
		if (!getDirectory().isDirectory()) {
			throw new GalleryException(Messages.Template_CannotLoadMetadata + getDirectory());
		}
		// Any file ending in "jasper" or "jrxml" counts; a folder with neither is custom.
		File[] reports = getDirectory().listFiles(
				f -> f.isFile() && (f.getName().endsWith("jasper") || f.getName().endsWith("jrxml")));
		// This is decided from the folder alone; read() may also set it from the report's
		// parameters.
		custom = reports.length == 0;
		// The files may have changed, so the next resolve reads them again.
		resolved = false;
	}

	/**
	 * Reads the report properties, then the parameters of the report, then the system and user
	 * metadata, in that order.
	 */
	@Override
	public void resolve() throws GalleryException {
		// Once the template is resolved, the files are not read again until load() or
		// deleteMetadataFile() clears the flag.
		if (resolved) {
			return;
		}
		// resolving is cleared even when read() throws. resolved then stays false, so the next
		// call tries again.
		resolving = true;
		try {
			read();
		} finally {
			resolving = false;
		}
		resolved = true;
	}

	private void read() throws GalleryException {
		File jasperFile = Utils.getFile(getDirectory(), "jasper");
		// A non-custom template without a .jasper file gets no report properties or report
		// parameters; only its metadata is read.
		if (jasperFile == null && custom) {
			jasperFile = Utils.getFile(getDefaultCustomDirectory(), "jasper");
			if (jasperFile == null) {
				throw new GalleryException(Messages.Template_NoJasperFound + getDefaultCustomDirectory());
			}
		}
		if (jasperFile != null) {
			try {
				properties.loadProperties(jasperFile);
			} catch (JRException e) {
				throw new GalleryException(Messages.Template_CouldNotLoadJasper + jasperFile, e);
			}
			// A design of its own that takes the chart image, like the default one, is interactive too.
			custom |= Arrays.stream(properties.getJasperReport().getParameters())
					.anyMatch(p -> p.getName().equals(Constants.ReportParameterName.CHART.name()));
			// Interactive exactly when custom.
			properties.setInteractive(custom);
			// Read before the metadata, which is loaded into the same parameter list afterwards.
			parameterList.loadParameters(properties.getJasperReport(), properties.isTimeFilterSupported());
		}
		// Cleared so that nothing from an earlier resolve remains. These events are not forwarded
		// while resolving.
		customMeasurements.reset();
		filterList.reset();
		// The system file is read first and the user file last. FilterList empties itself when a
		// file has no "filters" element, so the user file's filters, or none, replace the system
		// file's.
		loadMetadata(getMetadataFile("system.xml"));
		loadMetadata(getMetadataFile("user.xml"));
	}

	private void loadMetadata(File file) throws GalleryException {
		// A missing metadata file is skipped.
		if (file == null) {
			return;
		}
		try {
			Element root = XmlUtils.loadDocumentFromFile(file).getDocumentElement();
			properties.loadFromXml(root);
			parameterList.loadFromXml(root);
			customMeasurements.loadFromXml(root);
			filterList.loadFromXml(root);
		} catch (LoadException e) {
			throw new GalleryException(Messages.Template_ErrorInMetadata + file, e);
		}
	}

	private File getMetadataFile(String suffix) {
		// If several files pass the filter, the first one listFiles returns is used, and that
		// order is not guaranteed.
		File[] files = getDirectory().listFiles(Utils.simpleFileFilter(suffix));
		return (files == null || files.length == 0) ? null : files[0];
	}

	private File getDefaultCustomDirectory() {
		// The gallery is looked up through the model service on each call.
		return new File(ServiceLocator.getModelServiceProvider().getGallery().getDirectory(), DEFAULT_CUSTOM_TEMPLATE);
	}

	public boolean isResolved() {
		return resolved;
	}

	/**
	 * Writes the current parameters, filters and custom measurements as the user metadata.
	 */
	public void createMetadataFile() throws SaveException {
		// Nothing is reloaded: the parts in memory are what was just written.
		writeUserMetadata(this);
		notifyChanged("TemplateChanged", null, this);
	}

	/**
	 * Makes the given template's settings the user metadata of this template and reloads it.
	 */
	public void saveMetadataFile(Template template) throws SaveException, GalleryException {
		// The given template's parts are written; then load() clears resolved, so resolve()
		// rereads this template from disk.
		writeUserMetadata(template);
		load();
		resolve();
		notifyChanged("TemplateChanged", null, this);
	}

	private void writeUserMetadata(Template template) throws SaveException {
		Document document = XmlUtils.createNewDocument();
		Element root = document.createElement("template");
		document.appendChild(root);
		template.parameterList.serializeToXml(root, document);
		template.filterList.serializeToXml(root, document);
		template.customMeasurements.serializeToXml(root, document);
		// An existing user file is overwritten whatever its name; otherwise "<name>.user.xml" is
		// created.
		File file = getMetadataFile("user.xml");
		if (file == null) {
			file = new File(getDirectory(), getName() + ".user.xml");
		}
		try {
			XmlUtils.saveDocumentToFile(document, file);
		} catch (SaveException e) {
			// The rethrown exception adds the file path to the message.
			throw new SaveException(Messages.Template_ErrorSaving_ErrorCreatingTemplate + file, e);
		}
	}

	/**
	 * Drops the user metadata, so the template returns to its shipped settings.
	 */
	public void deleteMetadataFile() {
		File file;
		// Repeats until no user file is left, since several may exist; a failed delete ends the
		// loop, which would otherwise keep finding the same file.
		while ((file = getMetadataFile("user.xml")) != null) {
			if (!file.delete()) {
				LoggerFactory.getLogger(getClass()).error("Could not delete user metadata file " + file);
				return;
			}
		}
		// Only a template that was already resolved is read again; an unresolved one reads its
		// shipped settings when it is next resolved.
		if (resolved) {
			resolved = false;
			try {
				resolve();
			} catch (GalleryException e) {
				LoggerFactory.getLogger(getClass()).error(Messages.Template_CannotReload + getDirectory(), e);
			}
		}
		notifyChanged("TemplateChanged", null, this);
	}

	public boolean hasUserMetadata() {
		return getMetadataFile("user.xml") != null;
	}

	public ParameterList getParameterList() {
		return parameterList;
	}

	public CustomMeasurements getCustomMeasurements() {
		return customMeasurements;
	}

	public FilterList getFilterList() {
		return filterList;
	}

	public JasperReport getJasperReport() {
		return properties.getJasperReport();
	}

	public boolean isInteractive() {
		return properties.isInteractive();
	}

	public boolean isRegression() {
		return properties.isRegression();
	}

	public boolean isCorrelation() {
		return properties.isCorrelation();
	}

	public boolean isStatisticsFilterSupported() {
		return properties.isStatisticsFilterSupported();
	}

	public boolean isTimeFilterSupported() {
		return properties.isTimeFilterSupported();
	}

	/**
	 * The "Resources" folder of the template; a custom template without one uses the default
	 * custom template's.
	 */
	public File getResourceDirectory() {
		File resources = new File(getDirectory(), "Resources");
		// Only a custom template falls back; any other template without its own folder gets null.
		if (!resources.isDirectory() && custom) {
			resources = new File(getDefaultCustomDirectory(), "Resources");
		}
		return resources.isDirectory() ? resources : null;
	}

	public File getSubReportDirectory() {
		File[] directories = getDirectory().listFiles(Utils.subreportDirectoryFileFilter());
		return (directories == null || directories.length == 0) ? null : directories[0];
	}

	@Override
	public String getTemplateFilePath() {
		File jrxml = Utils.getFile(getDirectory(), "jrxml");
		return jrxml == null ? null : jrxml.getAbsolutePath();
	}

	@Override
	public boolean isEditableWithIReport() {
		// True only when a .jrxml file is in the template's own folder; the default custom
		// template's design does not count.
		return getTemplateFilePath() != null;
	}

	@Override
	public String getModelElementId() {
		// Checks the disk on each call; a custom template with user changes gets
		// "webload.reporter.model.Template.custom.changed".
		return "webload.reporter.model.Template" + (custom ? ".custom" : "") + (hasUserMetadata() ? ".changed" : "");
	}

	@Override
	public IContext getHelpContext() {
		String id = properties.getHelpContextId();
		// Null when the report gives no help context id.
		return id == null ? null : HelpSystem.getContext(id);
	}

	@Override
	public IGalleryElement getParent() {
		return parent;
	}

	@Override
	public ArrayList<? extends IGalleryElement> getChildren() {
		// A new empty list on each call; templates never have children.
		return new ArrayList<IGalleryElement>(0);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getObjectTypeName() {
		return Messages.ObjectType_template;
	}

	@Override
	public int compareTo(Template template) {
		// Ordered by folder path using File.compareTo, whose case rule depends on the platform.
		return getDirectory().compareTo(template.getDirectory());
	}

	/**
	 * The path relative to the gallery folder, e.g. "_Master Templates/WebLOAD"; the absolute path
	 * for a template outside the gallery.
	 */
	@Override
	public String toString() {
		String path = getDirectory().getAbsolutePath();
		// Without a gallery or gallery folder, the absolute path is returned.
		TemplateGallery gallery = ServiceLocator.getModelServiceProvider().getGallery();
		if (gallery != null && gallery.getDirectory() != null) {
			// The separator is appended so that "/g2/t" is not taken to be inside a gallery at
			// "/g".
			String galleryPath = gallery.getDirectory().getAbsolutePath() + File.separator;
			if (path.startsWith(galleryPath)) {
				return path.substring(galleryPath.length());
			}
		}
		return path;
	}
}
