/*
 * Stand-in for SWT's Windows-only OleAutomation, playing the ChartFX chart control the reporter
 * hosts (a renderer: it is not rebuilt). The object keeps every property set, per name and index
 * (the last argument of setProperty is the value, the ones before it the index), and returns it
 * when read. Names are matched without case, as IDispatch does, and get the same dispatch id
 * every time. A property read before it is set is empty, or a sub-object when the caller asks
 * for one (axes, series, fonts ...); each read hands out a new handle on the same sub-object. A
 * sub-object read without an index is the collection of the indexed items of that name (Count,
 * Clear, RemoveAt). Methods of the chart: OpenData sets NSeries and NValues, ClearData drops the
 * values, ColorFromArgb packs a colour, Export writes the series values as plain lines to an
 * image file (Bitmap and Metafile) or the settings as XML (the other formats), Import reads that
 * XML back. AxisY, AxisY2 and AxisX are Axis items 0, 1 and 2, as in ChartFX.
 */
package org.eclipse.swt.ole.win32;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.ole.win32.TYPEATTR;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class OleAutomation {

	private static final Map<String, Integer> IDS = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
	private static final List<String> NAMES = new ArrayList<String>();

	/** ChartFX's value for "no point here". */
	private static final double HIDDEN = 1.0E108;
	/** Default series colours, 0x00BBGGRR. */
	private static final int[] PALETTE = { 0xFF0000, 0x0000FF, 0x008000, 0x00A5FF, 0x800080, 0x808000, 0xFF00FF, 0x404040 };
	private static final int FILE_MASK_LABELS = 64;
	private static final int FORMAT_BITMAP = 4, FORMAT_METAFILE = 5;

	/** The state of one automation object: its properties by name, then by index ("" for none). */
	static final class Node {
		final Node parent;
		final String name;
		final String index;
		final Control control;
		final Map<String, Map<String, Object>> props = new TreeMap<String, Map<String, Object>>(String.CASE_INSENSITIVE_ORDER);

		Node(Node parent, String name, String index, Control control) {
			this.parent = parent;
			this.name = name;
			this.index = index;
			this.control = control;
		}

		Object get(String name, String index) {
			Map<String, Object> byIndex = props.get(name);
			return byIndex == null ? null : byIndex.get(index);
		}

		void put(String name, String index, Object value) {
			props.computeIfAbsent(name, n -> new TreeMap<String, Object>()).put(index, value);
		}

		Node child(String name, String index) {
			Object value = get(name, index);
			if (!(value instanceof Node)) {
				value = new Node(this, name, index, null);
				put(name, index, value);
			}
			return (Node) value;
		}

		/** The indexed items of this collection, held by the parent under this node's name. */
		Map<String, Object> items() {
			Map<String, Object> all = parent == null ? null : parent.props.get(name);
			Map<String, Object> items = new TreeMap<String, Object>();
			if (all != null) {
				all.forEach((i, v) -> {
					if (!i.isEmpty()) {
						items.put(i, v);
					}
				});
			}
			return items;
		}

		Node root() {
			return parent == null ? this : parent.root();
		}

		@Override
		public String toString() {
			return name + (index.isEmpty() ? "" : "[" + index + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	final Node node;

	public OleAutomation(OleClientSite clientSite) {
		this(clientSite.state);
	}

	OleAutomation(Node node) {
		this.node = node;
	}

	/**
	 * Any name gets a new id here, counted up from 1000 and shared by all objects, so the result
	 * is never null, unlike SWT, which gives null for names the object does not know.
	 */
	public int[] getIDsOfNames(String[] names) {
		int[] ids = new int[names.length];
		synchronized (IDS) {
			for (int i = 0; i < names.length; i++) {
				Integer id = IDS.get(names[i]);
				if (id == null) {
					id = 1000 + NAMES.size();
					IDS.put(names[i], id);
					NAMES.add(names[i]);
				}
				ids[i] = id;
			}
		}
		return ids;
	}

	private static String name(int dispId) {
		synchronized (IDS) {
			int i = dispId - 1000;
			if (i < 0 || i >= NAMES.size()) {
				throw new SWTException(SWT.ERROR_INVALID_ARGUMENT, "Unknown dispatch id " + dispId); //$NON-NLS-1$
			}
			return NAMES.get(i);
		}
	}

	private static String index(Variant[] args, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "" : ",").append(args[i].getString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

	public Variant getProperty(int dispIdMember) {
		return getProperty(dispIdMember, new Variant[0]);
	}

	/**
	 * Never null here: an unset property reads as a default or an empty Variant, and an id not
	 * handed out by getIDsOfNames throws, where SWT gives null when the read fails.
	 */
	public Variant getProperty(int dispIdMember, Variant[] rgvarg) {
		String name = name(dispIdMember);
		String index = index(rgvarg, rgvarg.length);
		String[] alias = { "AxisY", "AxisY2", "AxisX" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (int i = 0; i < alias.length; i++) {
			if (alias[i].equalsIgnoreCase(name) && index.isEmpty() && node.parent == null) {
				name = "Axis"; //$NON-NLS-1$
				index = String.valueOf(i);
			}
		}
		Object value = node.get(name, index);
		if (value == null) {
			value = defaultValue(name, index);
		}
		return Variant.of(value, node, name, index);
	}

	/** What ChartFX reports for a property nobody has set. */
	private Object defaultValue(String name, String index) {
		switch (name.toLowerCase()) {
		case "hidden": //$NON-NLS-1$
			return HIDDEN;
		case "gallery": //$NON-NLS-1$
			return 1; // Lines
		case "backcolor": //$NON-NLS-1$
			return 0xFFFFFF;
		case "linewidth": //$NON-NLS-1$
			return 1;
		case "markersize": //$NON-NLS-1$
			return 4;
		case "size": //$NON-NLS-1$
			return 8;
		case "nseries": //$NON-NLS-1$
		case "nvalues": //$NON-NLS-1$
			return 0;
		case "count": //$NON-NLS-1$
			return node.items().size();
		case "color": //$NON-NLS-1$
			if ("Series".equalsIgnoreCase(node.name) && !node.index.isEmpty()) { //$NON-NLS-1$
				return PALETTE[Integer.parseInt(node.index) % PALETTE.length];
			}
			return null;
		default:
			return null;
		}
	}

	public boolean setProperty(int dispIdMember, Variant rgvarg) {
		return setProperty(dispIdMember, new Variant[] { rgvarg });
	}

	/** The last argument is the value, the ones before it the index. */
	public boolean setProperty(int dispIdMember, Variant[] rgvarg) {
		node.put(name(dispIdMember), index(rgvarg, rgvarg.length - 1), rgvarg[rgvarg.length - 1].value());
		return true;
	}

	public Variant invoke(int dispIdMember) {
		return invoke(dispIdMember, new Variant[0]);
	}

	/**
	 * An unknown method gives an empty Variant here, where SWT gives null when the call fails.
	 */
	public Variant invoke(int dispIdMember, Variant[] rgvarg) {
		String name = name(dispIdMember);
		switch (name.toLowerCase()) {
		case "opendata": //$NON-NLS-1$
			node.put("NSeries", "", rgvarg[1].getInt()); //$NON-NLS-1$ //$NON-NLS-2$
			node.put("NValues", "", rgvarg[2].getInt()); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		case "cleardata": //$NON-NLS-1$
			node.props.remove("Value"); //$NON-NLS-1$
			node.props.remove("XValue"); //$NON-NLS-1$
			break;
		case "colorfromargb": //$NON-NLS-1$
			return new Variant((long) (rgvarg[1].getInt() | rgvarg[2].getInt() << 8 | rgvarg[3].getInt() << 16));
		case "clear": //$NON-NLS-1$
			node.items().keySet().forEach(i -> node.parent.props.get(node.name).remove(i));
			break;
		case "removeat": //$NON-NLS-1$
			Map<String, Object> items = node.parent == null ? null : node.parent.props.get(node.name);
			if (items != null) {
				items.remove(rgvarg[0].getString());
			}
			break;
		case "export": //$NON-NLS-1$
			exportFile(rgvarg[0].getInt(), new File(rgvarg[1].getString()));
			break;
		case "import": //$NON-NLS-1$
			importFile(new File(rgvarg[1].getString()));
			break;
		default:
			// CloseData, RecalcScale, SetLicenseString ...: nothing to keep. Other calls give a
			// result that is a sub-object when asked for one.
			return Variant.of(null, node, name, index(rgvarg, rgvarg.length));
		}
		return new Variant();
	}

	/**
	 * Does nothing here; SWT's dispose releases the automation object.
	 */
	public void dispose() {
		// handles hold no resources; the state stays with the site
	}

	/**
	 * cFuncs is always 0 here, unlike SWT, which counts the object's methods.
	 */
	public TYPEATTR getTypeInfoAttributes() {
		TYPEATTR attr = new TYPEATTR();
		attr.cVars = (short) node.props.size();
		return attr;
	}

	/** The stand-in describes no methods, only the properties it holds. */
	public OleFunctionDescription getFunctionDescription(int index) {
		return null;
	}

	public OlePropertyDescription getPropertyDescription(int index) {
		String name = new ArrayList<String>(node.props.keySet()).get(index);
		OlePropertyDescription description = new OlePropertyDescription();
		description.name = name;
		description.id = getIDsOfNames(new String[] { name })[0];
		description.type = Variant.of(node.props.get(name).values().iterator().next(), null, null, null).getType();
		return description;
	}

	private void exportFile(int format, File file) {
		try {
			if (format == FORMAT_BITMAP || format == FORMAT_METAFILE) {
				BufferedImage image = drawValues();
				String type = file.getName().toLowerCase().endsWith(".png") ? "png" : "bmp"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (!ImageIO.write(image, type, file)) {
					throw new IOException("No image writer for " + type); //$NON-NLS-1$
				}
			} else {
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element root = document.createElement("CFX6"); //$NON-NLS-1$
				document.appendChild(root);
				Object mask = node.get("FileMask", ""); //$NON-NLS-1$ //$NON-NLS-2$
				boolean labels = mask == null || (Variant.of(mask, null, null, null).getInt() & FILE_MASK_LABELS) != 0;
				writeNode(document, root, node, labels);
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				transformer.transform(new DOMSource(document), new StreamResult(file));
			}
		} catch (Exception e) {
			throw new SWTException(SWT.ERROR_IO, "Export to " + file + " failed: " + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Settings only: the data (values, sizes) are left out, and so are constant lines, stripes and
	 * sections, which the reporter draws anew from the thresholds and validation on every run.
	 * An indexed property is written as NAME with one ITEM per index.
	 */
	private static void writeNode(Document document, Element parent, Node node, boolean labels) {
		node.props.forEach((name, byIndex) -> {
			String lower = name.toLowerCase();
			if (List.of("value", "xvalue", "nseries", "nvalues", "constantlines", "stripes", "sections").contains(lower) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					|| (!labels && (lower.equals("label") || lower.equals("keylabel")))) { //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			Element element = document.createElement(name.toUpperCase());
			byIndex.forEach((index, value) -> {
				Element target = element;
				if (!index.isEmpty()) {
					target = document.createElement("ITEM"); //$NON-NLS-1$
					target.setAttribute("index", index); //$NON-NLS-1$
					element.appendChild(target);
				}
				if (value instanceof Node) {
					writeNode(document, target, (Node) value, labels);
				} else if (value != null) {
					target.appendChild(document.createTextNode(value.toString()));
				}
			});
			if (element.hasChildNodes()) {
				parent.appendChild(element);
			}
		});
	}

	private void importFile(File file) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			readNode(document.getDocumentElement(), node);
		} catch (Exception e) {
			throw new SWTException(SWT.ERROR_IO, "Import of " + file + " failed: " + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Reads what writeNode wrote; values come back as text, which Variant converts. */
	private static void readNode(Element element, Node node) {
		for (Element property : children(element)) {
			String name = property.getTagName();
			readValue(property, node, name, ""); //$NON-NLS-1$
			for (Element item : children(property)) {
				if (item.hasAttribute("index")) { //$NON-NLS-1$
					readValue(item, node, name, item.getAttribute("index")); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * An element holding property elements is a sub-object, one holding none a value. An empty
	 * element (an item whose settings were all removed) leaves a sub-object already there as it is.
	 */
	private static void readValue(Element element, Node node, String name, String index) {
		List<Element> children = children(element);
		String text = element.getTextContent().trim();
		if (children.stream().anyMatch(child -> !child.hasAttribute("index"))) { //$NON-NLS-1$
			readNode(element, node.child(name, index));
		} else if (children.isEmpty() && !(text.isEmpty() && node.get(name, index) instanceof Node)) {
			node.put(name, index, text);
		}
	}

	private static List<Element> children(Element element) {
		List<Element> list = new ArrayList<Element>();
		for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The series as lines over the points, in their colours, on the chart's back colour. */
	private BufferedImage drawValues() {
		Node root = node.root();
		Point size = root.control == null || root.control.isDisposed() ? new Point(0, 0) : root.control.getSize();
		int width = size.x > 50 ? size.x : 800, height = size.y > 50 ? size.y : 600, margin = 20;
		OleAutomation chart = new OleAutomation(root);
		int series = value(chart, "NSeries").getInt(), points = value(chart, "NValues").getInt(); //$NON-NLS-1$ //$NON-NLS-2$
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int s = 0; s < series; s++) {
			for (int p = 0; p < points; p++) {
				Object v = root.get("Value", s + "," + p); //$NON-NLS-1$ //$NON-NLS-2$
				double y = v == null ? HIDDEN : Variant.of(v, null, null, null).getDouble();
				if (y != HIDDEN) {
					min = Math.min(min, y);
					max = Math.max(max, y);
				}
			}
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color(value(chart, "BackColor").getInt())); //$NON-NLS-1$
		g.fillRect(0, 0, width, height);
		g.setColor(Color.GRAY);
		g.drawRect(margin, margin, width - 2 * margin, height - 2 * margin);
		double range = max > min ? max - min : 1;
		for (int s = 0; s < series; s++) {
			OleAutomation attributes = value(chart, "Series", s).getAutomation(); //$NON-NLS-1$
			g.setColor(color(value(attributes, "Color").getInt())); //$NON-NLS-1$
			g.setStroke(new BasicStroke(Math.max(1, value(attributes, "LineWidth").getInt()))); //$NON-NLS-1$
			int lastX = -1, lastY = -1;
			for (int p = 0; p < points; p++) {
				Object v = root.get("Value", s + "," + p); //$NON-NLS-1$ //$NON-NLS-2$
				double y = v == null ? HIDDEN : Variant.of(v, null, null, null).getDouble();
				if (y == HIDDEN) {
					lastX = -1;
					continue;
				}
				int px = margin + (points > 1 ? p * (width - 2 * margin) / (points - 1) : (width - 2 * margin) / 2);
				int py = height - margin - (int) ((y - min) / range * (height - 2 * margin));
				if (lastX >= 0) {
					g.drawLine(lastX, lastY, px, py);
				} else {
					g.fillRect(px - 1, py - 1, 3, 3);
				}
				lastX = px;
				lastY = py;
			}
		}
		g.dispose();
		return image;
	}

	private static Variant value(OleAutomation automation, String name, int... index) {
		Variant[] args = new Variant[index.length];
		for (int i = 0; i < index.length; i++) {
			args[i] = new Variant(index[i]);
		}
		return automation.getProperty(automation.getIDsOfNames(new String[] { name })[0], args);
	}

	private static Color color(int bgr) {
		return new Color(bgr & 0xFF, (bgr >> 8) & 0xFF, (bgr >> 16) & 0xFF);
	}
}
