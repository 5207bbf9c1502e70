/*
 * Root of the gallery tree. load checks for a Gallery.xml marker in the gallery folder, builds one
 * TemplateCategory per visible subfolder and listens to each, so every event from the tree is
 * forwarded to the gallery's own listeners. Lookups go by name through the categories, and
 * getGalleryElementByDirPath falls back to loading a detached template or portfolio straight from
 * disk. findAllPortfolios scans the folder for portfolio files, and deleteLinkFromPortfolios uses
 * that list to drop links by name.
 */
package com.zentera.webload.reporter.model.gallery;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.eclipse.help.IContext;
import org.eclipse.osgi.util.NLS;
import org.slf4j.LoggerFactory;

/**
 * Represents the template gallery a collection of Gallery Elements stored in a
 * directory (Templates, Categories,Portfolios)
 */
public class TemplateGallery extends GalleryElement implements PropertyChangeListener {

	/**
	 * Top-level categories in the order left by load; getChildren returns this same list.
	 */
	private ArrayList<TemplateCategory> categories = new ArrayList<TemplateCategory>(4);

	public TemplateGallery(File directory) {
		super(directory);
	}

	@Override
	public String getModelElementId() {
		return "webload.reporter.model.TemplateGallery"; //$NON-NLS-1$
	}
	
	@Override
	public String getName() {
		return null;
	}
	
	public ArrayList<String> findAllPortfolios() {
		final ArrayList<String> portfoliosList = new ArrayList<String>();
		if (!getDirectory().exists())
			return portfoliosList;
		// Recursive search for files with the extension portfolio; each such file marks its parent
		// folder as a portfolio.
		Collection<?> portfolioFileLocations = FileUtils.listFiles(getDirectory(), new String[] { "portfolio" }, true); //$NON-NLS-1$
		// The prefix length comes from the gallery registered with ServiceLocator, plus one for
		// the separator, and is cut from each portfolio folder path.
		int galleryPrefixLength = ServiceLocator.getModelServiceProvider().getGallery().getDirectory().getAbsolutePath().length() + 1;
		for (Object object : portfolioFileLocations) {
			if (object instanceof File) {
				File file = (File) object;
				String portfolioFile = file.getParent();
				// get portfolio name
				String templateDir = portfolioFile.substring(galleryPrefixLength);
				// normalize output (so portfolios under Portfolios won't have
				// extra "Portfolios" prefix).
				if (templateDir.startsWith("Portfolios")) { //$NON-NLS-1$
					// Example: with the gallery at /g, a file /g/Portfolios/Team/a.portfolio has
					// parent /g/Portfolios/Team; cutting 3 characters gives "Portfolios/Team", and
					// cutting "Portfolios" plus the slash leaves "Team". Portfolios under other
					// categories keep their category path, such as "Load/Weekly".
					int postfixLength = "Portfolios".length() + 1;//extra one for slash //$NON-NLS-1$
					templateDir = templateDir.substring(postfixLength);
				}

				portfoliosList.add(templateDir);
			}
		}
		return portfoliosList;
	}

	public IGalleryElement findGalleryElementByName(String elementName,
			Class<? extends IGalleryElement> elementClass, boolean isFullName) {
		// elementName must not be null; surrounding spaces are dropped before matching.
		elementName = elementName.trim();
		IGalleryElement galleryElement = null;
		for (TemplateCategory category : categories) {
			// Top-level categories match here only by exact, case-sensitive name, whereas the
			// nested search below ignores case.
			if (elementClass.equals(TemplateCategory.class) && (category.getName().equals(elementName))) {
				return category;
			}

			galleryElement = category.findGalleryElementByName(elementName, elementClass, isFullName);
			if (galleryElement != null) {
				return galleryElement;
			}
		}
		return null;
	}
	
