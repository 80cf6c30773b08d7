/*
 * Runs an XSLT stylesheet over an XML document and returns the output as a string. Callers set
 * both sources, each from a string or a stream, then call doTransformation, which builds a new
 * factory and transformer per call and writes into an in-memory buffer. A later setter call
 * replaces the held source.
 */
package de.fenravex.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTTransformer {

  /**
   * Both fields stay null until a setter runs.
   */
  private StreamSource xmlSource;
  private StreamSource xslSource;

  public void setXML (String xml) {
    xmlSource = new StreamSource(new StringReader(xml));
  }

  public void setXML (InputStream xml) {
    xmlSource = new StreamSource(xml);
  }

  public void setXSL (String xsl) {
    xslSource = new StreamSource(new StringReader(xsl));
  }

  public void setXSL (InputStream xsl) {
    xslSource = new StreamSource(xsl);
  }

  public String doTransformation()
      throws IOException, TransformerFactoryConfigurationError, TransformerException {
    // Both sources are required, and the check runs before any factory work.
    if ((xmlSource == null) || (xslSource == null)) {
      throw new IllegalStateException("Either xmlSource or xslSource is not set");
    }
    ByteArrayOutputStream out = null;
    try {
      out = new ByteArrayOutputStream();
      Result result = new StreamResult(out);
      TransformerFactory factory = TransformerFactory.newInstance();
      // Do not resolve external DTDs (prevents external entity attacks)
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      Transformer transformer = factory.newTransformer(xslSource);
      transformer.transform(xmlSource, result);
      String encoding = transformer.getOutputProperty(OutputKeys.ENCODING);
      // The bytes were written in the stylesheet's output encoding, so they are decoded with that
      // same charset; for example, encoding="UTF-8" gives UTF-8 decoding.
      return (encoding != null) ? out.toString(encoding) : out.toString();
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }
}
