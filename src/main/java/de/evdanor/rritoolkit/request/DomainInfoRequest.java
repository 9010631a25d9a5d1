/*
 * Asks for information about a domain. It adds two flags to the name held by the simple domain
 * parent: one for recursion and one for including provider data. Both flags default to false,
 * through field defaults or the shorter constructors. Both are written every time, as attributes
 * of an info element or as the strings true and false in the key-value list.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.response.DomainInfoResponse;

import java.io.IOException;

import org.w3c.dom.DOMException;

/**
 * A request to retreive information about a domain.
 * 
 */
public class DomainInfoRequest extends DomainSimpleRequest {
  
  /**
   * False unless set. It is sent as the recursive attribute or key.
   */
  private boolean withRecursion;
  private boolean withProvider;
  
  public DomainInfoRequest()
  {
    super();
  }
  
  public DomainInfoRequest(String theDomainName, String theEncodedDomainName,
                           boolean recursion, boolean provider)
  {
    super(theDomainName, theEncodedDomainName);
    this.withRecursion = recursion;
    this.withProvider = provider;
  }
  
  public DomainInfoRequest(String theDomainName, String theEncodedDomainName)
  {
    this(theDomainName, theEncodedDomainName, false, false);
  }

  /**
   * Delegates with a null encoded name and both flags false.
   */
  public DomainInfoRequest(String theDomainName)
  {
    this(theDomainName, null);
  }
  
  public DomainInfoResponse execute(Port port) throws IOException
  {
    return (DomainInfoResponse)super.execute(port);
  }
  
  protected String getRequestElementName()
  {
    return "info";
  }
  
  protected void addAttributes(XmlBuilder xb)
    throws DOMException, EncodeException
  {
    // Both flags are written whatever their value. The XML names differ in case from the key-value
    // keys below, for example withProvider against withprovider.
    xb.attf("recursive", this.withRecursion)
      .attf("withProvider", this.withProvider);
  }
  
  protected String getActionCode()
  {
    return "info";
  }
  
  protected void requestToKVList(KVList result) throws EncodeException
  {
    super.requestToKVList(result);
    // Flags become the literal strings true or false, so a false flag is still sent rather than
    // left out.
    result.set("withprovider", this.withProvider?"true":"false");
    result.set("recursive", this.withRecursion?"true":"false");
  }
  
  public String toString()
  {
    return super.toString() +
      "  with provider: " + this.withProvider + "\n" +
      "  with recursion: " + this.withRecursion + "\n";
  }
  
  public boolean withProvider()
  {
    return this.withProvider;
  }
  
  public void setWithProvider(boolean provider)
  {
    this.withProvider = provider;
  }
  
  public boolean withRecursion()
  {
    return this.withRecursion;
  }
  
  public void setWithRecursion(boolean recursion)
  {
    this.withRecursion = recursion;
  }
}
