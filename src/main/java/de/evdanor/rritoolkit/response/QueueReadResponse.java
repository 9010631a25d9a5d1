package de.evdanor.rritoolkit.response;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.KVMultiList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlHelper;
import de.evdanor.rritoolkit.message.Message;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * QueueReadResponse object. Represents the response of a poll-message request from the queue.
 * The number of remaining messages is returned, plus the next message to be processed.
 * 
 * <p>The Message object represents one of a variety of queue notifications.</p>
 */

public class QueueReadResponse extends Response {

    /**
     * Remains 0 when the response was not a success.
     */
    private int messageCount;

    private Message message;

    @Override
    protected void dataFromList(final KVMultiList list) throws ResponseParseException {
        // On a non-success result nothing is read, so the count stays 0 and the message stays
        // null.
        if (isSuccess()) {
            final KVList main = list.getMainSection();

            // A missing msgcnt yields null. Integer.parseInt(null) throws NumberFormatException,
            // so that is reported as an invalid count too.
            final String temp = main.getFirst("msgcnt");
            try {
                messageCount = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                throw new ResponseParseException("invalid message count", "msgcnt", temp, e);
            }
            // Without msgid there is no message, and getMessage returns null.
            if (main.getFirst("msgid") != null) {
                message = Message.fromList(main);
            }
        }
    }

    @Override
    protected void dataFromXml(final Element data) throws DOMException, ResponseParseException {
        // A success response without a data element also returns silently, leaving the count 0.
        if (data == null || !isSuccess()) {
            return;
        }

        final Element el = XmlHelper.getFirstElement(data, DenicConstants.NS_MESSAGE, "message");
        if (el == null) {
            throw new ResponseParseException("message element missing", data);
        }

        // getAttribute returns an empty string for a missing attribute
        final String temp = el.getAttribute("msgcnt");
        if (temp == null || temp.isEmpty()) {
            throw new ResponseParseException("msgcnt attribute missing", el);
        }

        try {
            messageCount = Integer.parseInt(temp);
        } catch (NumberFormatException e) {
            throw new ResponseParseException("invalid message count", el.getAttributeNode("msgcnt"), e);
        }

        // Only a message element that carries msgid is parsed into a Message object.
        if (el.hasAttribute("msgid")) {
            message = Message.fromXml(el);
        }
    }

    @Override
    public void accept(final ResponseVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("  message count: ");
        sb.append(messageCount);
        sb.append("\n");
        if (message != null) {
            sb.append("  message:\n");
            sb.append(message);
        }
        return sb.toString();
    }

    /**
     * Get the remaining number of messages. This is the number of messages which exist in the server queue at the time
     * of the request's processing. This number may be larger if more messages have been posted in the mean time.
     * 
     * @return The total number of messages.
     */
    public int getMessageCount() {
        return messageCount;
    }

    /**
     * Get first message. This is the first message in the queue and is the one to be read/acknowledged next.
     * 
     * Note: If there are no messages at all left, this may return null.
     * 
     * @return The message, represented as an object from one of the Message subclasses.
     */
    public Message getMessage() {
        return message;
    }
}
