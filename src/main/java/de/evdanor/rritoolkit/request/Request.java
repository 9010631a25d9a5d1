package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.response.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Top level RRI request class.
 * 
 * A request can be passed to a {@link Port Port} instance
 * for execution. 
 *
 * Users should call {@link Request#toXml Request.toXml} or
 * {@link Request#toList Request.toList} to encode a request
 * instead of accessing the protected template methods of
 * different requests.
 *
 * @see Request#toXml
 * @see Request#toList
 */


public abstract class Request
{
	private String clientTxnID;

	/**
	 * Subclasses narrow the return type by casting this result.
	 */
	public Response execute(Port thePort) throws java.io.IOException
	{
		return thePort.execute(this);
	}

	/**
	 * Encodes a request instance as XML.
	 *
	 * This method is final to allow the client transaction id handling
	 * that works for all (Xml protocol version) requests; the ctid
	 * element is appended after the request contents.
	 */
	public final void toXml(Document theDoc)
	  throws org.w3c.dom.DOMException,
	  EncodeException
	{
		XmlBuilder xb = new XmlBuilder(theDoc);
		// Every XML request is wrapped in one registry-request root in the global namespace.
		xb.es(DenicConstants.NS_GLOBAL, DenicConstants.PREFIX_GLOBAL, "registry-request");

		// current is kept so that both the subclass content and the ctid are written under the
		// same root node.
		Node current = xb.getCurrent();
		xb.ee();
		theDoc.appendChild(xb.getBase());

		// The subclass content is written before the ctid, so ctid is always the last child.
		requestToXml(current);

		// Without a client transaction id, no ctid element is written.
		if (clientTxnID != null)
		{
			xb = new XmlBuilder(current);
			xb.elt(DenicConstants.NS_GLOBAL, DenicConstants.PREFIX_GLOBAL, "ctid", clientTxnID);
		}
	}

	/**
	 * Template method to encode the request as a sequence of
	 * children under a particular xml node object.
	 *
	 * The client transaction id is handled by Request.
	 *
	 * @see #toXml Request.toXml
	 */
	protected abstract void requestToXml(Node theCurrent) throws org.w3c.dom.DOMException,
	  EncodeException;

	/**
	 * Encodes a request instance as a
	 * {@link KVList KVList}.
	 *
	 * This method is final to allow the client transaction id handling
	 * that works for all (KVList protocol version) requests. 
	 */
	public final void toList(KVList theList) throws EncodeException
	{
		// The order is fixed: action, version, the optional ctid, and then the subclass keys.
		theList.add("action", getActionCode());
		theList.add("version", getProtocolVersion());
		if (clientTxnID != null)
		{
			theList.add("ctid", clientTxnID);
		} 
		requestToKVList(theList);
	}

	/**
	 * Protocol version written to the KVList; subclasses may
	 * override it.
	 */
	protected String getProtocolVersion()
	{
		return DenicConstants.RRI_VERSION;
	}

	protected abstract String getActionCode();

	/**
	 * Template method to encode the request parts into a KVList.
	 *
	 * The {@link #toList toList} method of Request calls
	 * requestToKVList after the action, version and ctid tags have
	 * been added.
	 *
	 * @see #toList Request.toList
	 */
	protected abstract void requestToKVList(KVList theList) throws EncodeException;

	public String toString()
	{
		// Starts with Object.toString and adds the transaction id only when it is set. Subclasses
		// append their fields after the trailing newline.
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		if (clientTxnID != null)
		{
			sb.append("\n  client txn ID: ");
			sb.append(clientTxnID);
		}
		sb.append("\n");
		return sb.toString();
	}

	public String getClientTxnID()
	{
		return clientTxnID;
	}

	public void setClientTxnID(String txnID)
	{
		clientTxnID = txnID;
	}
}
