/*
 * Asks to change a domain's provider, sending the parent's DomainData with DNS data, since
 * includeDnsData is not overridden. chprov serves as both the XML element name and the action
 * code, and execute casts the result to DomainChangeProvResponse.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DomainData;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.response.DomainChangeProvResponse;

import java.io.IOException;

/**
 * A request to change the provider of an existing domain.
 * 
 */
public class DomainChangeProvRequest extends DomainDataRequest {
  
  public DomainChangeProvRequest()
  {
    super();
  }
  
  public DomainChangeProvRequest(DomainData theDomain)
  {
    super(theDomain);
  }
  
  public DomainChangeProvResponse execute(Port port) throws IOException
  {
    return (DomainChangeProvResponse)super.execute(port);
  }
  
  protected String getActionCode()
  {
    return "chprov";
  }
  
  protected String getRequestElementName()
  {
    return "chprov";
  }
}
