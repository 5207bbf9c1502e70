/*
 * Models one folder of the report gallery as a tree node whose children are templates, portfolios
 * and nested categories found in its subfolders. load scans the folder and builds each child
 * through loadElement. createTemplate and createCategory first make a new subfolder on disk, then
 * build the model object and add it. Every child added through addChild gets this category as a
 * property listener, so child events flow up through propertyChange and are re-fired to this
 * category's own listeners. findGalleryElementByName walks the same children list depth first.
 */
package com.zentera.webload.reporter.model.gallery;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.osgi.util.NLS;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Represents a template category, a collection of Gallery elements (Templates, categories, Portfolios) that is stored in
 * a folder
 */
public class TemplateCategory extends GalleryElement implements PropertyChangeListener,
		Comparable<TemplateCategory> {
		
	/**
	 * Owner in the tree: the gallery or an enclosing category, as passed in by whoever builds this
	 * object.
	 */
	private IGalleryElement parent;
	
	/**
	 * Live list of loaded children; getChildren hands out this same list, and load clears it
	 * before rescanning.
	 */
	ArrayList<IGalleryElement> children;

	public TemplateCategory(File categoryDirectory, IGalleryElement gallery) {
		super(categoryDirectory);
		parent = gallery;
		children = new ArrayList<IGalleryElement>();
	}
	
	@Override
	public String getModelElementId() {
		// A folder named exactly "Portfolios" gets its own model id, so it is treated as the
		// portfolio gallery rather than an ordinary category.
		if(getName().equals("Portfolios"))
			return "webload.reporter.model.PortfolioGallery"; //$NON-NLS-1$
		else
			return "webload.reporter.model.TemplateCategory"; //$NON-NLS-1$
	}

	public String getCollectionName() {
		return null;
	}
	
	public String getElementTypeName() {
		return null;
	}
	
	@Override
	public IGalleryElement getParent() {
		return parent;
	}
	

	@Override
	public boolean isModifiable() {
		// The two top-level folders "Portfolios" and "Templates" are locked; a category with any
		// other name can be changed.
		if(getName().equals("Portfolios") || getName().equals("Templates")) {
			return false;
		}
		return true;
	}

	
	@Override
	public IContext getHelpContext()
	{
		if(getName().equals("Portfolios"))
			return HelpSystem.getContext("com.zentera.webload.Reporter.Working_with_Portfolios"); //$NON-NLS-1$
		
		String name = getName();
		// Spaces become underscores to form the help id, so "Load Time" gives
		// "com.zentera.webload.Reporter.Load_Time_Templates".
		name = name.replace(" ", "_"); 
		name = String.format("com.zentera.webload.Reporter.%s_Templates", name); //$NON-NLS-1$
		IContext context = HelpSystem.getContext(name);
		return context;
	}
	
	/**
	 * Subscribes this category to the child's change events, then announces the child with an
	 * added event whose new value is the child itself.
	 */
	public void addChild(IGalleryElement child) {
		children.add(child);
		child.addListener(this);
		notifyChanged("gallery.template.added", null, child); //$NON-NLS-1$
	}
	
	/**
	 * Runs only from propertyChange when a child reports its own deletion; it drops the child and
	 * stops listening to it.
	 */
	private void removeGalleryElement(IGalleryElement element) {
		children.remove(element);
		element.removeListener(this);
		element = null;
	}

	public void importTemplate(String templateName, File sourceTemplateFile) throws GalleryException {
		// The source is wrapped as a template with no parent just so createTemplate can copy its
		// files; this wrapper never joins the tree.
		Template sourceTemplate = new Template(sourceTemplateFile, null);
		createTemplate(templateName, sourceTemplate);
	}
	
	/**
	 * Only creates the folder and the Portfolio object; unlike createTemplate and createCategory
	 * it does not call addChild, so the new portfolio is not in children until the next load.
	 */
	public Portfolio createPortfolio(String portfolioName) throws GalleryException
	{
		File portfolioDirectory = new File(getDirectory(), portfolioName);
		try {
			// forceMkdir also succeeds when the folder already exists, so an existing name is
			// reused rather than rejected.
			FileUtils.forceMkdir(portfolioDirectory);
		} catch (IOException e) {
			String msg = NLS.bind(Messages.PortfolioGallery_ErrorCreatingDir, portfolioName, portfolioDirectory.getAbsolutePath());
			LoggerFactory.getLogger(TemplateCategory.class).error(msg, e);
			throw new GalleryException(msg, e);
		}
		Portfolio portfolio = new Portfolio(portfolioDirectory, this);
		return portfolio;
	}
	
	public Template createTemplate(String templateName, Template pastedTemplate)
			throws GalleryException {
		File templateDirectory = new File(getDirectory(), templateName);

		try {
			FileUtils.forceMkdir(templateDirectory);
		} catch (IOException e) {
			String msg = NLS.bind(Messages.TemplateGallery_Import_ErrorCreatingDir,
					templateName, templateDirectory.getAbsolutePath());
			LoggerFactory.getLogger(TemplateCategory.class).error(msg);
			throw new GalleryException(msg);
		}

		// Files are copied into the new folder before the copy is built, so template.load reads
		// the copied files from templateDirectory, not the source.
		pastedTemplate.copyFiles(templateDirectory);
		Template template = new Template(pastedTemplate, this);
		template.setDirectory(templateDirectory);
		template.load();
		addChild(template);
		return template;
	}
	
	/**
	 * Makes the subfolder and adds an empty category; nothing is loaded from it, so a folder that
	 * already holds content shows no children until load runs.
	 */
	public TemplateCategory createCategory(String categoryName) throws GalleryException {

		File categoryDirectory = new File(getDirectory(), categoryName);

		try {
			FileUtils.forceMkdir(categoryDirectory);
		} catch (IOException e) {
			String msg = NLS.bind(Messages.TemplateGallery_ErrorCreatingCategoryDir,
					categoryName, categoryDirectory);
			LoggerFactory.getLogger(TemplateGallery.class).error(msg, e);
			throw new GalleryException(msg, e);
		}
		TemplateCategory category = new TemplateCategory(categoryDirectory, this);
		addChild(category);
		return category;
	}
	
	public void importCategory(String categoryName, File sourceCategoryFile) throws GalleryException {
		TemplateCategory category = createCategory(categoryName);
		
		// Only subdirectories of the source are imported, each as one template named after its
		// folder; sourceCategoryFile must be a readable directory, as listFiles returns null
		// otherwise.
		File[] sourceCategoryFiles = sourceCategoryFile.listFiles(Utils.getDirectoryFilter());
		MessageUtils.setMessagingStatus(MessageUtils.MessagingMode.SILENT, null);
		try {
			for (int i = 0; i < sourceCategoryFiles.length; i++) {
				category.importTemplate(sourceCategoryFiles[i].getName(), 
						sourceCategoryFiles[i].getAbsoluteFile());
			}
		} finally {
			// Messaging is switched back to UI mode once the imports end, whether or not one
			// import throws.
			MessageUtils.setMessagingStatus(MessageUtils.MessagingMode.UI, null, Messages.MessageUtil_UI_Mode);
		}
	}

	@Override
	public void load() throws GalleryException {
		// Category name and path go into the logging context so any log line written while
		// children load carries them; both keys are removed when the scan ends.
		MDC.put("Category", getName());
		MDC.put("Path", getDirectory().getAbsolutePath());
		// Clearing first makes load repeatable: a second call rebuilds children instead of
		// appending duplicates.
		children.clear();
		File[] folderChildrenDirectories = getDirectory().listFiles(Utils.getNotHiddenFoldersFilter());
		for (File childDirectory : folderChildrenDirectories) {
			if (childDirectory.isDirectory()) {
				try {
					IGalleryElement element = loadElement(childDirectory);
					addChild(element);
				}
				catch (Exception e) {
					// A child that fails to load is reported as a warning and skipped, so one
					// broken folder does not stop the rest of the category from loading.
					MessageUtils.showWarning(null, MessageFormat.format("Could not load Gallery Element {0}", childDirectory), e);
				}
			} 
		}
		MDC.remove("Category");
		MDC.remove("Path");
	}

	private IGalleryElement loadElement(File directory) throws GalleryException {
		
		MDC.put("element", directory.getAbsolutePath());
		try {
			try {
				Utils.validateDirectory(directory);
			} catch (Exception e) {
				LoggerFactory.getLogger(TemplateGallery.class).error("Could not load Gallery Element. " + directory + " is not a valid directory", e);
				throw new GalleryException("Could not load Gallery Element. " + directory + " is not a valid directory",e);
			}
			GalleryElement galleryElement = null;
			// The kind is decided by folder content: the template check comes first, then
			// portfolio, and any other valid folder becomes a nested category whose load recurses
			// into it.
			if(Utils.isTemplateDirectory(directory)) {
				galleryElement = new Template(directory, this);
			}
			else if (Utils.isPortfolioDirectory(directory)){
				galleryElement = new Portfolio(directory, this);
			}
			else {
				galleryElement = new TemplateCategory(directory, this);
			}
			galleryElement.load();
			return galleryElement;
		}
		finally {
			// Removes the element key from the logging context even when validation or loading
			// throws.
			MDC.remove("element");
		}
	}
	
	@Override
	public int compareTo(TemplateCategory toCategory) {
		// Orders categories by name with String.compareTo, which is case-sensitive, so "Zeta"
		// sorts before "alpha".
		return getName().compareTo(toCategory.getName());
	}

	@Override
	public ArrayList<? extends IGalleryElement> getChildren() {
		return children;
	}

	@Override
	public boolean hasChildren() {
		if(children.size() != 0)
			return true;
		
		return false;
	}

	/**
	 * Depth-first search over children in list order: each child is first tested for a match and
	 * then, if it is a category, searched recursively, so the first hit in that order wins. The
	 * class must equal the element's runtime class exactly; names compare ignoring case, using
	 * toString when isFullName is set and getName otherwise. Returns null when nothing matches.
	 */
	public IGalleryElement findGalleryElementByName(String elementName,
			Class<? extends IGalleryElement> elementClass, boolean isFullName) {

		for (IGalleryElement galleryElement : children) {
			if (elementClass.equals(galleryElement.getClass())) {
				String galleryElementName;
				if(isFullName)
					galleryElementName = galleryElement.toString();
				else
					galleryElementName = galleryElement.getName();
				
				if (galleryElementName.equalsIgnoreCase(elementName))
					return galleryElement;
			}

			if (galleryElement instanceof TemplateCategory) {
				TemplateCategory category = (TemplateCategory) galleryElement;
				IGalleryElement element = null;
				element = category.findGalleryElementByName(elementName,
						elementClass, isFullName);
				if (element != null) {
					return element;
				}
			}
		}
		return null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// A child's delete event carrying the child as old value removes it from this category;
		// the event is then re-fired with null values, so listeners above learn that something was
		// deleted but not what.
		if(event.getPropertyName().equals("gallery.element.deleted") && event.getOldValue() != null) { //$NON-NLS-1$
			removeGalleryElement((IGalleryElement)event.getOldValue());
			notifyChanged("gallery.element.deleted", null, null); //$NON-NLS-1$
		}
		else {
			// Any other event is passed up unchanged, which lets events from deep in the tree
			// reach the gallery.
			notifyChanged(event);
		}
	}

	public boolean isHidden() {
		// A name starting with an underscore, such as "_drafts", counts as hidden.
		if(getName().startsWith("_")) //$NON-NLS-1$
			return true;
		
		return false;
	}
	
	@Override
	public String getObjectTypeName() {
		return Messages.ObjectType_category;
	}

	@Override
	public String toString() {
		return getName();
	}

}
