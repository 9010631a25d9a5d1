/*
 * Reads from the message queue, optionally limited to one message type. Without a limitation, the
 * XML form is a bare "queue-read" element in the message namespace. In that case the KVList holds
 * only the keys from Request.toList. With a limitation, its getDenicToken value is added as a
 * "msgType" attribute or a "msgtype" key.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.message.Message;
import de.evdanor.rritoolkit.response.QueueReadResponse;

import org.w3c.dom.Node;

public class QueueReadRequest extends Request
{
	/**
	 * Null means no limitation, and setTypeLimitation(null) removes one set earlier.
	 */
	private Message.Type typeLimitation;

	public QueueReadRequest() {}

        public QueueReadRequest(Message.Type type)
        {
                typeLimitation = type;
        }

	public Message.Type getTypeLimitation()
	{
		return typeLimitation;
	}

	public void setTypeLimitation(Message.Type type)
	{
		typeLimitation = type;
	}

	public QueueReadResponse execute(Port thePort) throws java.io.IOException
	{
		// Throws ClassCastException if the port returns anything other than a QueueReadResponse.
		return (QueueReadResponse) super.execute(thePort);
	}

	protected void requestToXml(Node theCurrent)
	  throws org.w3c.dom.DOMException,
	  EncodeException
	{
		XmlBuilder xb = new XmlBuilder(theCurrent);
		xb.es(DenicConstants.NS_MESSAGE, "queue-read");
		if (typeLimitation != null)
		{
			xb.attr("msgType", typeLimitation.getDenicToken());
		}
		xb.ee();
	}

	protected String getActionCode()
	{
		return "queue-read";
	}

	protected void requestToKVList(KVList theList) throws EncodeException
	{
		if (typeLimitation != null)
		{
			// The key is lower-case here, while the XML attribute in requestToXml is "msgType".
			theList.add("msgtype", typeLimitation.getDenicToken());
		}
	}

	public String toString()
	{
		return super.toString()
		  + "  type limitation: " + typeLimitation + "\n";
	}
}
