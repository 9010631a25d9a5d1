/*
 * Asks for one queued message to be deleted, identified by its ID and optionally by its type. The
 * values come from the constructors, from the setters, or from setMessage, which copies both from
 * a Message. XML encoding writes them as "msgid" and "msgType" attributes of a "delete" element in
 * the message namespace. KVList encoding adds them as "msgid" and "msgtype" keys. The type is
 * written as its getDenicToken value and is left out entirely when null.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.message.Message;
import de.evdanor.rritoolkit.response.QueueDeleteResponse;

import org.w3c.dom.Node;

public class QueueDeleteRequest extends Request
{
	/**
	 * Passed to both encoders as it is, even when null.
	 */
	private String messageID;
	/**
	 * Optional: null omits both the XML attribute and the KVList key.
	 */
	private Message.Type messageType;

	public QueueDeleteRequest() {}

        public QueueDeleteRequest(String id)
        {
                messageID = id;
        }

        public QueueDeleteRequest(String id, Message.Type type)
        {
                messageID = id;
                messageType = type;
        }

	public Message.Type getMessageType()
	{
		return messageType;
	}

	public void setMessageType(Message.Type type)
	{
		messageType = type;
	}

	public String getMessageID()
	{
		return messageID;
	}

	public void setMessageID(String theMessageID)
	{
		messageID = theMessageID;
	}

	public void setMessage(Message msg)
	{
		// Replaces both fields, so a Message with a null type also clears a type set earlier.
		messageID = msg.getMessageID();
		messageType = msg.getType();
	}

	public QueueDeleteResponse execute(Port thePort) throws java.io.IOException
	{
		return (QueueDeleteResponse) super.execute(thePort);
	}

	protected void requestToXml(Node theCurrent)
	  throws org.w3c.dom.DOMException,
	  EncodeException
	{
		XmlBuilder xb = new XmlBuilder(theCurrent);
		xb.es(DenicConstants.NS_MESSAGE, "delete")
		  .attr("msgid", messageID);
		if (messageType != null)
		{
			xb.attr("msgType", messageType.getDenicToken());
		}
		xb.ee();
	}

	protected String getActionCode()
	{
		return "queue-delete";
	}

	protected void requestToKVList(KVList theList) throws EncodeException
	{
		// The XML attribute is "msgType", but the KVList key is the lower-case "msgtype".
		theList.add("msgid", messageID);
		if (messageType != null)
		{
			theList.add("msgtype", messageType.getDenicToken());
		}
	}

	public String toString()
	{
		return super.toString() + "  id: " + messageID + "\n"
		  + "  type: " + messageType + "\n";
	}
}
