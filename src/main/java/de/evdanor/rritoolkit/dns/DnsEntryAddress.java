/*
 * Holds the owner name and address shared by A and AAAA records, and reads and writes both formats
 * from one place. Subclasses supply only the type name through getRecordName and getElementName.
 * The XML form holds owner and rdata children, with the address inside rdata.
 */
package de.evdanor.rritoolkit.dns;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.XmlHelper;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class DnsEntryAddress extends DnsEntry {
	private String ipAddress;

	protected DnsEntryAddress(String owner, String address) {
		super.setOwner(owner);
		this.ipAddress = address;
	}

	/**
	 * Every element must be present, or parsing fails before any field is set.
	 */
	protected DnsEntryAddress(Element el) throws DOMException, ResponseParseException {
		final String owner = XmlHelper.getFirstElementText(el, DenicConstants.NS_DNS_ENTRY, "owner");
		if (owner == null)
			throw new ResponseParseException("missing <owner> element", el);
		Element rdata = XmlHelper.getFirstElement(el, DenicConstants.NS_DNS_ENTRY, "rdata");
		if (rdata == null)
			throw new ResponseParseException("missing <rdata> element", el);
		final String address = XmlHelper.getFirstElementText(rdata, DenicConstants.NS_DNS_ENTRY, "address");
		if (address == null)
			throw new ResponseParseException("missing <address> element", rdata);
		super.setOwner(owner);
		this.ipAddress = address;
	}

	public void toList(KVList list) throws EncodeException {
		list.add("nsentry", getOwner() + " IN " + getRecordName() + " " + this.ipAddress);
	}

	public void toXml(Node node, String encodedDomainName) throws DOMException, EncodeException {
		XmlBuilder xb = new XmlBuilder(node);
		xb.es(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "dnsentry");
		// the xsi:type value uses the prefix of the element just created
		String prefix = xb.getCurrent().getPrefix();
		// The element was created with prefix "dnsentry", so the value becomes, for example,
		// "dnsentry:A", in an xsi:type attribute.
		xb.attr(DenicConstants.NS_XSI, DenicConstants.PREFIX_XSI, "type", prefix.length() > 0 ? prefix + ":" + this.getElementName() : this.getElementName());
		// A null owner is written as the domain name passed in.
		xb.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "owner", getOwner() == null ? encodedDomainName : getOwner());
		xb.es(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "rdata");
		xb.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "address", this.ipAddress);
		// Closes rdata and then dnsentry, returning the builder's cursor to the node passed in.
		xb.ee().ee();
	}

	public String toString() {
		// Unlike the list form, this text leaves out the IN class.
		return getOwner() + " " + getRecordName() + " " + this.ipAddress;
	}

	protected abstract String getRecordName();

	protected abstract String getElementName();

	public static DnsEntryAddress createAddressEntry(String owner, String address) {
		return isIPv6(address) ? new DnsEntryAAAA(owner, address) : new DnsEntryA(owner, address);
	}

	public String getAddress() {
		return this.ipAddress;
	}
}
