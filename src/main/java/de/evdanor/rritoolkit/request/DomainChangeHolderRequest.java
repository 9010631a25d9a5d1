/*
 * Asks to change a domain's holder. Everything sent comes from the DomainData held by the parent,
 * including DNS data, since includeDnsData keeps its default. The only addition is chholder, used
 * as both the element name and the action code.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DomainData;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.response.DomainChangeHolderResponse;

import java.io.IOException;

/**
 * A request to change the holder of an existing domain.
 * 
 */
public class DomainChangeHolderRequest extends DomainDataRequest {
  
  public DomainChangeHolderRequest()
  {
    super();
  }
  
  public DomainChangeHolderRequest(DomainData theDomain)
  {
    super(theDomain);
  }
  
  public DomainChangeHolderResponse execute(Port port) throws IOException
  {
    return (DomainChangeHolderResponse)super.execute(port);
  }
  
  protected String getActionCode()
  {
    return "chholder";
  }
  
  protected String getRequestElementName()
  {
    return "chholder";
  }
}
