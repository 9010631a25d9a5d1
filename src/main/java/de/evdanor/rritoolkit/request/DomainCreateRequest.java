/*
 * Creates a domain from the full DomainData held by the parent, DNS data included, under the
 * create element name and action code. execute returns the inherited response cast to
 * DomainCreateResponse.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DomainData;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.response.DomainCreateResponse;

import java.io.IOException;

/**
 * A request to create a new domain.
 * 
 */
public class DomainCreateRequest extends DomainDataRequest {
  
  public DomainCreateRequest()
  {
    super();
  }
  
  public DomainCreateRequest(DomainData theDomain)
  {
    super(theDomain);
  }
  
  public DomainCreateResponse execute(Port port) throws IOException
  {
    return (DomainCreateResponse)super.execute(port);
  }
  
  protected String getActionCode()
  {
    return "create";
  }
  
  protected String getRequestElementName()
  {
    return "create";
  }
}
