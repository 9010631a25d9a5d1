/*
 * Builds the request that sets a domain's authinfo1 by adding a hash of the secret, and optionally
 * an expiry date, to the domain name held by the inherited simple domain request. The hash is
 * either passed in directly or computed from a plain secret. Both paths write the same field, so
 * the setter called last wins. The values go out as attributes of a createAuthInfo1 element or as
 * key-value pairs under the create-authinfo1 action code.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.Utils;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.response.AuthInfo1CreateResponse;

import java.io.IOException;
import java.util.Date;

import org.w3c.dom.DOMException;

/**
 * A request to create or change the authinfo1 for a domain.
 * 
 */
public class AuthInfo1CreateRequest extends DomainSimpleRequest {
  
  /**
   * Sent as hex. The array reference is stored as passed, so later changes to the caller's array
   * show up in the request.
   */
  private byte[] authInfoHash;
  /**
   * Optional. While it is null, neither the XML expire attribute nor the authinfoexpire key is
   * written.
   */
  private Date expirationDate;
  
  public AuthInfo1CreateRequest()
  {
    super();
  }
  
  /**
   * Constructors cover every mix of three choices: with or without an encoded domain name, a hash
   * or a plain secret, and with or without an expiry date.
   */
  public AuthInfo1CreateRequest(String theDomainName, String theEncodedDomainName, byte[] hash, Date date)
  {
    super(theDomainName, theEncodedDomainName);
    this.setAuthInfoHash(hash);
    this.setExpirationDate(date);
  }
  
  public AuthInfo1CreateRequest(String theDomainName, String theEncodedDomainName, String authInfo, Date date)
  {
    super(theDomainName, theEncodedDomainName);
    this.setAuthInfo(authInfo);
    this.setExpirationDate(date);
  }
  
  public AuthInfo1CreateRequest(String theDomainName, byte[] hash, Date date)
  {
    super(theDomainName);
    this.setAuthInfoHash(hash);
    this.setExpirationDate(date);
  }
  
  public AuthInfo1CreateRequest(String theDomainName, String authInfo, Date date)
  {
    super(theDomainName);
    this.setAuthInfo(authInfo);
    this.setExpirationDate(date);
  }
  
  public AuthInfo1CreateRequest(String theDomainName, String theEncodedDomainName, byte[] hash)
  {
    super(theDomainName, theEncodedDomainName);
    this.setAuthInfoHash(hash);
  }
  
  public AuthInfo1CreateRequest(String theDomainName, String theEncodedDomainName, String authInfo)
  {
    super(theDomainName, theEncodedDomainName);
    this.setAuthInfo(authInfo);
  }
  
  public AuthInfo1CreateRequest(String theDomainName, byte[] hash)
  {
    super(theDomainName);
    this.setAuthInfoHash(hash);
  }
  
  public AuthInfo1CreateRequest(String theDomainName, String authInfo)
  {
    super(theDomainName);
    this.setAuthInfo(authInfo);
  }
  
  public AuthInfo1CreateResponse execute(Port port) throws IOException
  {
    return (AuthInfo1CreateResponse)super.execute(port);
  }
  
  protected String getRequestElementName()
  {
    return "createAuthInfo1";
  }
  
  protected void addAttributes(XmlBuilder xb)
    throws DOMException, EncodeException
  {
    // The hash is written every time, unlike the expiry date below.
    xb.attr("hash", Utils.toHex(this.authInfoHash));

    if (this.expirationDate != null)
      xb.attr("expire", Utils.formatDate(this.expirationDate));
  }
  
  protected String getActionCode()
  {
    return "create-authinfo1";
  }
  
  protected void requestToKVList(KVList result) throws EncodeException
  {
    super.requestToKVList(result);
    // The parent's pairs are set first, then the hash and the optional expiry are added under
    // their own keys.
    result.set("authinfohash", Utils.toHex(this.authInfoHash));

    if (this.expirationDate != null)
      result.set("authinfoexpire", Utils.formatDate(this.expirationDate));
  }
  
  public String toString()
  {
    return super.toString() +
      "  hash: " + Utils.toHex(this.authInfoHash) + "\n" +
      "  expire: " + this.expirationDate + "\n";
  }
  
  public byte[] getAuthInfoHash()
  {
    return this.authInfoHash;
  }

  public void setAuthInfoHash(byte[] hash)
  {
    this.authInfoHash = hash;
  }

  public void setAuthInfo(String authInfo)
  {
    // Replaces any hash set earlier. Only the computed hash is kept, not the secret itself.
    this.authInfoHash =
      Utils.calcAuthInfoHash(authInfo);
  }

  public Date getExpirationDate()
  {
    return this.expirationDate;
  }

  public void setExpirationDate(Date date)
  {
    this.expirationDate = date;
  }
}
