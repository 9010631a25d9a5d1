/*
 * Fetches the details of one contact by its handle. The handle is sent as a handle child of a
 * contact-namespace info element, or as a single handle key under the info action code. Both
 * encoders throw EncodeException while the handle is null, so requests made with the empty
 * constructor need setHandle first.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.response.ContactInfoResponse;

import java.io.IOException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * A request to retrieve information about a contact.
 * 
 */
public class ContactInfoRequest extends Request {
  
  private String handle;
  
  public ContactInfoRequest()
  {
    super();
  }
  
  public ContactInfoRequest(String theHandle)
  {
    super();
    this.setHandle(theHandle);
  }
  
  /**
   * Narrows the inherited response. A different runtime type raises ClassCastException at the
   * cast.
   */
  public ContactInfoResponse execute(Port port) throws IOException
  {
    return (ContactInfoResponse)super.execute(port);
  }
  
  protected void requestToXml(Node n)
    throws DOMException, EncodeException
  {
    // A null handle stops encoding here. Empty strings pass this check unchanged.
    if (this.handle == null)
      throw new EncodeException("handle not set");
    XmlBuilder xb = new XmlBuilder(n);
    xb.es(DenicConstants.NS_CONTACT, DenicConstants.PREFIX_CONTACT, "info")
      .elt(DenicConstants.NS_CONTACT, DenicConstants.PREFIX_CONTACT, "handle", this.handle)
      .ee();
  }
  
  protected String getActionCode()
  {
    return "info";
  }
  
  protected void requestToKVList(KVList result) throws EncodeException
  {
    // Mirrors the XML check, so neither encoding can go out without a handle.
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
