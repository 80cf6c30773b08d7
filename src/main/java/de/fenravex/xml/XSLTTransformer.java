package de.fenravex.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTTransformer {

  private StreamSource xmlSource;
  private StreamSource xslSource;

  public void setXML (String xml) {
    setXML(new ByteArrayInputStream(xml.getBytes()));
  }

  public void setXML (InputStream xml) {
    xmlSource = new StreamSource(xml);
  }

  public void setXSL (String xsl) {
    setXSL(new ByteArrayInputStream(xsl.getBytes()));
  }

  public void setXSL (InputStream xsl) {
    xslSource = new StreamSource(xsl);
  }

  public String doTransformation()
      throws IOException, TransformerFactoryConfigurationError, TransformerException {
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
      String resultString = out.toString();
      return resultString;
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }
}
