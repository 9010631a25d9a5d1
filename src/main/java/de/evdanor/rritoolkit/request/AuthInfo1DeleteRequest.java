/*
 * Asks for a domain's authinfo1 to be removed. It adds nothing to the inherited domain name and
 * only supplies the deleteAuthInfo1 element name and the delete-authinfo1 action code. execute
 * narrows the inherited result to an AuthInfo1DeleteResponse, and the cast throws
 * ClassCastException if another type comes back.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.response.AuthInfo1DeleteResponse;

import java.io.IOException;

/**
 * A request to delete the domain authinfo1.
 * 
 */
public class AuthInfo1DeleteRequest extends DomainSimpleRequest {
  
  public AuthInfo1DeleteRequest()
  {
    super();
  }
  
  public AuthInfo1DeleteRequest(String theDomainName, String theEncodedDomainName)
  {
    super(theDomainName, theEncodedDomainName);
  }
  
  public AuthInfo1DeleteRequest(String theDomainName)
  {
    super(theDomainName);
  }
  
  public AuthInfo1DeleteResponse execute(Port port) throws IOException
  {
    return (AuthInfo1DeleteResponse)super.execute(port);
  }
  
  protected String getRequestElementName()
  {
    return "deleteAuthInfo1";
  }
  
  protected String getActionCode()
  {
    return "delete-authinfo1";
  }
}
