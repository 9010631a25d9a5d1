/*
 * Represents a name server entry: a host name plus zero or more addresses kept in separate IPv4
 * and IPv6 lists. Public constructors accept the addresses either mixed, with isIPv6 sorting each
 * one, or already split. The protected constructors parse a name with an address list, or a
 * dnsentry element. The same two lists drive the key-value output, the XML output, toString and
 * getAddresses, always with IPv4 addresses first and each list in insertion order.
 */
package de.evdanor.rritoolkit.dns;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.XmlHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DnsEntryNS extends DnsEntry {
	private String nsName;
	private List<String> addrsIPv4;
	private List<String> addrsIPv6;
	
	public DnsEntryNS(final String name, final String... addrs) {
		this.nsName = name;
		
		addrsIPv4 = new ArrayList<String>();
		addrsIPv6 = new ArrayList<String>();
		
		// Each address goes to exactly one list; anything isIPv6 does not accept lands in the IPv4
		// list, and input order is kept.
		for (String addr : addrs) {
			if (isIPv6(addr)) {
				addrsIPv6.add(addr);
			}
			else {
				addrsIPv4.add(addr);
			}
		}
	}
	
	public DnsEntryNS(final String name, final List<String> addrs) {
		this.nsName = name;
		
		addrsIPv4 = new ArrayList<String>();
		addrsIPv6 = new ArrayList<String>();
		
		for (String addr : addrs) {
			if (isIPv6(addr)) {
				addrsIPv6.add(addr);
			}
			else {
				addrsIPv4.add(addr);
			}
		}
	}
	
	public DnsEntryNS(final String name, final String[] ipv4, final String[] ipv6) {
		this.nsName = name;
		
		addrsIPv4 = new ArrayList<String>();
		addrsIPv6 = new ArrayList<String>();
		
		// The arrays are copied element by element without checking which family each address
		// belongs to.
		for (String addr : ipv4) {
			addrsIPv4.add(addr);
		}
		
		for (String addr : ipv6) {
			addrsIPv6.add(addr);
		}
	}
	
	public DnsEntryNS(final String name, final Collection<String> ipv4, final Collection<String> ipv6) {
		this.nsName = name;
		
		addrsIPv4 = new ArrayList<String>(ipv4);
		addrsIPv6 = new ArrayList<String>(ipv6);
	}
	
	/**
	 * The owner is set to the given encoded domain name. An empty ips list yields immutable empty
	 * lists rather than new ArrayLists.
	 */
	protected DnsEntryNS(final String encodedDomainName, final String name, final List<String> ips) throws ResponseParseException {
		this.nsName = name;
		
		if (ips.isEmpty()) {
			addrsIPv4 = Collections.emptyList();
			addrsIPv6 = Collections.emptyList();
		}
		else {
			addrsIPv4 = new ArrayList<String>();
			addrsIPv6 = new ArrayList<String>();
			
			for (String addr : ips) {
				if (isIPv6(addr)) {
					addrsIPv6.add(addr);
				}
				else {
					addrsIPv4.add(addr);
				}
			}
		}
		
		setOwner(encodedDomainName);
	}
	
	/**
	 * parse a dnsentry element
	 * 
	 * @param el
	 * @throws DOMException
	 */
	protected DnsEntryNS(final Element el) throws DOMException, ResponseParseException {
		String owner = XmlHelper.getFirstElementText(el, DenicConstants.NS_DNS_ENTRY, "owner");
		
		if (owner == null) {
			throw new ResponseParseException("missing <owner> element", el);
		}
		
		Element rdata = XmlHelper.getFirstElement(el, DenicConstants.NS_DNS_ENTRY, "rdata");
		
		if (rdata == null) {
			throw new ResponseParseException("missing <rdata> element", el);
		}
		
		nsName = XmlHelper.getFirstElementText(rdata, DenicConstants.NS_DNS_ENTRY, "nameserver");
		
		if (nsName == null) {
			throw new ResponseParseException("missing <nameserver> element", rdata);
		}
		
		// Every <address> element's text goes to the IPv4 list and every <addressV6> element's
		// text to the IPv6 list, as-is, untrimmed and without an isIPv6 check. With no such
		// elements the list is an immutable empty one.
		List<Element> list = XmlHelper.getElements(rdata, DenicConstants.NS_DNS_ENTRY, "address");
		
		if (list.isEmpty() == false) {
			addrsIPv4 = new ArrayList<String>();
			
			for (Element temp : list) {
				addrsIPv4.add(temp.getTextContent());
			}
		}
		else {
			addrsIPv4 = Collections.emptyList();
		}
		
		list = XmlHelper.getElements(rdata, DenicConstants.NS_DNS_ENTRY, "addressV6");
		
		if (list.isEmpty() == false) {
			addrsIPv6 = new ArrayList<String>();
			
			for (Element temp : list) {
				addrsIPv6.add(temp.getTextContent());
			}
		}
		else {
			addrsIPv6 = Collections.emptyList();
		}
		
		setOwner(owner);
	}
	
	@Override
	public void toList(final KVList list) throws EncodeException {
		if (addrsIPv4.isEmpty() && addrsIPv6.isEmpty()) {
			list.add("nserver", nsName);
		}
		else {
			for (String addr : addrsIPv4) {
				list.add("nserver", nsName + " " + addr);
			}
			
			for (String addr : addrsIPv6) {
				list.add("nserver", nsName + " " + addr);
			}
		}
	}
	
	@Override
	public void toXml(final Node node, final String encodedDomainName) throws DOMException, EncodeException {
		final XmlBuilder xb = new XmlBuilder(node);
		
		xb.es(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "dnsentry");
		
		final String prefix = xb.getCurrent().getPrefix();
		
		xb.attr(DenicConstants.NS_XSI, DenicConstants.PREFIX_XSI, "type", prefix != null && prefix.length() > 0 ? prefix + ":NS" : "NS");
		
		xb.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "owner", getOwner() == null ? encodedDomainName : getOwner());
		
		xb.es(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "rdata");
		
		xb.elt(DenicConstants.NS_DNS_ENTRY, "nameserver", nsName);
		
		// Each address becomes its own element, IPv4 ones as <address> and IPv6 ones as
		// <addressV6>, the same names the element constructor reads back.
		for (String addr : addrsIPv4) {
			xb.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "address", addr);
		}
		
		for (String addr : addrsIPv6) {
			xb.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "addressV6", addr);
		}
		
		xb.ee().ee();
	}
	
	@Override
	public void accept(final DnsEntryVisitor visitor) {
		visitor.visit(this);
	}	
	
	@Override
	public DnsEntryNS clone() {
		final DnsEntryNS copy = (DnsEntryNS)super.clone();
		
		// Fresh ArrayLists keep the copy's address lists independent of this entry's, and they
		// also replace any immutable empty list with a modifiable one.
		copy.addrsIPv4 = new ArrayList<String>(addrsIPv4);
		copy.addrsIPv6 = new ArrayList<String>(addrsIPv6);
		
		return copy;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		
		sb.append("name server ");
		sb.append(nsName);
		
		if ((! addrsIPv4.isEmpty()) || (! addrsIPv6.isEmpty())) {
			sb.append(" (");
			
			boolean first = true;
			
			for (String addr : addrsIPv4) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				sb.append(addr);
			}
			
			for (String addr : addrsIPv6) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				sb.append(addr);
			}
		
			sb.append(")");
		}
		
		return sb.toString();
	}
	
	public List<String> getAddresses() {
		// Builds a new combined list on each call, IPv4 before IPv6, and wraps it read-only.
		final List<String> all = new ArrayList<String>();
		
		all.addAll(addrsIPv4);
		all.addAll(addrsIPv6);

		return Collections.unmodifiableList(all);
	}
	
	public List<String> getIPv4Addresses() {
		// Returns a read-only view of the internal list, not a copy.
		return Collections.unmodifiableList(addrsIPv4);
	}
	
	public List<String> getIPv6Addresses() {
		return Collections.unmodifiableList(addrsIPv6);
	}
	
	public String getNameserverName() {
		return nsName;
	}
}
