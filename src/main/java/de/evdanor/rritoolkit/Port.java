package de.evdanor.rritoolkit;

import de.evdanor.rritoolkit.request.Request;
import de.evdanor.rritoolkit.response.Response;

import java.io.IOException;

/*
 * The <code>Port</code> class represents a port between a client
 * and a registry. It consumes requests and delivers them over a
 * connection to the registry.
 *
 */
public interface Port {
  /**
   * Implementations send the request and return the decoded response, reporting failures as
   * IOException.
   */
  Response execute(Request request) throws IOException;
};
