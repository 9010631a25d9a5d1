/*
 * Logout request with no fields of its own. Its XML form is a bare "logout" element in the global
 * namespace. Its KVList holds only the action, version and optional ctid that Request.toList
 * writes.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.response.LogoutResponse;

import org.w3c.dom.Node;

public class LogoutRequest extends Request
{
	public LogoutResponse execute(Port thePort) throws java.io.IOException
	{
		return (LogoutResponse) super.execute(thePort);
	}

	protected void requestToXml(Node theCurrent)
	  throws org.w3c.dom.DOMException,
	  EncodeException
	{
		XmlBuilder xb = new XmlBuilder(theCurrent);
		xb.ns(DenicConstants.NS_GLOBAL)
		  .es("logout")
		  .ee();
	}

	protected String getActionCode()
	{
		return "logout";
	}

	/**
	 * Left empty because Request.toList has already added every key that this action uses.
	 */
	protected void requestToKVList(KVList theList) throws EncodeException {}
}
