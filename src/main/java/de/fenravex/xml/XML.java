package de.fenravex.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML is the base of all custom xml parsers, which fits special needs.
 * 
 */
public class XML extends DefaultHandler implements Serializable {

	/**
	 * Set only by parse(String), after parsing succeeded; stream parsing leaves it unchanged.
	 */
	private String xml;

	/**
	 * Constructor without parsing.
	 */
	protected XML() {
	}

	// parsing xml from string
	protected XML(String xml) throws ParserConfigurationException,
			SAXException, IOException {
		// Handler callbacks run here before the subclass field initializers have executed.
		parse(xml);
	}

	// parsing xml from a stream
	protected XML(InputStream xml) throws ParserConfigurationException,
			SAXException, IOException {
		parse(xml);
	}

	/**
	 * Parse the data to represent the implemented structure. To fill all the
	 * data members make this method public.
	 * 
	 * @param xml
	 *            the xml as string to parse
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void parse(String xml) throws ParserConfigurationException,
			SAXException, IOException {
		if (xml == null) {
			// handle as if passing zero length stream
			xml = "";
		}
		// getBytes uses the platform default charset, while the parser decodes according to the
		// document's own declaration.
		parse(new ByteArrayInputStream(xml.getBytes()));
		this.xml = xml;
	}

	/**
	 * Parse the data to represent the implemented structure. To fill all the
	 * data members make this method public.
	 * 
	 * @param xml
	 *            the xml to parse
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	protected void parse(InputStream xml) throws ParserConfigurationException,
			SAXException, IOException {
		// A stream reporting zero available bytes is treated as empty: only startDocument runs,
		// never endDocument.
		if (xml.available() > 0) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The setFeature calls above throw ParserConfigurationException if the parser lacks a
			// feature.
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(xml, this);
			// The stream is closed here only after a successful parse.
			xml.close();
		} else {
			// call document start to initialize instance
			startDocument();
		}
	}

	public String toString() {
		return xml;
	}
}
