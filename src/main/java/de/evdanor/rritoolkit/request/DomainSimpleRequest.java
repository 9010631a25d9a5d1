/*
 * Encodes requests that carry one domain name and an optional encoded form of it, into either XML
 * or a KVList. Subclasses supply the request element name and may add attributes through the
 * addAttributes hook. Request.toXml and Request.toList call the two encoders after writing their
 * own common parts. Both encoders throw EncodeException when no domain name is set, and they write
 * the encoded name only when it is non-null.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.XmlBuilder;

import org.w3c.dom.Node;

public abstract class DomainSimpleRequest extends Request
{
	/**
	 * Required before encoding: while null, requestToXml and requestToKVList both throw
	 * EncodeException.
	 */
	private String domainName;
	/**
	 * Optional: when null, the "ace" child and the "domain-ace" key are left out.
	 */
	private String encodedDomainName;

	public DomainSimpleRequest() {}

        public DomainSimpleRequest(
	  String theDomainName,
	  String theEncodedDomainName)
	{
		domainName = theDomainName;
		encodedDomainName = theEncodedDomainName;
	}

	public DomainSimpleRequest(String theDomainName)
	{
		this(theDomainName, null);
	}

	/**
	 * Passed to the builder with the domain namespace and prefix; DomainTransitRequest, for
	 * example, returns "transit".
	 */
	protected abstract String getRequestElementName();
	/**
	 * Empty by default; subclasses override it to add attributes.
	 */
	protected void addAttributes(XmlBuilder xb)
	  throws org.w3c.dom.DOMException,
	  EncodeException {}

	protected void requestToXml(Node theCurrent)
	  throws org.w3c.dom.DOMException,
	  EncodeException
	{
		if (domainName == null)
		{
			throw new EncodeException("domain name not set");
		}
		XmlBuilder xb = new XmlBuilder(theCurrent);

		xb.es(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN, getRequestElementName());
		// Runs after the element name is handed to the builder and before any child, so subclass
		// attributes land on the request element.
		addAttributes(xb);
		xb.elt(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN, "handle", domainName);
		if (encodedDomainName != null)
		{
			xb.elt(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN, "ace", encodedDomainName);
		}
		xb.ee();
	}

	protected void requestToKVList(KVList theList) throws EncodeException
	{
		if (domainName == null)
		{
			throw new EncodeException("domain name not set");
		}
		// The KVList key is "domain", while the XML child for the same value is "handle".
		theList.set("domain", domainName);
		if (encodedDomainName != null)
		{
			theList.set("domain-ace", encodedDomainName);
		}
	}

	public String toString()
	{
		return super.toString()
		  + "  domain name: " + domainName + "\n"
		  + "  encoded domain name: " + encodedDomainName + "\n";
	}

	public String getDomainName()
	{
		return domainName;
	}

	public String getEncodedDomainName()
	{
		return encodedDomainName;
	}

	/**
	 * Also clears the encoded name, so an encoded form set for an earlier domain is not sent with
	 * the new one.
	 */
	public void setDomainName(String theDomainName)
	{
		domainName = theDomainName;
		encodedDomainName = null;
	}

        public void setDomainName(
	  String theDomainName,
	  String theEncodedDomainName)
	{
		domainName = theDomainName;
		encodedDomainName = theEncodedDomainName;
	}
}
