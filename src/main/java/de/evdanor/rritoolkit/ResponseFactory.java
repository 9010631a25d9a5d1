package de.evdanor.rritoolkit;

import de.evdanor.rritoolkit.request.Request;
import de.evdanor.rritoolkit.response.Response;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

/**
 * <code>ResponseFactory</code> implements the generation of
 * response objects. Creation of specific classes and code
 * for parsing of responses is implemented in the various
 * Response classes.
 *
 */
public interface ResponseFactory {
  /**
   * Builds the typed response for req from an XML document. The overload below does the same for a
   * KVMultiList.
   */
  Response createResponse(Document resp, Request req)
      throws DOMException, ResponseParseException;

  Response createResponse(KVMultiList resp, Request req)
      throws ResponseParseException;
};
