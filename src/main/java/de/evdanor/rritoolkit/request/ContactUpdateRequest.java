/*
 * Changes an existing contact by sending a ContactData object that does its own encoding. For XML
 * it is wrapped in a contact-namespace update element. For the key-value form it fills the list
 * itself, under the update action code. Either encoder throws EncodeException while no contact is
 * set, so call setContact after the no-argument constructor.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.ContactData;
import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.response.ContactUpdateResponse;

import java.io.IOException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * A request to update (change) an existing contact.
 * 
 */
public class ContactUpdateRequest extends Request {
  
  private ContactData contact;
  
  public ContactUpdateRequest()
  {
    super();
  }
  
  public ContactUpdateRequest(ContactData theContact)
  {
    super();
    this.setContact(theContact);
  }
  
  public ContactUpdateResponse execute(Port port) throws IOException
  {
    return (ContactUpdateResponse)super.execute(port);
  }
  
  protected void requestToXml(Node n)
    throws DOMException, EncodeException
  {
    if (this.contact == null)
      throw new EncodeException("contact not set");
    XmlBuilder xb = new XmlBuilder(n);
    xb.es(DenicConstants.NS_CONTACT, DenicConstants.PREFIX_CONTACT, "update");
    // Placed between opening and closing update, so the contact's output lands inside that
    // element.
    this.contact.toXml(xb.getCurrent());
    xb.ee();
  }
  
  protected String getActionCode()
  {
    return "update";
  }
  
  protected void requestToKVList(KVList result) throws EncodeException
  {
    // The key-value form has the same precondition as the XML form: a null contact fails before
    // the list is touched.
    if (this.contact == null)
      throw new EncodeException("contact not set");
    this.contact.toList(result);
  }
  
  public String toString()
  {
    return super.toString() + this.contact;
  }
  
  public void setContact(ContactData theContact)
  {
    this.contact = theContact;
  }
  
  public ContactData getContact()
  {
    return this.contact;
  }
}
