/*
 * Checks whether a contact handle exists. The handle is sent either as a contact-namespace check
 * element holding one handle child, or as a single handle key under the check action code. Both
 * encoders refuse to run until a handle is set, so a request built with the no-argument
 * constructor needs setHandle before it is sent.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.response.ContactCheckResponse;

import java.io.IOException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * A request to check the existance of a contact handle.
 * 
 */
public class ContactCheckRequest extends Request {
  
  private String handle;
  
  public ContactCheckRequest()
  {
    super();
  }
  
  public ContactCheckRequest(String theHandle)
  {
    super();
    this.setHandle(theHandle);
  }
  
  /**
   * The cast throws ClassCastException if the inherited execute returns any other response type.
   */
  public ContactCheckResponse execute(Port port) throws IOException
  {
    return (ContactCheckResponse)super.execute(port);
  }
  
  protected void requestToXml(Node n)
    throws DOMException, EncodeException
  {
    // Only null is rejected here. An empty handle is not checked and would be sent as is.
    if (this.handle == null)
      throw new EncodeException("handle not set");
    XmlBuilder xb = new XmlBuilder(n);
    xb.es(DenicConstants.NS_CONTACT, DenicConstants.PREFIX_CONTACT, "check")
      .elt(DenicConstants.NS_CONTACT, DenicConstants.PREFIX_CONTACT, "handle", this.handle)
      .ee();
  }
  
  protected String getActionCode()
  {
    return "check";
  }
  
  protected void requestToKVList(KVList result) throws EncodeException
  {
    // The same null check as the XML path, so both encodings fail alike on a missing handle.
    if (this.handle == null)
      throw new EncodeException("handle not set");
    result.set("handle", this.handle);
  }
  
  public String toString()
  {
    return super.toString() +
      "  handle: " + this.handle + "\n";
  }
  
  public String getHandle()
  {
    return this.handle;
  }
  
  public void setHandle(String theHandle)
  {
    this.handle = theHandle;
  }
}
