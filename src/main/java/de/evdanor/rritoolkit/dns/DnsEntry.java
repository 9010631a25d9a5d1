/*
 * Base of the DNS record types, with two read paths. allFromList turns key/value response lines
 * into records, and fromXml picks a subclass from an element's xsi:type. Subclasses write
 * themselves back through toList or toXml and dispatch to a visitor through accept. Each record
 * stores its owner name here.
 */
package de.evdanor.rritoolkit.dns;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class DnsEntry implements Cloneable, Serializable {
	private String owner;

	private static final Pattern parsePattern = Pattern.compile("(\\S+)\\s+(IN\\s+)(\\S+)\\s+(.+)", Pattern.CASE_INSENSITIVE);

	private static DnsEntry createNSEntry(String value) throws ResponseParseException {
		Matcher m = parsePattern.matcher(value);
		if (!m.matches()) {
			throw new ResponseParseException("unrecognized format of DNS entry", "nsentry", value);
		} else {
			String owner = m.group(1);
			// Lowercasing lets "A", "a" and "Mx" all select a record type; only A, AAAA and MX are
			// accepted here.
			String type = m.group(3).toLowerCase();
			String data = m.group(4);
			DnsEntry entry;
			if (type.equals("a")) {
				entry = new DnsEntryA(owner, data);
			} else if (type.equals("aaaa")) {
				entry = new DnsEntryAAAA(owner, data);
			} else if (type.equals("mx")) {
				entry = new DnsEntryMX(owner,data);
			} else {
				throw new ResponseParseException("unknown record type \"" + type + "\"", "nsentry", value);
			}
			return entry;
		}
	}

	/**
	 * The result holds nsentry records, then DNSKEY records, then one NS record per server name in
	 * order of first appearance.
	 */
	public static List<DnsEntry> allFromList(KVList list, String encodedDomainName) throws ResponseParseException {
		List<DnsEntry> result = new ArrayList<DnsEntry>();
		for (String line : list.getList("nsentry"))
			result.add(createNSEntry(line));
		for (String line : list.getList("dnskey"))
			result.add(new DnsEntryDNSKEY(encodedDomainName, line));
		Map<String, List<String>> nameservers = new LinkedHashMap<String, List<String>>();
		for (String line : list.getList("nserver")) {
			StringTokenizer st = new StringTokenizer(line);
			if (!st.hasMoreTokens())
				throw new ResponseParseException("name server name missing", "nserver", line);
			String name = st.nextToken();
			List<String> ips = nameservers.get(name);
			if (ips == null) {
				ips = new ArrayList<String>();
				nameservers.put(name, ips);
			}
			if (st.hasMoreTokens())
				ips.add(st.nextToken());
		}
		for (Map.Entry<String, List<String>> entry : nameservers.entrySet())
			result.add(new DnsEntryNS(encodedDomainName, entry.getKey(), entry.getValue()));
		return result;
	}

	public static DnsEntry fromXml(Element el) throws DOMException, ResponseParseException {
		// A missing attribute yields empty text, which resolves against the default namespace and
		// then fails the type match below.
		String type = el.getAttributeNS(DenicConstants.NS_XSI, "type");
		String typeLocal;
		String typePrefix;
		int pos = type.indexOf(':');
		if (pos >= 0) {
			typeLocal = type.substring(pos + 1);
			typePrefix = type.substring(0, pos);
		} else {
			typeLocal = type;
			// null, not "", looks up the default namespace
			typePrefix = null;
		}
		String typeNS = el.lookupNamespaceURI(typePrefix);
		DnsEntry entry = null;
		// Unlike the list parser, type names here must match in upper case.
		if (DenicConstants.NS_DNS_ENTRY.equals(typeNS)) {
			if (typeLocal.equals("NS"))
				entry = new DnsEntryNS(el);
			else if (typeLocal.equals("A"))
				entry = new DnsEntryA(el);
			else if (typeLocal.equals("AAAA"))
				entry = new DnsEntryAAAA(el);
			else if (typeLocal.equals("MX"))
				entry = new DnsEntryMX(el);
			else if (typeLocal.equals("DNSKEY"))
				entry = new DnsEntryDNSKEY(el);
		}
		if (entry == null)
			throw new ResponseParseException("failed to determine type of element", el);
		return entry;
	}

	public abstract void toList(KVList list) throws EncodeException;

	public abstract void toXml(Node node, String encodedDomainName) throws DOMException, EncodeException;

	public abstract void accept(DnsEntryVisitor visitor);

	/**
	 * A shallow copy: field values are shared between the original and the clone.
	 */
	public DnsEntry clone() {
		try {
			return (DnsEntry) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException("unexpected exception", e);
		}
	}

	/**
	 * Any colon marks an IPv6 address; dotted IPv4 text contains none.
	 */
	protected static boolean isIPv6(String addr) {
		return addr.indexOf(':') >= 0;
	}

	public String getOwner() {
		return owner;
	}

	protected void setOwner(String theOwner) {
		owner = theOwner;
	}
}
