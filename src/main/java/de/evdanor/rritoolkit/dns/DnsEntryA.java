/*
 * A-record subclass of DnsEntryAddress; it supplies the type name "A" for both the list and XML
 * forms and sends itself to the matching visitor overload.
 */
package de.evdanor.rritoolkit.dns;

import de.evdanor.rritoolkit.ResponseParseException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class DnsEntryA extends DnsEntryAddress {
	public DnsEntryA(String owner, String address) {
		super(owner, address);
	}

	protected DnsEntryA(Element el) throws DOMException, ResponseParseException {
		super(el);
	}

	public void accept(DnsEntryVisitor visitor) {
		// Overload resolution on this static type selects visit(DnsEntryA).
		visitor.visit(this);
	}

	public DnsEntryA clone() {
		return (DnsEntryA) super.clone();
	}

	protected String getRecordName() {
		return "A";
	}

	protected String getElementName() {
		return "A";
	}
}
