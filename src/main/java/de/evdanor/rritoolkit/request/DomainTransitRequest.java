/*
 * Builds a transit request for one domain. It reuses the domain-name encoding of
 * DomainSimpleRequest and adds a disconnect flag. In XML the flag becomes an attribute, added
 * through the addAttributes hook. In the KVList it is a "disconnect" key, written after the
 * inherited domain keys.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.response.DomainTransitResponse;

public class DomainTransitRequest extends DomainSimpleRequest
{
	/**
	 * Defaults to false, and both constructors without a flag argument pass false.
	 */
	private boolean disconnect;

	public DomainTransitRequest() {}

        public DomainTransitRequest(
	  String theDomainName,
	  String theEncodedDomainName,
	  boolean disconnectDomain)
	{
		super(theDomainName, theEncodedDomainName);
		disconnect = disconnectDomain;
	}

        public DomainTransitRequest(
	  String theDomainName,
	  String theEncodedDomainName)
	{
		this(theDomainName, theEncodedDomainName, false);
	}

	public DomainTransitRequest(String theDomainName)
	{
		this(theDomainName, null);
	}

	public DomainTransitResponse execute(Port thePort) throws java.io.IOException
	{
		// The cast expects the port to return a DomainTransitResponse for this request; any other
		// type raises ClassCastException.
		return (DomainTransitResponse) super.execute(thePort);
	}

	protected String getRequestElementName()
	{
		return "transit";
	}

	protected void addAttributes(XmlBuilder xb)
	  throws org.w3c.dom.DOMException,
	  EncodeException
	{
		xb.attf("disconnect", disconnect);
	}

	protected String getActionCode()
	{
		return "transit";
	}

	protected void requestToKVList(KVList theList) throws EncodeException
	{
		super.requestToKVList(theList);
		// The boolean is written as text, so disconnect set to true gives the value "true" and
		// false gives "false".
		theList.set("disconnect", disconnect ? "true" : "false");
	}

	public String toString()
	{
		return super.toString() + "  disconnect: " + disconnect + "\n";
	}

	public boolean disconnect()
	{
		return disconnect;
	}

	public void setDisconnect(boolean disconnectDomain)
	{
		disconnect = disconnectDomain;
	}
}