	/**
	 * Resolves a path in four steps: match as a full name, match as a plain name, then as a folder
	 * relative to the gallery (or as given if absolute), and last as a folder under Portfolios. An
	 * element found on disk is built with no parent, then loaded and resolved, so it stays outside
	 * the tree; only the Template and Portfolio classes can be built this way, and any other class
	 * yields null.
	 */
	public IGalleryElement getGalleryElementByDirPath(File path, Class<? extends IGalleryElement> elementClass) throws GalleryException { 
		IGalleryElement le = findGalleryElementByName(path.getPath(), elementClass, true);
		if (le != null)
			return le;
		
		le = findGalleryElementByName(path.getPath(), elementClass, false);
		if (le != null)
			return le;
		
		File pathToTrgt = null;
		if (path.isAbsolute())
			pathToTrgt = path;
		else
			pathToTrgt = new File(getDirectory(), path.getPath());
		
		if (!pathToTrgt.exists()) {
			pathToTrgt = new File(new File(getDirectory(), "Portfolios"), path.getPath()); //$NON-NLS-1$
			if (!pathToTrgt.exists())
				throw new GalleryException(Messages.TemplateGallery_TemplateCannotBeFound + pathToTrgt); 
		}
		
		IGalleryElement targetLe = null;
		if (elementClass.equals(Template.class))
			targetLe = new Template(pathToTrgt, null); 
		else if (elementClass.equals(Portfolio.class)) {
			targetLe = new Portfolio(pathToTrgt, null);
		}
		else {
			return null;
		}
		
		targetLe.load();
		targetLe.resolve();
		
		return targetLe;
	}

	@Override
	public void load() throws GalleryException {
		// Clearing first keeps repeated loads from stacking categories.
		categories.clear();
		// Without Gallery.xml the gallery stays empty and only an error is shown; no exception is
		// thrown, and the updated event below still fires with the empty list.
		if(!(new File(getDirectory(),"Gallery.xml")).exists()) { //$NON-NLS-1$
			if (!getDirectory().exists()) {
				MessageUtils.showError(NLS.bind(Messages.Configurator_GalleryNotFoundAt, getDirectory()));
			}
			else {
				MessageUtils.showError(NLS.bind(Messages.TemplateGallery_MissingGalleryXml, getDirectory()));
			}
		}
		else {
			try {
				Utils.validateDirectory(getDirectory());
			}
			catch (Exception e) {
				LoggerFactory.getLogger(getClass()).error("Could not load Gallery Element. " + getDirectory() + " is not a valid directory", e);
				throw new GalleryException("Could not load Gallery Element. " + getDirectory() + " is not a valid directory", e);
			}
			LoggerFactory.getLogger(TemplateGallery.class).debug("Loading gallery from: " + getDirectory().getPath()); //$NON-NLS-1$

			File[] folderChildrenDirectories = getDirectory().listFiles(Utils.getNotHiddenFoldersFilter());
			
			for (File categoryDirectory : folderChildrenDirectories) {
				// Each category loads its whole subtree before the gallery starts listening to it,
				// so events fired during that load are not forwarded here.
				TemplateCategory category = new TemplateCategory(categoryDirectory, this);
				category.load();
				categories.add(category);
				category.addListener(this);
			}
			// Reverses whatever order listFiles returned; File.listFiles does not promise any
			// order.
			Collections.reverse(categories);
		}
		notifyChanged("gallery.updated", null, categories); //$NON-NLS-1$
	}

	@Override
	public ArrayList<? extends IGalleryElement> getChildren() {
		return categories;
	}

	@Override
	public IGalleryElement getParent() {
		return null;
	}
	
	@Override
	public boolean hasChildren() {
		if(categories.size() != 0)
			return true;
		
		return false;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		notifyChanged(event);
	}

	@Override
	public String getObjectTypeName() {
		return Messages.ObjectType_gallery;
	}
	
	@Override
	public IContext getHelpContext() {
		return null;
	}

	/**
	 * Looks up each portfolio path from findAllPortfolios as a full name; portfolios not found in
	 * the tree are skipped, and a failed link delete is only logged, so one failure does not stop
	 * the loop.
	 */
	public void deleteLinkFromPortfolios(String linkName) {
		ArrayList<String> portfolios = findAllPortfolios();
		
		for (String portfolioName : portfolios) {
			Portfolio portfolio = (Portfolio)findGalleryElementByName(portfolioName, Portfolio.class, true);
			if(portfolio == null)
				continue;
			
			TemplateLink templateLink = portfolio.findTemplateLinkByName(linkName);
			if(templateLink != null) {
				try {
					templateLink.delete();
				} catch (GalleryException e) {
					LoggerFactory.getLogger(getClass()).warn("failed to remove link in portfoilo to deleted template.", e);
				}
			}
		}
		
	}
	
}
