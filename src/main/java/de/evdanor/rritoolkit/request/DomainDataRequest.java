/*
 * Base for requests that send a whole DomainData object. Subclasses give the XML element name and
 * may turn off DNS data. Both encoders pass that flag to the domain's own toXml or toList. The XML
 * form wraps the domain's output in a domain-namespace element named by the subclass.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.DomainData;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.XmlBuilder;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * An abstract request that holds a domain object.
 * 
 */
public abstract class DomainDataRequest extends Request {

  /**
   * Protected, so subclasses can read it directly. It is null until set, and both encoders throw
   * EncodeException while it is null.
   */
  protected DomainData domain;
  
  public DomainDataRequest()
  {
    super();
  }
  
  public DomainDataRequest(DomainData theDomain)
  {
    super();
    this.setDomain(theDomain);
  }
  
  /**
   * A subclass returns false to leave DNS data out of both the XML and the key-value form, as the
   * delete request does.
   */
  protected boolean includeDnsData()
  {
    return true;
  }
  
  protected abstract String getRequestElementName();
  
  protected void requestToXml(Node n)
    throws DOMException, EncodeException
  {
    if (this.domain == null)
      throw new EncodeException("domain not set");
    XmlBuilder xb = new XmlBuilder(n);
    xb.es(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN, this.getRequestElementName());
    this.domain.toXml(xb.getCurrent(), this.includeDnsData());
    xb.ee();
  }
  
  protected void requestToKVList(KVList result) throws EncodeException
  {
    if (this.domain == null)
      throw new EncodeException("domain not set");
    this.domain.toList(result, this.includeDnsData());
  }
  
  public String toString()
  {
    return super.toString() + this.domain;
  }
  
  public void setDomain(DomainData theDomain)
  {
    this.domain = theDomain;
  }
  
  public DomainData getDomain()
  {
    return this.domain;
  }
}
