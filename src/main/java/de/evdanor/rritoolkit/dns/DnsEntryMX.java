/*
 * Represents an MX record made of a preference number and an exchange host name. It can be built
 * directly, parsed from "preference name" text or read from a dnsentry XML element. It is written
 * out as a key-value line, an XML element or a display string. Every constructor sets the owner
 * and both values, and no method in this class changes them afterwards.
 */
package de.evdanor.rritoolkit.dns;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.XmlHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DnsEntryMX extends DnsEntry {
	private int preference;
	private String mailExchangeName;
	
	/**
	 * Whole-input pattern: 1 to 5 digits, whitespace, then one run of non-space characters. "10
	 * mail.example.com" gives preference 10 and exchange "mail.example.com"; a trailing extra word
	 * or a six-digit preference is rejected.
	 */
	private static final Pattern parsePattern = Pattern.compile("(\\d{1,5})\\s+(\\S+)", Pattern.CASE_INSENSITIVE);
	
	public DnsEntryMX(final String theOwner, final int thePreference, final String exchangeName) {
		this.setOwner(theOwner);
		this.preference = thePreference;
		this.mailExchangeName = exchangeName;
	}
	
	/**
	 * parse the text form: preference followed by exchange name
	 * 
	 * @param owner
	 * @param value
	 */
	protected DnsEntryMX(final String owner, final String value) throws ResponseParseException {
		final Matcher m = DnsEntryMX.parsePattern.matcher(value);
		
		// matches() requires the pattern to cover the entire value, so leading or trailing
		// whitespace also makes it fail.
		if (m.matches() == false) {
			throw new ResponseParseException("invalid MX record", value);
		}
		
		setOwner(owner);
		// The group has at most five digits, so the value is below 100000 and parseInt cannot
		// overflow here.
		preference = Integer.parseInt(m.group(1));
		mailExchangeName = m.group(2);
	}
	
	/**
	 * parse a dnsentry element
	 * 
	 * @param el
	 * @throws DOMException
	 */
	protected DnsEntryMX(final Element el) throws DOMException, ResponseParseException {
		String owner = XmlHelper.getFirstElementText(el, DenicConstants.NS_DNS_ENTRY, "owner");
		
		if (owner == null) {
			throw new ResponseParseException("missing <owner> element", el);
		}
		
		Element rdata = XmlHelper.getFirstElement(el, DenicConstants.NS_DNS_ENTRY, "rdata");
		
		if (rdata == null) {
			throw new ResponseParseException("missing <rdata> element", el);
		}
		
		String pref = XmlHelper.getFirstElementText(rdata, DenicConstants.NS_DNS_ENTRY, "preference");
		
		if (pref == null) {
			throw new ResponseParseException("missing <preference> element", rdata);
		}
		
		final String exch = XmlHelper.getFirstElementText(rdata, DenicConstants.NS_DNS_ENTRY, "exchange");
		
		if (exch == null) {
			throw new ResponseParseException("missing <exchange> element", rdata);
		}
		
		setOwner(owner);
		// The preference text is trimmed before parsing; the exchange text is stored exactly as
		// read.
		preference = Integer.parseInt(pref.trim());
		mailExchangeName = exch;
	}
		
	@Override
	public void toList(final KVList list) throws EncodeException {
		// The value has the form owner, "IN MX", preference, exchange, for example "example.com IN
		// MX 10 mail.example.com".
		list.add("nsentry", getOwner() + " IN MX " + preference + " " + mailExchangeName);
	}
	
	@Override
	public void toXml(final Node node, final String encodedDomainName) throws DOMException, EncodeException {
		XmlBuilder xb = new XmlBuilder(node);
		
		xb.es(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "dnsentry");
		
		final String prefix = xb.getCurrent().getPrefix();
		
		xb.attr(DenicConstants.NS_XSI, DenicConstants.PREFIX_XSI, "type", prefix != null && prefix.length() > 0 ? prefix + ":MX" : "MX");
		
		// The owner falls back to the given domain name when unset. The chained calls open rdata,
		// add its two children, then close rdata and dnsentry.
		xb.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "owner", getOwner() == null ? encodedDomainName : getOwner())
			.es(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "rdata")
			.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "preference", preference)
			.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "exchange", mailExchangeName)
			.ee().ee();
	}
	
	@Override
	public void accept(final DnsEntryVisitor visitor) {
		visitor.visit(this);
	}
	
	@Override
	public DnsEntryMX clone() {
		return (DnsEntryMX)super.clone();
	}
	
	@Override
	public String toString() {
		return getOwner() + " MX " + preference + " " + mailExchangeName;
	}
	
	public int getPreference() {
		return preference;
	}
	
	public String getMailExchangeName() {
		return mailExchangeName;
	}
	
}
