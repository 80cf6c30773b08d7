package de.fenravex.xml;

import de.fenravex.util.Replacer;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <tt>XMLTree</tt> represents the structure of an XML
 * with all it's sub elements.
 * 
 */
public class XMLTree extends XML {

	private Element root;

	/**
	 * Used only for the declaration written by toString.
	 */
	private String encoding = XMLWriter.DEFAULT_ENCODING;

	/**
	 * Depth of the element being started: 0 for the document element, 1 for its direct children.
	 */
	private int treeLevel;

	/**
	 * Collects the markup of skipped elements as a MessageFormat pattern in which "{n}" stands for
	 * root.elements.get(n).
	 */
	private XMLWriter templateWriter;

	/**
	 * The parsed elements currently open; empty while inside skipped markup.
	 */
	private Stack<Element> elementsStack;

	/**
	 * Names of the elements to parse; null parses everything. endDocument clears it, so each parse
	 * must set it again.
	 */
	private Collection parseElements;

	/**
	 * Non-null only during reparse. Holds the old template elements that "{n}" text in the
	 * regenerated XML refers to.
	 */
	private List<Element> elements;

	private static Replacer attrRepl = new Replacer();

	static {
		// Maps {, } and ' in template attribute values to their MessageFormat quoted forms,
		// because the template is later run through MessageFormat.format.
		attrRepl.addReplacement("{", "'{");
		attrRepl.addReplacement("}", "'}");
		attrRepl.addReplacement("'", "''");
		attrRepl.compile();
	}

	/**
	 * Constructor without parsing.
	 * 
	 * To be filled either <tt>setRoot</tt> has to be called initially or the
	 * XML structure from a <tt>String</tt> or <tt>Stream</tt> has to be parsed
	 * with <tt>parse</tt>.
	 */
	public XMLTree() {
		super();
	}

	/**
	 * Parsing xml from a string.
	 * 
	 * @param xml
	 * @throws javax.xml.parsers.ParserConfigurationException
	 * @throws org.xml.sax.SAXException
	 * @throws java.io.IOException
	 */
	public XMLTree(String xml) throws ParserConfigurationException,
			SAXException, IOException {
		parse(xml);
	}

	/**
	 * Parsing xml from a stream.
	 * 
	 * @param xml
	 * @throws javax.xml.parsers.ParserConfigurationException
	 * @throws org.xml.sax.SAXException
	 * @throws java.io.IOException
	 */
	public XMLTree(InputStream xml) throws ParserConfigurationException,
			SAXException, IOException {
		parse(xml);
	}

	/**
	 * Constructor for standard configurations needing parts only.
	 * 
	 * Parses the string and stores the tree except the sub nodes. The
	 * <tt>parseElements</tt> specify which sub elements are being parsed.
	 * Elements not parsed are kept as template.
	 * 
	 * The <tt>XMLTree</tt> can be reparsed with <tt>reparse</tt>.
	 * 
	 * @param xml
	 *            the xml to parse
	 * @param parseElements
	 *            the names of elements to parse too
	 * @throws javax.xml.parsers.ParserConfigurationException
	 * @throws org.xml.sax.SAXException
	 * @throws java.io.IOException
	 */
	public XMLTree(String xml, String[] parseElements)
			throws ParserConfigurationException, SAXException, IOException {
		this.parseElements = parseElements == null ? null : Arrays
				.asList(parseElements);
		parse(xml);
	}

	/**
	 * @param xml
	 *            the xml to parse
	 * @param parseElements
	 *            the names of elements to parse too
	 * @throws javax.xml.parsers.ParserConfigurationException
	 * @throws org.xml.sax.SAXException
	 * @throws java.io.IOException
	 */
	public XMLTree(InputStream xml, String[] parseElements)
			throws ParserConfigurationException, SAXException, IOException {
		this.parseElements = parseElements == null ? null : Arrays
				.asList(parseElements);
		parse(xml);
	}

	/**
	 * Replaces any existing root, including its template.
	 */
	public Element setRoot(String rootName) {
		return setRoot(new Element(rootName));
	}

	/**
	 * Sets the root of the tree structure.
	 * 
	 * @param root
	 * @return the root element
	 */
	public Element setRoot(Element root) {
		this.root = root;
		return root;
	}

	/**
	 * Returns the tree to go through it from the root's view.
	 * 
	 * @return the root element of the XML
	 */
	public Element getRoot() {
		return root;
	}

	/**
	 * Gives the requested element.
	 * 
	 * @param name
	 *            the name of the sought element
	 * @return element specified by the name, null if not found
	 */
	public Element readElement(String name) {
		return root == null ? null : root.readElement(name);
	}

