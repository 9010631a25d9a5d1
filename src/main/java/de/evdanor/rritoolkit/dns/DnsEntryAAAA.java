/*
 * AAAA-record subclass of DnsEntryAddress; it supplies the type name "AAAA" for both the list and
 * XML forms and sends itself to the matching visitor overload.
 */
package de.evdanor.rritoolkit.dns;

import de.evdanor.rritoolkit.ResponseParseException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class DnsEntryAAAA extends DnsEntryAddress {
	public DnsEntryAAAA(String owner, String address) {
		super(owner, address);
	}

	protected DnsEntryAAAA(Element el) throws DOMException, ResponseParseException {
		super(el);
	}

	public void accept(DnsEntryVisitor visitor) {
		// Overload resolution on this static type selects visit(DnsEntryAAAA).
		visitor.visit(this);
	}

	public DnsEntryAAAA clone() {
		return (DnsEntryAAAA) super.clone();
	}

	protected String getRecordName() {
		return "AAAA";
	}

	protected String getElementName() {
		return "AAAA";
	}
}
