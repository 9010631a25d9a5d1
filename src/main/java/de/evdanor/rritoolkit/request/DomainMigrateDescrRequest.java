/*
 * Moves a domain's description over together with its holder. It sends the domain name, an
 * optional encoded name and the holder's contact handle. Unlike the other domain requests, it
 * holds these strings itself rather than using a domain parent class. Both encoders require the
 * name and the holder and throw EncodeException when either is null. The encoded name is written
 * only when set, as an ace element or a domain-ace key.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.response.DomainMigrateDescrResponse;

import java.io.IOException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * A request to migrate the description of the given domain
 * together with its holder.
 * 
 */
public class DomainMigrateDescrRequest extends Request {
  
  private String domainName;
  /**
   * Optional. It is null after the two-argument constructor or setDomainName(String), and is then
   * left out of both encodings.
   */
  private String encodedDomainName;
  private String holderHandle;
  
  public DomainMigrateDescrRequest()
  {
    super();
  }

  public DomainMigrateDescrRequest(String theDomainName, String theEncodedDomainName, String theHolderHandle)
  {
    super();
    this.domainName = theDomainName;
    this.encodedDomainName = theEncodedDomainName;
    this.holderHandle = theHolderHandle;
  }
  
  public DomainMigrateDescrRequest(String theDomainName, String theHolderHandle)
  {
    this(theDomainName, null, theHolderHandle);
  }
  
  public DomainMigrateDescrResponse execute(Port port) throws IOException
  {
    return (DomainMigrateDescrResponse)super.execute(port);
  }
  
  protected void requestToXml(Node n)
    throws DOMException, EncodeException
  {
    // Checked before the builder is created, so a failure adds nothing to the node.
    if (this.domainName == null)
      throw new EncodeException("domain name not set");
    if (this.holderHandle == null)
      throw new EncodeException("holder handler not set");
    
    XmlBuilder xb = new XmlBuilder(n);
    xb.es(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN, "migrate-descr");
    xb.elt(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN, "handle", this.domainName);
    if (this.encodedDomainName != null)
      xb.elt(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN, "ace", this.encodedDomainName);
    // The holder is written as a contact element with a role attribute of holder and the handle as
    // its text.
    xb.es(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN, "contact")
      .attr("role", "holder")
      .t(this.holderHandle)
      .ee();
    xb.ee();
  }

  protected String getActionCode()
  {
    return "migrate-descr";
  }
  
  protected void requestToKVList(KVList result) throws EncodeException
  {
    if (this.domainName == null)
      throw new EncodeException("domain name not set");
    if (this.holderHandle == null)
      throw new EncodeException("holder handler not set");
    // The keys differ from the XML names: domain, domain-ace and holder instead of handle, ace and
    // contact.
    result.set("domain", this.domainName);
    if (this.encodedDomainName != null)
      result.set("domain-ace", this.encodedDomainName);
    result.set("holder", this.holderHandle);
  }

  public String toString()
  {
    return super.toString() +
      "  domain name: " + this.domainName + "\n" +
      "  encoded domain name: " + this.encodedDomainName + "\n" +
      "  holder handle: " + this.holderHandle + "\n";
  }
  
  public String getDomainName()
  {
    return this.domainName;
  }
  
  public String getEncodedDomainName()
  {
    return this.encodedDomainName;
  }
  
  /**
   * Also clears the encoded name, so an encoded form left from an earlier name cannot be sent with
   * the new one.
   */
  public void setDomainName(String theDomainName)
  {
    this.domainName = theDomainName;
    this.encodedDomainName = null;
  }

  /**
   * Sets both names together. Passing null as the encoded name leaves it out of both encodings.
   */
  public void setDomainName(String theDomainName, String theEncodedDomainName)
  {
    this.domainName = theDomainName;
    this.encodedDomainName = theEncodedDomainName;
  }
  
  public String getHolderHandle()
  {
    return this.holderHandle;
  }
  
  public void setHolderHandle(String theHolderHandle)
  {
    this.holderHandle = theHolderHandle;
  }
}
