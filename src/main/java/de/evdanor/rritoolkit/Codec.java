package de.evdanor.rritoolkit;

import de.evdanor.rritoolkit.request.Request;
import de.evdanor.rritoolkit.response.Response;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The <code>Codec</code> class turns requests into the bytes sent to
 * the registry and the bytes received back into response objects,
 * either as XML or as key-value text ("key: value" lines, with
 * "[name]" lines opening named sections).
 *
 * A codec may be shared by several threads: the XML factories are
 * only used under the codec's lock, and every call works on its own
 * builder, transformer and lists.
 */
public class Codec {
  /**
   * A "[name]" line opens a section. A "key: value" line adds a value,
   * the key must not contain blanks or colons.
   */
  private static final Pattern sectionPattern =
      Pattern.compile("\\s*\\[\\s*([^\\]]*?)\\s*\\]\\s*");
  private static final Pattern pairPattern =
      Pattern.compile("\\s*([^:\\s]+)\\s*:\\s*(.*?)\\s*");

  private ResponseFactory factory;
  private boolean useXml;
  private DocumentBuilderFactory builderFactory;
  private TransformerFactory transformerFactory;

  /**
   * Uses the default response factory and XML.
   */
  public Codec() {
    this(DefaultResponseFactory.getFactory(), true);
  }

  public Codec(ResponseFactory theFactory, boolean theUseXml) {
    factory = theFactory;
    useXml = theUseXml;
    builderFactory = DocumentBuilderFactory.newInstance();
    builderFactory.setNamespaceAware(true);
    transformerFactory = TransformerFactory.newInstance();
  }

  /**
   * @return <code>true</code> if requests and responses are XML encoded.
   */
  public boolean xmlUsed() {
    return useXml;
  }

  private synchronized DocumentBuilder newBuilder()
      throws ParserConfigurationException {
    return builderFactory.newDocumentBuilder();
  }

  private synchronized Transformer newTransformer()
      throws TransformerException {
    return transformerFactory.newTransformer();
  }

  /**
   * Encode a request as UTF-8 bytes, as XML or as key-value text.
   * @param request The request to encode.
   * @return The encoded request.
   * @throws EncodeException The request could not be encoded.
   */
  public byte[] encodeRequest(Request request) throws EncodeException {
    if (!useXml) {
      KVList list = new KVList();
      request.toList(list);
      StringBuilder sb = new StringBuilder();
      for (KVList.Pair pair : list) {
        for (String value : pair.getValue())
          sb.append(pair.getKey()).append(": ").append(value).append('\n');
      }
      return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
    try {
      Document doc = newBuilder().newDocument();
      request.toXml(doc);
      Transformer transformer = newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      transformer.transform(new DOMSource(doc), new StreamResult(bos));
      return bos.toByteArray();
    } catch (ParserConfigurationException | TransformerException | DOMException e) {
      throw new EncodeException("failed to write the request as XML: " + e.getMessage());
    }
  }

  /**
   * Decode the registry's answer to a request.
   * @param data The received bytes.
   * @param request The request that was answered.
   * @return The response object made by the response factory.
   * @throws ResponseParseException The data could not be parsed.
   */
  public Response decodeResponse(byte[] data, Request request)
      throws ResponseParseException {
    if (useXml) {
      try {
        Document doc = newBuilder().parse(new ByteArrayInputStream(data));
        Response response = factory.createResponse(doc, request);
        response.fromXml(doc);
        return response;
      } catch (ParserConfigurationException | SAXException | IOException | DOMException e) {
        throw new ResponseParseException("failed to parse the XML response", e);
      }
    }
    KVMultiList list = new KVMultiList();
    KVList section = list.getMainSection();
    BufferedReader reader = new BufferedReader(
        new StringReader(new String(data, StandardCharsets.UTF_8)));
    try {
      String line;
      while ((line = reader.readLine()) != null) {
        if (line.trim().isEmpty())
          continue;
        Matcher m = sectionPattern.matcher(line);
        if (m.matches()) {
          section = list.newSection(m.group(1).toLowerCase());
          continue;
        }
        m = pairPattern.matcher(line);
        if (!m.matches())
          throw new ResponseParseException("malformed line", line);
        section.add(m.group(1).toLowerCase(), m.group(2));
      }
    } catch (IOException e) {
      throw new ResponseParseException("failed to read the response", e);
    }
    Response response = factory.createResponse(list, request);
    response.fromList(list);
    return response;
  }
};
