/*
 * Deletes a domain using the DomainData held by the parent, under the delete element name and
 * action code. execute casts the inherited result to DomainDeleteResponse.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DomainData;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.response.DomainDeleteResponse;

import java.io.IOException;

/**
 * A request to delete a domain.
 * 
 */
public class DomainDeleteRequest extends DomainDataRequest {
  
  public DomainDeleteRequest()
  {
    super();
  }
  
  public DomainDeleteRequest(DomainData theDomain)
  {
    super(theDomain);
  }
  
  public DomainDeleteResponse execute(Port port) throws IOException
  {
    return (DomainDeleteResponse)super.execute(port);
  }
  
  /**
   * Returning false makes the parent pass false to the domain's toXml and toList, so DNS data is
   * left out of both encodings.
   */
  protected boolean includeDnsData()
  {
    return false;
  }
  
  protected String getActionCode()
  {
    return "delete";
  }
  
  protected String getRequestElementName()
  {
    return "delete";
  }
}