	/**
	 * Gives the requested element.
	 * 
	 * @param name
	 *            the name of the sought element
	 * @param attributeName
	 *            the name of the attribute specifying the element with
	 *            <tt>attributeValue</tt>
	 * @param attributeValue
	 *            the value of the attribute specifying the element
	 * @return element specified by the name and attribute combination, null if
	 *         not found
	 */
	public Element readElement(String name, String attributeName,
			String attributeValue) {
		return readElement(name, Collections.singletonMap(attributeName,
				attributeValue));
	}

	/**
	 * Gives the requested element.
	 * 
	 * @param name
	 *            the name of the sought element
	 * @param attributes
	 *            the names and values of all attributes to be equals
	 * @return element specified by the name and attribute combination, null if
	 *         not found
	 */
	public Element readElement(String name, Map attributes) {
		return root == null ? null : root.readElement(name, attributes);
	}

	/**
	 * Gathers recursively all the elements of searched name.
	 * 
	 * @param name
	 *            the name of the sought elements
	 * @param basket
	 *            any implementation of <tt>Collection</tt> to put the found
	 *            elements in
	 * @return the collection containing all elements of sought name
	 */
	public <T extends Collection<Element>> T readElements(String name, T basket) {
		// Returns the basket unchanged when there is no root.
		return root == null ? basket : root.readElements(name, basket);
	}

	/**
	 * Parses the xml data to represent the specified structure.
	 * 
	 * @throws javax.xml.parsers.ParserConfigurationException
	 * @throws org.xml.sax.SAXException
	 * @throws java.io.IOException
	 */
	public void reparse() throws ParserConfigurationException, SAXException,
			IOException {
		reparse(null);
	}

	/**
	 * Parses the xml data to represent the specified structure.
	 * 
	 * @throws javax.xml.parsers.ParserConfigurationException
	 * @throws org.xml.sax.SAXException
	 * @throws java.io.IOException
	 */
	public void reparse(String[] parseElements)
			throws ParserConfigurationException, SAXException, IOException {
		// Template elements are reattached as the same objects, so all descendants are reparsed
		// first; this.root is swapped for the recursion and restored afterwards.
		if (this.root != null) {
			Element root = this.root;
			for (int i = 0; i < 2; i++) {
				Collection<Element> collection = i == 0 ? root.children
						: root.elements;
				if (collection != null) {
					for (Element element : collection) {
						this.root = element;
						reparse(parseElements);
					}
				}
			}
			this.root = root;
			if (root.template != null) {
				// A null root lets parse build a fresh root that holds only the newly parsed
				// structure.
				this.root = null;
				this.parseElements = parseElements == null ? null : Arrays
						.asList(parseElements);
				this.elements = root.elements;
				// The root's attributes are not regenerated; they stay on the existing root.
				parse(new XMLWriter().openElem(root.name).append(
						MessageFormat.format(root.template,
								placeholders(root.elements)))
						.closeElem(root.name).toString());
				this.elements = null;
				// New children are appended after the existing ones. Template and elements are
				// replaced, and the template becomes null when nothing is left unparsed.
				root.addChildren(this.root.getChildren());
				root.template = this.root.template;
				root.elements = this.root.elements;
				this.root = root;
			}
		}
	}

	/**
	 * Maps each index to its own placeholder, so formatting keeps "{n}" as text for characters to
	 * resolve. Two elements give {"{0}", "{1}"}.
	 */
	private static Object[] placeholders(List<Element> elements) {
		int size = elements == null ? 0 : elements.size();
		Object[] args = new Object[size];
		for (int i = 0; i < size; i++) {
			args[i] = "{" + i + "}";
		}
		return args;
	}

	@Override
	public void startDocument() {
		// No declaration, since the template is later embedded inside the root.
		templateWriter = new XMLWriter(false);
		elementsStack = new Stack<Element>();
	}

