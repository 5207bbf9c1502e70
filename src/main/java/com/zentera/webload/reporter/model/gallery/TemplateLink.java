/*
 * Stands for one entry in a portfolio that points to a report template by name. The name is the
 * only persisted state: loadFromXml and serializeToXml read and write it as an attribute, and
 * hasTemplate turns it into a Template object on demand, first by searching the gallery and then
 * by loading the name as a path from disk. The link cannot be loaded or renamed on its own, and
 * delete asks the owning portfolio to drop it.
 */
package com.zentera.webload.reporter.model.gallery;

import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.exceptions.TemplatLinkException;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.ChangeNotifier;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a link to a template in a Portfolio
 */
public class TemplateLink extends ChangeNotifier implements IGalleryElement, XmlSerializable {

	private Portfolio parent;
	private String name; //display name we use when we don't have a template object. for example, in reports
	/**
	 * Cached target; filled by setTemplate or lazily by hasTemplate, and reset to null when
	 * loading from disk fails.
	 */
	private Template template = null;
	/**
	 * Position of the link in its portfolio; it takes part in equals and hashCode but is not
	 * written to XML.
	 */
	private int rank;

	public TemplateLink(Portfolio portfolio) {
		parent = portfolio;
	}
	
	/**
	 * Copies parent, name and cached template; rank starts at its default of 0.
	 */
	public TemplateLink(TemplateLink templateLink) {
		this.parent = templateLink.parent;
		this.name = templateLink.name;
		this.template = templateLink.template;
	}

	@Override
	public ArrayList<? extends IGalleryElement> getChildren() {
		return null;
	}

	@Override
	public IGalleryElement getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}
	
	public void setTemplate(Template fTemplate) {
		template = fTemplate;
		// The template's toString becomes the link name, the same form hasTemplate later searches
		// the gallery for with isFullName set.
		name = template.toString();
	}

	public Template getTemplate() {
		return template;
	}

	@Override
	public String getModelElementId() {
		return "webload.reporter.model.PortfolioTemplate"; //$NON-NLS-1$
	}

	@Override
	public IContext getHelpContext() {
		// hasTemplate may load the template as a side effect; without a template the generic
		// portfolio help page is used.
		if (hasTemplate())
			return template.getHelpContext();
		return HelpSystem.getContext("com.zentera.webload.Reporter.Working_with_Portfolios"); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Resolution order: cached template, then a full-name search in the gallery, then the name
	 * treated as a file path and loaded as a detached template. Once found, the template is kept,
	 * so later calls do no lookup.
	 */
	public boolean hasTemplate() {
		if (template == null) {
			template = (Template) ServiceLocator.getModelServiceProvider().getGallery().findGalleryElementByName(name, Template.class, true);
		}

		if (template == null) {
			File templatePath = new File(name);
			template = new Template(templatePath, null);
			try {
				template.load();
				template.resolve();
				
			} catch (GalleryException e) {
				// do not keep a template that failed to load
				template = null;
				return false;
			}
		}
		if (template != null)
			return true;

		return false;
	}

	@Override
	public String getCollectionXmlTag() {
		return "templateLinks"; //$NON-NLS-1$
	}

	@Override
	public String getXmlTag() {
		return "templateLink"; //$NON-NLS-1$
	}

	@Override
	public void loadFromXml(Element element) throws LoadException {
		name = element.getAttribute("name"); //$NON-NLS-1$
	}

	@Override
	public void serializeToXml(Element parent, Document document) {
		Element templateLinkElement = document.createElement(getXmlTag());
		templateLinkElement.setAttribute("name", name); //$NON-NLS-1$
		parent.appendChild(templateLinkElement);
	}

	@Override
	public boolean isModifiable() {
		return false;
	}

	@Override
	public void load() throws GalleryException {
		throw new GalleryException("TemplateLink should not be loaded, this function must not be called");
	}

	@Override
	public void resolve() throws GalleryException {
		// A link whose template cannot be found by any of the ways hasTemplate tries fails with
		// TemplatLinkException naming the link.
		if(!hasTemplate()) {
			throw new TemplatLinkException(NLS.bind("Template : " + "{0} not exists in gallery.", name));
		}
		template.resolve();
	}
	
	@Override
	public void rename(String newName) throws GalleryException {
		throw new GalleryException("TemplateLink cannot be renamed");
	}

	@Override
	public void delete() throws GalleryException {
		// Removal goes through the owning portfolio and is skipped when there is no parent or it
		// no longer exists.
		if(parent != null && parent.exists())
			parent.removeTemplate(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality both use name, parent and rank, so two links with the same name in one
		// portfolio differ when their ranks differ.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		result = prime * result + rank;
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
		TemplateLink other = (TemplateLink) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (!parent.equals(other.parent))
			return false;
		if (rank != other.rank)
			return false;
		return true;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public String getObjectTypeName() {
		return "Template Link";
	}
}
