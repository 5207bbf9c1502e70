/*
 * Represents a portfolio directory in the gallery that holds exactly one portfolio XML file
 * listing an ordered set of TemplateLink children. load locates the file, parses it and rebuilds
 * the link list. resolve then resolves each loaded link, collects the regression flag and offers
 * to drop links that fail. saveProtfoliofile writes the links back under a fresh root element.
 * Edits (addTemplate, removeTemplate, up, down) keep each link's rank equal to its list index and
 * announce the change to listeners through a "PortfolioChange" event.
 */
package com.zentera.webload.reporter.model.gallery;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.exceptions.TemplatLinkException;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.Utils;
import com.zentera.webload.reporter.utils.XmlUtils;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Portfolio extends GalleryElement {
	private IGalleryElement parent;
	private ArrayList<TemplateLink> templateLinks;
	/**
	 * Null until loadProtfolioFile finds or creates the file; equals and hashCode depend only on
	 * this field, so two portfolios that both lack a file compare equal.
	 */
	private File protfolioFile;
	/**
	 * Only ever OR-ed to true in resolve and never cleared here, so once any linked template is a
	 * regression it stays set.
	 */
	private boolean isRegression;

	public Portfolio(File directory, IGalleryElement parent) {
		super(directory);

		this.parent = parent;
		templateLinks = new ArrayList<TemplateLink>();
	}

	/**
	 * Rewrites every rank from the list position, e.g. inserting N at 1 into [A, B] gives [A, N,
	 * B] with ranks 0, 1, 2.
	 */
	private void rankLinks() {
		for (int i = 0; i < templateLinks.size(); i++) {
			templateLinks.get(i).setRank(i);
		}
	}

	@Override
	public String getModelElementId() {	return "webload.reporter.model.Portfolio";	}

	@Override
	public IContext getHelpContext() {
		final IContext context = HelpSystem.getContext("com.zentera.webload.Reporter.Working_with_Portfolios");
		return context;
	}
	
	/**
	 * A rank of -1 appends; any other value inserts there and shifts later links, and a value
	 * outside 0..size makes ArrayList throw IndexOutOfBoundsException. The portfolio file is not
	 * saved here, only listeners are notified.
	 */
	public void addTemplate(Template fTemplate, int rank) {
		TemplateLink templateLink = new TemplateLink(this);
		templateLink.setTemplate(fTemplate);

		if (rank == -1) templateLinks.add(templateLink);
		else			templateLinks.add(rank, templateLink);
		rankLinks();

		update();
	}

	public void update() {	
		PropertyChangeEvent event = new PropertyChangeEvent(this, "PortfolioChange", null, null);
		notifyChanged(event);
	}

	/**
	 * Unlike addTemplate, this saves the file right away; a save failure is shown to the user
	 * rather than rethrown, and the change event fires either way.
	 */
	public void removeTemplate(TemplateLink templateLink) {
		templateLinks.remove(templateLink);
		rankLinks();

		try {
			saveProtfoliofile();

		} catch (SaveException e) {
			MessageUtils.showError("Error occurred while saving portfolio after removing link : " + templateLink.getName(), e);
		}

		update();
	}

	/**
	 * Matches by compareTo returning 0, not by identity; links with no template are skipped.
	 */
	public boolean templateExists(Template fTemplate) {
		for (TemplateLink template : templateLinks) {
			if (template.hasTemplate()) {
				if (template.getTemplate().compareTo(fTemplate) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first link whose name matches, or null if none does.
	 */
	public TemplateLink findTemplateLinkByName(String name) {
		for (TemplateLink templateLink : templateLinks) {
			if (templateLink.getName().equals(name)) {
				return templateLink;
			}
		}
		return null;
	}

	@Override
	public void load() throws GalleryException {
		// The protfolio file can be null, if the gallery was just created, 
		// or if for some reason it has been deleted.
		if (protfolioFile == null || !protfolioFile.exists()) {
			// Passing false means a missing file is reported, not created; the error dialog is
			// already shown inside, so only the exception is added here.
			boolean isProtfolioFile =  loadProtfolioFile(false);
			if (!isProtfolioFile) {
				String msg = "Error while loading Portfolio. Directory = " + getDirectory();
				throw new GalleryException(msg);
			}
		}

		try {
			Document document = XmlUtils.loadDocumentFromFile(protfolioFile);
			loadFromXml(document.getDocumentElement());

		} catch (LoadException e) {
			String msg = "Error while loading Portfolio. Directory = " + getDirectory();
			LoggerFactory.getLogger(getClass()).error(msg, e);
			throw new GalleryException(msg, e);
		}
	}
	
	@Override
	public void resolve() throws GalleryException {

		// Failed links are gathered and removed after the loop because removeTemplate changes
		// templateLinks, which would break the for-each iteration.
		ArrayList<TemplateLink> removeLinks = new ArrayList<TemplateLink>();

		for (TemplateLink templateLink : templateLinks) {
			try {

				templateLink.resolve();
				isRegression |= templateLink.getTemplate().isRegression();

			} catch (TemplatLinkException e) {
				MessageBox messageBox = new MessageBox(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.ICON_ERROR | SWT.OK | SWT.CANCEL);
				messageBox.setMessage(NLS.bind(Messages.TemplateUtils_7, templateLink.getName()));
				messageBox.setText(Messages.application_title);
				// OK queues the link for removal; Cancel returns at once, so nothing is removed
				// and later links stay unresolved.
				int res = messageBox.open();
				if (res == SWT.OK) {
					removeLinks.add(templateLink);
				} else {
					return;
				}

			} catch (GalleryException e) {
				MessageUtils.showError(Messages.TemplateUtils_6 + templateLink.getName(), e);
				// Any other gallery error also stops resolution without removing queued links.
				return;
			}
		}

		for (TemplateLink templateLink : removeLinks) {
			// Each removal saves the portfolio file and fires its own change event.
			removeTemplate(templateLink);
		}
	}

	public boolean isRegression() {
		return isRegression;
	}

	// Save files
	// ================================================================

	private boolean loadProtfolioFile(boolean createIfNotExist) {
        // Find the portfolio file; create one if there is none and createIfNotExist is set.
		File[] protfolios = getDirectory().listFiles(Utils.getProtfolioFilesFilter());

		// With no matching file, the expected name is the element name plus ".portfolio" in the
		// same directory.
		if (protfolios.length < 1) {
			File file = new File(getDirectory(), getName() + "." + "portfolio");

			if (!file.exists()){
				if (!createIfNotExist) {
					String msg = "Portfolio directory doesn't contain Portfolio file. Directory = " + getDirectory();
					MessageUtils.showError(msg);
					return false;
				}
				
				try {
					LoggerFactory.getLogger(getClass()).info("Creating new file for portfolio " + getName() + " under " + getDirectory().getAbsolutePath());
					file.createNewFile();
					protfolioFile = file;
			
				} catch (IOException e) {
					String message = "Error saving portfolio " + getName() + ", could not " +
						"create portfolio file " + file.getAbsolutePath();
					MessageUtils.showError(message, e);
					return false;
				} 
			}

		} else if (protfolios.length > 1) {
			// Several candidate files are refused rather than picking one.
			String msg = "Portfolio directory can not contain several Portfolio files. Directory = " + getDirectory();
			MessageUtils.showError(msg);
			return false;

		} else {
			protfolioFile = protfolios[0];
			return true;
		}
		// Reached when the fallback file already existed or was just created.
		return true;
	}

	public void saveProtfoliofile() throws SaveException {
		
		LoggerFactory.getLogger(getClass()).info("Saving portfolio : " + getName());
		
		// Creates the file if needed; on failure the user has already seen an error, so the method
		// returns without throwing and nothing is written.
		boolean isProtfolioFile =  loadProtfolioFile(true);
		if (!isProtfolioFile) {
			return;
		}
		
		Document document = XmlUtils.createNewDocument();
		// The root uses the same tag that getXmlTag returns, so loadFromXml accepts the saved
		// file.
		Element protfolioElement = document.createElement("portfolio");
		document.appendChild(protfolioElement);

		serializeToXml(protfolioElement, document);
		XmlUtils.saveDocumentToFile(document, protfolioFile);
	}

	public void openNewEditor() { }

	// HashCode and Equals
	// ================================================================

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the file, matching equals.
		result = prime * result
				+ ((protfolioFile == null) ? 0 : protfolioFile.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Portfolio other = (Portfolio) obj;
		if (protfolioFile == null) {
			if (other.protfolioFile != null)
				return false;
		} else if (!protfolioFile.equals(other.protfolioFile))
			return false;

		return true;
	}

	// XML serialization
	// ================================================================
	
	public String getCollectionXmlTag() { return null; }

	public String getXmlTag() { return "portfolio"; }

	public void loadFromXml(Element protfolioElement) throws LoadException {
		if (!protfolioElement.getNodeName().equals(getXmlTag())) {
			throw new LoadException("Could not load portfolio, Portfolio Tag is missing");
		}

		// Matches templateLink elements at any depth under the root. The list is cleared first,
		// so loading again (e.g. after a rename) does not duplicate links.
		templateLinks.clear();
		NodeList templateNodes = protfolioElement.getElementsByTagName("templateLink");
		for (int i = 0; i < templateNodes.getLength(); i++) {
			Element element = (Element) templateNodes.item(i);

			TemplateLink templateLink = new TemplateLink(this);
			templateLink.loadFromXml(element);
			templateLinks.add(templateLink);
		}
		rankLinks();
	}

	public void serializeToXml(Element portfolioElement, Document document) {
		// A null document writes nothing, leaving the root empty.
		if (document == null) 
			return;

		for (TemplateLink pt: templateLinks) {
			pt.serializeToXml(portfolioElement, document);
		}
	}

	@Override
	public ArrayList<? extends IGalleryElement> getChildren() {
		// Returns the live list, so callers' changes bypass rankLinks and update.
		return templateLinks;
	}

	@Override
	public boolean hasChildren() {
		if (templateLinks.size() != 0) {
			return true;
		}
		return false;
	}

	@Override
	public IGalleryElement getParent() {
		return parent;
	}

	public void reset() {
	}

	public ArrayList<TemplateLink> getTemplateLinks() {
		return templateLinks;
	}
	
	public void up(TemplateLink templateLink) {
		int idx = templateLinks.indexOf(templateLink);
		// A link not in the list gives index -1, and the swap then fails with
		// IndexOutOfBoundsException from Collections.
		if (idx == 0) throw new IllegalArgumentException("Cannot move first element up");
		Collections.swap(templateLinks, idx, idx - 1);

		rankLinks();
		update();
	}

	public void down(TemplateLink templateLink) {
		int idx = templateLinks.indexOf(templateLink);
		// Moving the last link down is refused; otherwise it swaps places with its successor and
		// ranks are renumbered.
		if (idx == templateLinks.size() - 1) throw new IllegalArgumentException("Cannot move last element down");
		Collections.swap(templateLinks, idx, idx + 1);

		rankLinks();
		update();
	}

	@Override
	public String getObjectTypeName() {
		return Messages.ObjectType_portfolio;
	}
	
	@Override
	public String toString() {
		// The +1 skips the separator after the gallery path, e.g. gallery /g and directory
		// /g/Portfolios/Sales give "Portfolios/Sales", then "Sales" once the prefix is stripped.
		int gallery = ServiceLocator.getModelServiceProvider().getGallery().getDirectory().getAbsolutePath().length() + 1;
		String templateDir = getDirectory().getAbsolutePath().substring(gallery);
		if (templateDir.startsWith("Portfolios")) {
			templateDir = templateDir.substring("Portfolios".length() + 1);
		}
		return templateDir;
	}
}
