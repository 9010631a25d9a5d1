/*
 * Represents a DNSKEY record that can be built from values, parsed from whitespace-separated text
 * or from a dnsentry XML element, and written back as a key-value line, an XML element or a
 * readable string. The key is held as base64 text, as raw bytes, or both. Whichever form a
 * constructor received is the source, and getKeyDataBase64 or getKeyDataBinary derive and cache
 * the other form on first use. The three numeric fields are private, have no setters and are set
 * only by constructors. The parsing constructors set the owner from their input, while the public
 * ones leave it unset.
 */
package de.evdanor.rritoolkit.dns;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.Utils;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.XmlHelper;

import java.util.StringTokenizer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DnsEntryDNSKEY extends DnsEntry {
	private int flags;
	private int protocol;
	private int algorithm;
	/**
	 * Key data as base64 text; null until a constructor supplies it or getKeyDataBase64 derives it
	 * from keyDataBinary.
	 */
	private String keyDataBase64;
	/**
	 * Key data as raw bytes; null until a constructor supplies it or getKeyDataBinary decodes it
	 * from keyDataBase64.
	 */
	private byte[] keyDataBinary;
	
	public DnsEntryDNSKEY(final int flags, final int protocol, final int algorithm, final byte[] keyData) {
		this.flags = flags;
		this.protocol = protocol;
		this.algorithm = algorithm;
		// The array reference is stored as passed, not copied; the base64 form is computed only
		// when first requested.
		this.keyDataBinary = keyData;
	}
	
	public DnsEntryDNSKEY(final int flags, final int protocol, final int algorithm, final String keyData) {
		this.flags = flags;
		this.protocol = protocol;
		this.algorithm = algorithm;
		this.keyDataBase64 = keyData;
	}
	
	/**
	 * parse the whitespace-separated text form: flags, protocol, algorithm, key data
	 * 
	 * @param owner
	 * @param data
	 */
	protected DnsEntryDNSKEY(final String owner, final String data) throws ResponseParseException {
		// Tokens are read in the order flags, protocol, algorithm, key, and each step first checks
		// that a token remains. A short input therefore names the first missing field: "256 3"
		// fails with "algorithm is missing".
		StringTokenizer st = new StringTokenizer(data);
		
		if (! st.hasMoreTokens()) {
			throw new ResponseParseException("flags are missing", data);
		}
		
		try {
			flags = Integer.parseInt(st.nextToken());
		} 
		catch (NumberFormatException e) {
			throw new ResponseParseException("flags is not a valid number", data, e);
		}
		
		if (! st.hasMoreTokens()) {
			throw new ResponseParseException("protocol is missing", data);
		}
		
		try {
			protocol = Integer.parseInt(st.nextToken());
		} 
		catch (NumberFormatException e) {
			throw new ResponseParseException("protocol is not a valid number", data, e);
		}
		
		if (! st.hasMoreTokens()) {
			throw new ResponseParseException("algorithm is missing", data);
		}
		
		try {
			algorithm = Integer.parseInt(st.nextToken());
		} 
		catch (NumberFormatException e) {
			throw new ResponseParseException("algorithm is not a valid number", data, e);
		}
		
		if (! st.hasMoreTokens()) {
			throw new ResponseParseException("key data is missing", data);
		}
		
		// Only this fourth token becomes the key; any tokens after it are not read.
		keyDataBase64 = st.nextToken();
		
		setOwner(owner);
	}
	
	/**
	 * parse a dnsentry element
	 * 
	 * @param el
	 * @throws DOMException
	 */
	protected DnsEntryDNSKEY(final Element el) throws DOMException,ResponseParseException {
		String owner = XmlHelper.getFirstElementText(el, DenicConstants.NS_DNS_ENTRY, "owner");
		
		if (owner == null) {
			throw new ResponseParseException("missing <owner> element", el);
		}
		
		Element rdata = XmlHelper.getFirstElement(el, DenicConstants.NS_DNS_ENTRY, "rdata");
		
		if (rdata == null) {
			throw new ResponseParseException("missing <rdata> element", el);
		}
		
		Element elTemp = XmlHelper.getFirstElement(rdata, DenicConstants.NS_DNS_ENTRY, "flags");
		
		if (elTemp == null) {
			throw new ResponseParseException("missing <flags> element", rdata);
		}
		
		// The text is trimmed so whitespace around the number is accepted; a non-numeric value is
		// rethrown as ResponseParseException naming the element that held it.
		String temp = elTemp.getTextContent().trim();
		
		try {
			flags = Integer.parseInt(temp);
		} 
		catch (NumberFormatException e) {
			throw new ResponseParseException("<flags> does not contain a valid number", elTemp, e);
		}
		
		elTemp = XmlHelper.getFirstElement(rdata, DenicConstants.NS_DNS_ENTRY, "protocol");
		
		if (elTemp == null) {
			throw new ResponseParseException("missing <protocol> element", rdata);
		}
		
		temp = elTemp.getTextContent().trim();
		
		try {
			protocol = Integer.parseInt(temp);
		} 
		catch (NumberFormatException e) {
			throw new ResponseParseException("<protocol> does not contain a valid number", elTemp, e);
		}
		
		elTemp = XmlHelper.getFirstElement(rdata, DenicConstants.NS_DNS_ENTRY, "algorithm");
		
		if (elTemp == null) {
			throw new ResponseParseException("missing <algorithm> element", rdata);
		}
		
		temp = elTemp.getTextContent().trim();
		
		try {
			algorithm = Integer.parseInt(temp);
		} 
		catch (NumberFormatException e) {
			throw new ResponseParseException("<algorithm> does not contain a valid number", elTemp, e);
		}
		
		elTemp = XmlHelper.getFirstElement(rdata, DenicConstants.NS_DNS_ENTRY, "publicKey");
		
		if (elTemp == null) {
			throw new ResponseParseException("missing <publicKey>", rdata);
		}
		
		keyDataBase64 = elTemp.getTextContent().trim();
		
		setOwner(owner);
	}
	
	@Override
	public void toList(final KVList list) throws EncodeException {
		// Produces a single "dnskey" entry with the four fields separated by single spaces: flags
		// 256, protocol 3 and algorithm 8 give "256 3 8 " followed by the base64 key.
		final StringBuilder sb = new StringBuilder();
		
		sb.append(flags);
		sb.append(' ');
		sb.append(protocol);
		sb.append(' ');
		sb.append(algorithm);
		sb.append(' ');
		// Goes through the getter, so an entry built from bytes is encoded here and the result is
		// cached.
		sb.append(getKeyDataBase64());
		
		list.add("dnskey", sb.toString());
	}
	
	@Override
	public void toXml(final Node node, final String encodedDomainName) throws DOMException, EncodeException {
		final XmlBuilder xb = new XmlBuilder(node);
		
		xb.es(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "dnsentry");
		
		final String prefix = xb.getCurrent().getPrefix();
		
		// The xsi:type value reuses the prefix actually given to the dnsentry element. With prefix
		// "d" it reads "d:DNSKEY"; with no prefix or an empty one it is the bare "DNSKEY".
		xb.attr(DenicConstants.NS_XSI, DenicConstants.PREFIX_XSI, "type", prefix != null && prefix.length() > 0 ? prefix + ":DNSKEY" : "DNSKEY");
		
		// An entry without an owner falls back to the domain name passed in.
		xb.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "owner", getOwner() == null ? encodedDomainName : getOwner());
		
		xb.es(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "rdata");
		
		xb.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "flags", flags);
		xb.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "protocol", protocol);
		xb.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "algorithm", algorithm);
		xb.elt(DenicConstants.NS_DNS_ENTRY, DenicConstants.PREFIX_DNS_ENTRY, "publicKey", getKeyDataBase64());
		
		// Closes rdata, then dnsentry, matching the two es calls above.
		xb.ee().ee();
	}
	
	@Override
	public void accept(final DnsEntryVisitor visitor) {
		visitor.visit(this);
	}
	
	@Override
	public DnsEntryDNSKEY clone() {
		return (DnsEntryDNSKEY)super.clone();
	}
	
	@Override
	public String toString() {
		return getOwner() + " DNSKEY " + flags + " " + protocol + " " + algorithm + " " + getKeyDataBase64();
	}
	
	public int getFlags() {
		return flags;
	}
	
	public int getProtocol() {
		return protocol;
	}

	public int getAlgorithm() {
		return algorithm;
	}
	
	public String getKeyDataBase64() {
		// Returns the cached text when present; otherwise encodes the bytes once and stores the
		// result, so later calls reuse it. Returns null only if neither form was ever set.
		if (keyDataBase64 != null) {
			return keyDataBase64;
		}
		
		if (keyDataBinary == null) {
			return null;
		}
		
		keyDataBase64 = Utils.toBase64Binary(keyDataBinary);
		
		return keyDataBase64;
	}
	
	public byte[] getKeyDataBinary() throws IllegalArgumentException {
		// Mirror of getKeyDataBase64. It returns the stored array itself if present, otherwise
		// decodes the base64 text once and caches it. Returns null when neither form is set.
		if (keyDataBinary != null) {
			return keyDataBinary;
		}
		
		if (keyDataBase64 == null) {
			return null;
		}
		
		keyDataBinary = Utils.fromBase64Binary(keyDataBase64);
		
		return keyDataBinary;
	}
}
