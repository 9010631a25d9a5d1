/*
 * Holds the contact data returned by an info request, filled from either the key-value list form
 * or the XML form of the answer. Both parsers build a ContactData only when isSuccess() holds, so
 * contact stays null otherwise and toString then prints only the base response.
 */
package de.evdanor.rritoolkit.response;

import de.evdanor.rritoolkit.ContactData;
import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.KVMultiList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlHelper;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Implements the response for the infoContact action
 */
public class ContactInfoResponse extends Response {
	/** The contact information. */
	private ContactData contact;


	public ContactInfoResponse() {
		// NOP
	}


	protected void dataFromList(KVMultiList list) throws ResponseParseException {
		if (isSuccess()) {
			contact = new ContactData();
			// Only the main section of the list is read.
			contact.fromList(list.getMainSection());
		}
	}


	@Override
	protected void dataFromXml(Element data) throws DOMException,
			ResponseParseException {
		if ((data != null) && isSuccess()) {
			Element el = XmlHelper.getFirstElement(data, DenicConstants.NS_CONTACT, "infoData");

			// A successful XML answer without an infoData element leaves contact null instead of
			// failing the parse.
			if (el != null) {
				contact = new ContactData();
				contact.fromXml(el);
			}
		}
	}


	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}


	public String toString() {
		return (contact != null) ? ((super.toString()) + "  " + contact) : super.toString();
	}


	/**
	 * Get the contact information.
	 * @return contact information of the response
	 */
	public ContactData getContact() {
		return contact;
	}
}
