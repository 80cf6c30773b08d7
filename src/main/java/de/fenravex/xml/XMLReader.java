package de.fenravex.xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class XMLReader {

	private static XMLReader singleton;

	/**
	 * Keyed by URL and never evicted; URL equality may involve host name lookups.
	 */
	private Map resources;

	private XMLReader() {
		resources = new HashMap();
	}

	public synchronized static XMLReader getInstance() {
		if (singleton == null) {
			singleton = new XMLReader();
		}
		return singleton;
	}

	/**
	 * Reads an XML file and stores it in memory to prevent rereading.
	 * 
	 * @param resourceUrl
	 *            the url to the xml resource
	 * @return the XML-String
	 */
	public synchronized String readXML(URL resourceUrl) throws IOException {
		// resource has to be found
		if (resourceUrl == null) {
			throw new IllegalArgumentException(
					"No recource found, check archive to be complete!");
		}
		// read xml from memory or file
		String xml = (String) resources.get(resourceUrl);
		// The read uses the platform default charset. A failed read throws before anything is
		// cached.
		if (xml == null) {
			// read the resource located by the url
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					resourceUrl.openStream()));
			StringBuffer xmlBuffer = new StringBuffer();
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are trimmed and joined by one space, so "<a>\n  x\n</a>" is cached as
					// "<a> x </a>". Whitespace inside text content changes too.
					xmlBuffer.append(xmlBuffer.length() == 0 ? "" : " ")
							.append(line.trim());
				}
			} finally {
				reader.close();
			}
			xml = xmlBuffer.toString();
			resources.put(resourceUrl, xml);
		}
		return xml;
	}

}
