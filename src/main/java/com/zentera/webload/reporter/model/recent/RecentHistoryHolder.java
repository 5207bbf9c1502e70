package com.zentera.webload.reporter.model.recent;

import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.utils.ChangeNotifier;
import com.zentera.webload.reporter.utils.XmlUtils;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The recently used projects, newest first, at most size of them, kept in an XML file
 * (&lt;recentElements&gt;&lt;projectLink file="..."/&gt;...&lt;/recentElements&gt;). Listeners
 * hear "RecentHistoryChange" after every change of the list.
 */
public class RecentHistoryHolder extends ChangeNotifier {

	private final File historyFile;
	private final List<RecentProjectLink> list = new ArrayList<RecentProjectLink>();
	/**
	 * Starts at 20. changeSize keeps it at 0 or more, and 0 empties the list on the next change.
	 */
	private int size = 20;

	public RecentHistoryHolder(File historyFile) {
		this.historyFile = historyFile;
	}

	/**
	 * Reads the file; a missing or unreadable file gives an empty history.
	 */
	public void load() {
		// The list is cleared first so that a reload never appends to the old entries.
		list.clear();
		if (historyFile.exists()) {
			try {
				NodeList links = XmlUtils.loadDocumentFromFile(historyFile).getDocumentElement()
						.getElementsByTagName("projectLink");
				for (int i = 0; i < links.getLength(); i++) {
					// A link that cannot be read ends the read at that point; links read before it
					// stay in the list.
					RecentProjectLink link = new RecentProjectLink((Element) links.item(i));
					// When the file names the same path twice, only the first (newest) position is
					// kept.
					if (!list.contains(link)) {
						list.add(link);
					}
				}
			} catch (LoadException e) {
				LoggerFactory.getLogger(getClass()).warn("Could not read recent projects from " + historyFile, e);
			}
		}
		// This runs after a failed or missing read too, so entries beyond the size are trimmed and
		// listeners always hear about the reload.
		changed();
	}

	public void save() {
		Document document = XmlUtils.createNewDocument();
		Element root = document.createElement("recentElements");
		document.appendChild(root);
		for (RecentProjectLink link : list) {
			link.serializeToXml(root, document);
		}
		try {
			// A failed write is only logged; the list in memory stays as it is.
			XmlUtils.saveDocumentToFile(document, historyFile);
		} catch (SaveException e) {
			LoggerFactory.getLogger(getClass()).error("Could not save recent projects to " + historyFile, e);
		}
	}

	public void changeSize(int size) {
		// A negative size counts as 0. The trim in changed() applies at once.
		this.size = Math.max(size, 0);
		changed();
	}

	public List<RecentProjectLink> getList() {
		// This is the live list. Changes made directly through it skip the size limit and the
		// listeners.
		return list;
	}

	/**
	 * Puts the link first, removing an earlier entry for the same file.
	 */
	public void addRecentElement(RecentProjectLink link) {
		// remove compares absolute paths through equals, so adding a file again moves it to the
		// front instead of duplicating it.
		list.remove(link);
		list.add(0, link);
		changed();
	}

	public void removeRecentElement(RecentProjectLink link) {
		list.remove(link);
		changed();
	}

	public void registerRecentListener(PropertyChangeListener listener) {
		addListener(listener);
	}

	/**
	 * Drops the oldest entries beyond the size, then tells the listeners.
	 */
	private void changed() {
		while (list.size() > size) {
			list.remove(list.size() - 1);
		}
		notifyChanged("RecentHistoryChange", null, list);
	}
}
