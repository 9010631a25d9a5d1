/*
 * Checks whether a domain exists, using only the name held by the simple domain parent. It
 * supplies check as both the XML element name and the action code. execute narrows the inherited
 * response to DomainCheckResponse and throws ClassCastException on any other type.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.response.DomainCheckResponse;

import java.io.IOException;

/**
 * A request to check the existance of a domain.
 * 
 */
public class DomainCheckRequest extends DomainSimpleRequest {
  
  public DomainCheckRequest()
  {
    super();
  }
  
  public DomainCheckRequest(String theDomainName, String theEncodedDomainName)
  {
    super(theDomainName, theEncodedDomainName);
  }
  
  public DomainCheckRequest(String theDomainName)
  {
    super(theDomainName);
  }
  
  public DomainCheckResponse execute(Port port) throws IOException
  {
    return (DomainCheckResponse)super.execute(port);
  }
  
  protected String getRequestElementName()
  {
    return "check";
  }
  
  protected String getActionCode()
  {
    return "check";
  }
}
