/*
 * Requests creation or change of a domain's authinfo2. No secret or date is held here. Only the
 * domain name from the parent is sent, under the createAuthInfo2 element name and the
 * create-authinfo2 action code. execute casts the inherited result to AuthInfo2CreateResponse.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.response.AuthInfo2CreateResponse;

import java.io.IOException;

/**
 * A request to create or change the authinfo2 for a domain.
 * 
 */
public class AuthInfo2CreateRequest extends DomainSimpleRequest {
  
  public AuthInfo2CreateRequest()
  {
    super();
  }
  
  public AuthInfo2CreateRequest(String theDomainName, String theEncodedDomainName)
  {
    super(theDomainName, theEncodedDomainName);
  }
  
  public AuthInfo2CreateRequest(String theDomainName)
  {
    super(theDomainName);
  }
  
  public AuthInfo2CreateResponse execute(Port port) throws IOException
  {
    return (AuthInfo2CreateResponse)super.execute(port);
  }
  
  protected String getRequestElementName()
  {
    return "createAuthInfo2";
  }
  
  protected String getActionCode()
  {
    return "create-authinfo2";
  }
}