	@Override
	public void endDocument() {
		// An empty template stays null, so write can self-close a root without children.
		if (root != null && templateWriter.length() > 0) {
			root.template = templateWriter.toString();
		}
		templateWriter = null;
		elementsStack = null;
		parseElements = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// The first element becomes the root. A skipped root gets its attributes here, because it
		// never reaches the parsed branch below.
		if (root == null) {
			setRoot(qName);
			if (parseElements != null && !parseElements.contains(qName)) {
				for (int iAttr = 0; iAttr < attributes.getLength(); iAttr++) {
					root.addAttribute(attributes.getQName(iAttr), attributes
							.getValue(iAttr));
				}
			}
		}
		// Everything below a parsed element is parsed too, whatever its name.
		if (parseElements == null || parseElements.contains(qName)
				|| !elementsStack.isEmpty()) {
			Element element;
			// Direct children of the root become real children even when the root is skipped.
			if (treeLevel == 0) {
				element = root;
			} else if (treeLevel == 1) {
				// direct child of the root
				element = root.addChild(qName);
			} else if (!elementsStack.isEmpty()) {
				// sub elements
				element = elementsStack.lastElement()
						.addChild(qName);
			} else {
				// A parsed element inside skipped markup. It is kept in root.elements and marked
				// in the template by its index, e.g. the third such element writes {2}.
				if (root.elements == null) {
					root.elements = new ArrayList<Element>();
				}
				element = new Element(qName);
				templateWriter.append("{").append(
						String.valueOf(root.elements.size())).append("}");
				root.elements.add(element);
			}
			// add attributes
			for (int iAttr = 0; iAttr < attributes.getLength(); iAttr++) {
				element.addAttribute(attributes.getQName(iAttr), attributes
						.getValue(iAttr));
			}
			// add as last element
			elementsStack.push(element);
		} else {
			// The skipped root is not written to the template; reparse regenerates its tag.
			if (treeLevel > 0) {
				templateWriter.openElem(qName);
				for (int iAttr = 0; iAttr < attributes.getLength(); iAttr++) {
					templateWriter.addAttr(attributes.getQName(iAttr),
							attrRepl.replace(attributes.getValue(iAttr)));
				}
			}
		}
		treeLevel++;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// "{n}" refers to the n-th element of the template being reparsed
		if (elements != null && ch[start] == '{'
				&& ch[start + length - 1] == '}') {
			// Only reparse input carries text, and the template holds no text except placeholders;
			// other text content is not stored. Assumes a whole placeholder arrives in one call.
			Element element = elements.get(Integer.parseInt(new String(ch,
					start + 1, length - 2)));
			// Inside a parsed element the old element becomes its child; otherwise it stays a
			// template element under a new index.
			if (!elementsStack.isEmpty()) {
				elementsStack.lastElement().addChild(element);
			} else {
				if (root.elements == null) {
					root.elements = new ArrayList<Element>();
				}
				templateWriter.append("{").append(
						String.valueOf(root.elements.size())).append("}");
				root.elements.add(element);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (!elementsStack.isEmpty()) {
			elementsStack.pop();
		} else {
			// Mirrors startElement. Skipped elements opened at depth above 0 are closed at depth
			// above 1, because treeLevel is decremented only afterwards.
			if (!(treeLevel <= 1 || parseElements == null || parseElements
					.contains(qName))) {
				templateWriter.closeElem(qName);
			}
		}
		treeLevel--;
	}

	/**
	 * @param encoding
	 *            the encoding to set
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * @return the encoding
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * The encoding only goes into the declaration; the result is a String.
	 */
	public String toString() {
		XMLWriter writer = new XMLWriter(encoding);
		if (root != null) {
			root.write(writer);
		}
		return writer.toString();
	}

	/**
	 * A part of the structure of an XML.
	 * 
	 * 
	 */
	public static class Element {

		/**
		 * Never null; the search methods call equals on it.
		 */
		private String name;

		private Map<String, String> attributes;

		private List<Element> children;

		private String template;

		private List<Element> elements;

		/**
		 * Constructor.
		 * 
		 * @param name
		 */
		public Element(String name) {
			setName(name);
		}

		public void setName(String name) {
			if (name == null) {
				throw new IllegalArgumentException("The name may not be null");
			}
			this.name = name;
		}

		public String getName() {
			return this.name;
		}

		public Element addAttribute(String name, String value) {
			if (attributes == null) {
				attributes = new HashMap<String, String>();
			}
			// A HashMap, so attributes are written in no particular order.
			attributes.put(name, value);
			return this;
		}

		public Element addAttributes(Map attributes) {
			Iterator entries = attributes.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry) entries.next();
				addAttribute((String) entry.getKey(),
						(String) entry.getValue());
			}
			return this;
		}

		public void removeAttribute(String name) {
			if (attributes != null) {
				attributes.remove(name);
			}
		}

		public void removeAttributes() {
			if (attributes != null) {
				attributes.clear();
			}
		}

		public Map<String, String> getAttributes() {
			// The live map once an attribute exists, otherwise an immutable empty map.
			return attributes == null ? Collections.EMPTY_MAP : attributes;
		}

		public String getAttribute(String name) {
			// Missing attributes read as "", so searching for the value "" also matches elements
			// without that attribute.
			String attribute = attributes == null ? "" : attributes.get(name);
			return attribute == null ? "" : attribute;
		}

		public Element addChild(Element child) {
			if (children == null) {
				children = new ArrayList<Element>();
			}
			children.add(child);
			// Returns the child, not this, so chained calls continue on the child.
			return child;
		}

		public void addChildren(Collection<Element> children) {
			for (Element element : children) {
				addChild(element);
			}
		}

		public Element addChild(String name) {
			return addChild(new Element(name));
		}

		public void removeChild(Element child) {
			if (children != null) {
				children.remove(child);
			}
		}

		public void removeChildren() {
			if (children != null) {
				children.clear();
			}
		}

		public List<Element> getChildren() {
			return children == null ? Collections.EMPTY_LIST : children;
		}

		public Element getChild(String name) {
			return getChild(name, Collections.EMPTY_MAP);
		}

		public Element getChild(String name, String attributeName,
				String attributeValue) {
			return getChild(name, Collections.singletonMap(attributeName,
					attributeValue));
		}

		/**
		 * Searches direct children only, not template elements, and returns the first match or
		 * null. A null expected value never matches.
		 */
		public Element getChild(String name, Map<String, String> attributes) {
			Element element = null;
			Iterator children = getChildren().iterator();
			while (children.hasNext()) {
				Element child = (Element) children.next();
				if (name.equals(child.getName())) {
					boolean match = true;
					Iterator<Map.Entry<String, String>> iter = attributes
							.entrySet().iterator();
					while (iter.hasNext() && match) {
						Map.Entry<String, String> attribute = iter.next();
						match = child.getAttribute(attribute.getKey()).equals(
								attribute.getValue());
					}
					if (match) {
						element = child;
						break;
					}
				}
			}
			return element;
		}

		public void replaceChild(Element child, Element replace) {
			if (children != null) {
				int index = children.indexOf(child);
				if (index != -1) {
					children.set(index, replace);
				}
			}
		}

		public Element readElement(String name) {
			return readElement(name, Collections.EMPTY_MAP);
		}

		public Element readElement(String name, String attributeName,
				String attributeValue) {
			return readElement(name, Collections.singletonMap(attributeName,
					attributeValue));
		}

		/**
		 * Depth-first: this element, then its children, then its template elements; the first
		 * match wins.
		 */
		public Element readElement(String name, Map<String, String> attributes) {
			if (this.name.equals(name)) {
				boolean match = true;
				Iterator<Map.Entry<String, String>> iter = attributes
						.entrySet().iterator();
				while (iter.hasNext() && match) {
					Map.Entry<String, String> attribute = iter.next();
					match = getAttribute(attribute.getKey()).equals(
							attribute.getValue());
				}
				if (match) {
					return this;
				}
			}
			Element element = null;
			for (int i = 0; i < 2 && element == null; i++) {
				Collection<Element> collection = i == 0 ? children : elements;
				if (collection != null) {
					Iterator<Element> elements = collection.iterator();
					while (elements.hasNext() && element == null) {
						element = elements.next().readElement(name, attributes);
					}
				}
			}
			return element;
		}

		public <T extends Collection<Element>> T readElements(String name,
				T basket) {
			if (this.name.equals(name)) {
				basket.add(this);
			}
			for (int i = 0; i < 2; i++) {
				Collection<Element> collection = i == 0 ? children : elements;
				if (collection != null) {
					Iterator<Element> iter = collection.iterator();
					while (iter.hasNext()) {
						iter.next().readElements(name, basket);
					}
				}
			}
			return basket;
		}

		@Override
		public int hashCode() {
			// Consistent with equals, which requires equal name and attributes.
			return getName().hashCode() + getAttributes().hashCode() * 10;
		}

		@Override
		public boolean equals(Object object) {
			if (object == this) {
				return true;
			}
			if (object == null || !(object instanceof Element)) {
				return false;
			}
			Element element = (Element) object;
			boolean eq = getName().equals(element.getName())
					&& getAttributes().equals(element.getAttributes());
			if (eq) {
				// Children compare as sets: order and repetition are ignored, so [a, a, b] equals
				// [b, a]. Templates are not compared.
				List children = new ArrayList(getChildren());
				children.removeAll(element.getChildren());
				List others = new ArrayList(element.getChildren());
				others.removeAll(getChildren());
				eq = children.isEmpty() && others.isEmpty();
			}
			return eq;
		}

		@Override
		public String toString() {
			XMLWriter writer = new XMLWriter(false);
			write(writer);
			return writer.toString();
		}

		public void write(XMLWriter writer) {
			writer.openElem(name).addAttr(getAttributes());
			// Children are written before the template content, so parsed direct children come
			// before skipped siblings in the output.
			if ((children != null && !children.isEmpty()) || template != null) {
				if (children != null) {
					Iterator<Element> iter = children.iterator();
					while (iter.hasNext()) {
						Element child = iter.next();
						child.write(writer);
					}
				}
				if (template != null) {
					// Each "{n}" becomes the markup of elements.get(n) through Element.toString.
					writer.append(MessageFormat.format(template, elements == null ? new Object[0] : elements
							.toArray()));
				}
				writer.closeElem(name);
			} else {
				writer.closeElem();
			}
		}
	}

}
