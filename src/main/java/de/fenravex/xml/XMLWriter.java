package de.fenravex.xml;

import de.fenravex.util.Replacer;

import java.util.Iterator;
import java.util.Map;

/**
 * <tt>XMLWriter</tt> abstracts the production of xml out.
 * 
 * <tt>XML</tt> un/parses the abstract structure of the specific xml.
 * 
 */
public class XMLWriter {

	/**
	 * Written only into the declaration; this class produces a String and encodes no bytes.
	 */
	public static final String DEFAULT_ENCODING = "ISO-8859-1";

	/**
	 * The writer to append to.
	 */
	private StringBuffer writer;

	/**
	 * Indicates an opened bracket.
	 */
	private boolean isBracketOpen = false;

	/**
	 * Replacement of some signs to escaped form.
	 */
	private static Replacer encRepl = new Replacer();

	static {
		encRepl.addReplacement("&", "&amp;"); // &#38 decimal representation
		encRepl.addReplacement("\"", "&quot;"); // &#34
		encRepl.addReplacement("<", "&lt;"); // &#60
		encRepl.addReplacement(">", "&gt;"); // &#62
		encRepl.compile();
	}

	/**
	 * Constructor.
	 * 
	 * The writer writes the xml declaration first.
	 */
	public XMLWriter() {
		this(DEFAULT_ENCODING);
	}

	/**
	 * Constructor.
	 * 
	 * The writer writes the xml declaration first with the specific encoding.
	 * 
	 * @param encoding
	 *            the encoding like utf-8, iso-8859-1
	 */
	public XMLWriter(String encoding) {
		this.writer = new StringBuffer();
		declaration(encoding);
	}

	/**
	 * Constructor.
	 * 
	 * The writer writes the xml declaration first iff specified.
	 * 
	 * @param addDeclaration
	 *            if the xml declaration has to be written
	 */
	public XMLWriter(boolean addDeclaration) {
		this.writer = new StringBuffer();
		if (addDeclaration) {
			declaration(DEFAULT_ENCODING);
		}
	}

	private void declaration(String encoding) {
		this.writer.append("<?xml version=\"1.0\" encoding=\"").append(encoding)
				.append("\"?>");
	}

	/**
	 * Opens a bracket with the tag named element.
	 * 
	 * @param element
	 *            the tag's name
	 * @return this instance to fluidize
	 */
	public XMLWriter openElem(String element) {
		// Opening a nested tag first ends the parent's start tag: openElem("a").openElem("b")
		// gives "<a><b".
		if (isBracketOpen) {
			this.writer.append(">");
		}
		this.writer.append("<").append(element);
		isBracketOpen = true;
		return this;
	}

	/**
	 * Adds an attribute with value to the prior tag.
	 * 
	 * @param name
	 *            the name of the attribute
	 * @param value
	 *            the value of the attribute
	 * @return this instance to fluidize
	 */
	public XMLWriter addAttr(String name, String value) {
		// Attributes are only valid while the start tag is unfinished, directly after openElem or
		// another addAttr.
		if (!isBracketOpen) {
			throw new IllegalStateException(
					"Cannot add attribute, call startElem() first.");
		}
		// Values are escaped and always double-quoted, so apostrophes need no escaping.
		this.writer.append(" ").append(name).append("=\"").append(
				encodeAttr(value)).append("\"");
		return this;
	}

	/**
	 * Adds attributes for a tag.
	 * 
	 * @param attributes
	 *            map of all attributes
	 * @return this instance to fluidize
	 */
	public XMLWriter addAttr(Map attributes) {
		Iterator entries = attributes.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			addAttr((String) entry.getKey(), (String) entry.getValue());
		}
		return this;
	}

	/**
	 * Closes a bracket.
	 * 
	 * @return this instance to fluidize
	 */
	public XMLWriter closeElem() {
		if (!isBracketOpen) {
			throw new IllegalStateException(
					"No tag open to close, call startElem() first.");
		}
		// Self-closes the open start tag.
		this.writer.append("/>");
		isBracketOpen = false;
		return this;
	}

	/**
	 * Closes a tag element with name after filling it with possible content.
	 * 
	 * @param element
	 *            the tag to close
	 * @return this instance to fluidize
	 */
	public XMLWriter closeElem(String element) {
		// If the start tag is still open the element self-closes: openElem("a").closeElem("a")
		// gives "<a/>". The name is not checked against the open element.
		if (isBracketOpen) {
			return closeElem();
		} else {
			this.writer.append("</").append(element).append(">");
		}
		return this;
	}

	/**
	 * Appends data to the buffer.
	 * 
	 * Usually this xml but also something different.
	 * 
	 * @param xml
	 *            string to be appended
	 * @return this instance to fluidize
	 */
	public XMLWriter append(String xml) {
		// Content is not escaped; callers pass ready markup.
		if (isBracketOpen) {
			this.writer.append(">");
		}
		this.writer.append(xml);
		// appending always closes the open tag bracket
		isBracketOpen = false;
		return this;
	}

	public int length() {
		return writer.length();
	}

	public String toString() {
		return writer.toString();
	}

	/**
	 * Encode a attribute value by replacing its structural string symbols by
	 * html symbols referring to the character.
	 * 
	 * @param attr
	 *            the attribute value to encode
	 * @return the encoded value
	 */
	public static String encodeAttr(String attr) {
		// The shared Replacer is used for attribute values only; text passed to append is not
		// escaped.
		return encRepl.replace(attr);
	}

}
