/*
 * Holds one domain record exchanged with the registry. It is filled either from a key/value
 * response by fromList or from an XML element by fromXml, and written back out by toList or toXml.
 * Contacts are kept as Ref entries, each pairing a role, a ContactData and a from-description
 * flag, and DNS entries are kept in a separate list. Both parse methods append contacts to the
 * existing list and only ever set inDispute to true, so parsing into a filled instance keeps
 * earlier contacts. fromList replaces the DNS list, while fromXml appends to it.
 */
package de.evdanor.rritoolkit;

import de.evdanor.rritoolkit.dns.DnsEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DomainData
	implements Serializable
{
	private String domainName;
	private String encodedDomainName;
	private DomainState domainState;
	private String provider;
	private List<Ref> contacts;
	private List<DnsEntry> dns;
	private Date changeDate;
	private Date expireDate;
	private boolean inDispute;
	private String changeProvAuthInfo;
	private Date authInfo1ExpireDate;
	private Date authInfo2ExpireDate;
	private boolean authInfosSet;

	/**
	 * Parallel tables read by index in fromList: entry i gives a section name, the role it maps to
	 * and the from-description flag. For example, index 0 turns a "holder-descr" section into a
	 * Holder with the flag true, and index 1 turns "holder" into a Holder with the flag false. All
	 * three arrays must keep the same length and order.
	 */
	private static final String[] contactSectionNames = new String[] {
		"holder-descr", "holder", "admin-c", "tech-c", "zone-c"
	};
	private static final Role[] contactSectionRoles = new Role[] {
		Role.Holder, Role.Holder, Role.Admin, Role.Tech, Role.Zone
	};
	private static final boolean[] contactSectionFromDescr = new boolean[] {
		true, false, false, false, false
	};

	public DomainData() {
		contacts = new ArrayList<Ref>();
		dns = new ArrayList<DnsEntry>();
	}

	/**
	 * With deepCopy false, the new lists share the other instance's Ref and DnsEntry objects. With
	 * deepCopy true, each contact and DNS entry is copied. Strings and Date objects are assigned,
	 * not copied, in both modes.
	 */
	public DomainData(DomainData other, boolean deepCopy) {
		domainName = other.domainName;
		encodedDomainName = other.encodedDomainName;
		domainState = other.domainState;
		provider = other.provider;

		if (deepCopy) {
			contacts = new ArrayList<Ref>();
			// Keyed by object identity, so a contact referenced by several Refs (say as holder and
			// admin-c) is copied once, and the copies share it just as the originals did.
			Map<ContactData, ContactData> objMap = new IdentityHashMap<ContactData, ContactData>();
			for (Ref r : other.contacts) {
				ContactData contact = r.getContact();
				ContactData newContact = objMap.get(contact);
				if (newContact == null) {
					newContact = new ContactData(contact);
					objMap.put(contact, newContact);
				}
				contacts.add(new Ref(r.getRole(), newContact,
					r.isFromDescription()));
			}

			dns = new ArrayList<DnsEntry>();
			for (DnsEntry entry : other.dns)
				dns.add(entry.clone());
		}
		else {
			contacts = new ArrayList<Ref>(other.contacts);
			dns = new ArrayList<DnsEntry>(other.dns);
		}

		changeDate = other.changeDate;
		expireDate = other.expireDate;

		changeProvAuthInfo = other.changeProvAuthInfo;
		authInfo1ExpireDate = other.authInfo1ExpireDate;
		authInfo2ExpireDate = other.authInfo2ExpireDate;
		authInfosSet = other.authInfosSet;

		inDispute = other.inDispute;
	}

	/**
	 * Writes the domain fields into the list; each contact is added under its role token, so
	 * several contacts of one role become several values of one key. If a contact has no handle,
	 * EncodeException is thrown after earlier keys have already been written to the list.
	 */
	public void toList(KVList list, boolean addDns)
		throws EncodeException
	{
		list.set("domain", domainName);
		if (encodedDomainName != null)
			list.set("domain-ace", encodedDomainName);

		for (Ref r : contacts) {
			Role role = r.getRole();
			String handle = r.getContact().getHandle();
			if (handle == null)
				throw new EncodeException(
					"handle of a referenced contact is not set");
			list.add(role.getDenicToken(), handle);
		}

		if (addDns) {
			for (DnsEntry entry : dns)
				entry.toList(list);
		}

		if (changeProvAuthInfo != null)
			list.set("authinfo", changeProvAuthInfo);
	}

	/**
	 * Required: a status field matching a DomainState token in any letter case. A missing or
	 * unknown status throws ResponseParseException before any contact or DNS data is read.
	 */
	public void fromList(KVMultiList list)
		throws ResponseParseException
	{
		KVList main = list.getMainSection();

		domainName = main.getFirst("domain");
		encodedDomainName = main.getFirst("domain-ace");

		String temp = main.getFirst("status");
		if (temp == null)
			throw new ResponseParseException(
				"missing status field", "status", (String)null);
		domainState = DomainState.fromToken(temp);
		if (domainState == null)
			throw new ResponseParseException("invalid status", "status",
				temp);

		provider = main.getFirst("regaccid");

		// a section listed under several names is parsed only once
		Map<KVList, ContactData> parsedContacts
			= new HashMap<KVList, ContactData>();
		// The outer loop fixes the contact order: all holder-descr sections come first, then
		// holder, admin-c, tech-c and zone-c. A section registered as both "holder-descr" and
		// "holder" yields two Refs sharing one ContactData, one with the flag true and one with it
		// false.
		for (int i = 0, count = contactSectionNames.length;
			i < count; ++i)
		{
			for (KVList section : list.getSections(contactSectionNames[i])) {
				ContactData data = parsedContacts.get(section);
				if (data == null) {
					data = new ContactData();
					data.fromList(section);
					parsedContacts.put(section, data);
				}
				contacts.add(new Ref(contactSectionRoles[i],
					data, contactSectionFromDescr[i]));
			}
		}

		// DNS entries are parsed against the ACE form of the name when present, and against the
		// plain name otherwise.
		String name = (encodedDomainName == null) ?
			domainName : encodedDomainName;
		dns = DnsEntry.allFromList(main, name);

		changeDate = Utils.parseDateTime(main.getFirst("changed"));
		expireDate = Utils.parseDateTime(main.getFirst("expire"));

		// Any section named "dispute" sets the flag, whatever it contains.
		KVList section = list.getFirstSection("dispute");
		if (section != null)
			inDispute = true;

		authInfo1ExpireDate = Utils.parseDateTime(
			main.getFirst("authinfo1"));
		authInfo2ExpireDate = Utils.parseDateTime(
			main.getFirst("authinfo2"));
		// True when the authinfo field is "true" in any letter case, or when either authinfo
		// expiry date parsed to a non-null value.
		temp = main.getFirst("authinfo");
		authInfosSet = ((temp != null) && temp.equalsIgnoreCase("true")) ||
			(authInfo1ExpireDate != null) || (authInfo2ExpireDate != null);
	}

	/**
	 * Mirrors toList in XML form. The handle and optional ace elements come first, then one
	 * contact element per Ref with its role token as the attribute, then the DNS entries and the
	 * authInfo element.
	 */
	public void toXml(Node node, boolean addDns)
		throws DOMException, EncodeException
	{
		XmlBuilder xb = new XmlBuilder(node);
		xb.elt(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN,
			"handle", domainName);
		if (encodedDomainName != null)
			xb.elt(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN, "ace", encodedDomainName);

		for (Ref r : contacts) {
			Role role = r.getRole();
			String handle = r.getContact().getHandle();
			if (handle == null)
				throw new EncodeException(
					"handle of a referenced contact is not set");
			xb.es(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN, "contact")
				.attr("role", role.getDenicToken())
				.t(handle).ee();
		}

		String name = (encodedDomainName == null) ?
			domainName : encodedDomainName;
		if (addDns) {
			for (DnsEntry entry : dns) {
				// Each entry is written as a child of the builder's current node and receives the
				// same owner name that fromList uses.
				entry.toXml(xb.getCurrent(), name);
			}
		}

		if (changeProvAuthInfo != null)
			xb.elt(DenicConstants.NS_DOMAIN, DenicConstants.PREFIX_DOMAIN,
				"authInfo", changeProvAuthInfo);
	}

	/**
	 * Reads the same fields as fromList, but contacts come from contact elements carrying a role
	 * attribute and an optional descr attribute. descr defaults to false.
	 */
	public void fromXml(Element node)
		throws DOMException, ResponseParseException
	{
		domainName = XmlHelper.getFirstElementText(node,
			DenicConstants.NS_DOMAIN, "handle");
		encodedDomainName = XmlHelper.getFirstElementText(node,
			DenicConstants.NS_DOMAIN, "ace");

		String temp = XmlHelper.getFirstElementText(node,
			DenicConstants.NS_DOMAIN, "status");
		if (temp == null)
			throw new ResponseParseException(
				"missing status element", node);
		domainState = DomainState.fromToken(temp);
		if (domainState == null)
			throw new ResponseParseException("invalid status element",
				XmlHelper.getFirstElement(node, DenicConstants.NS_DOMAIN,
					"status"));

		provider = XmlHelper.getFirstElementText(node,
			DenicConstants.NS_DOMAIN, "regAccId");

		changeDate = Utils.parseDateTime(XmlHelper.getFirstElementText(node,
			DenicConstants.NS_DOMAIN, "changed"));
		expireDate = Utils.parseDateTime(XmlHelper.getFirstElementText(node,
			DenicConstants.NS_DOMAIN, "expire"));

		for (Element el : XmlHelper.getElements(node,
			DenicConstants.NS_DOMAIN, "contact"))
		{
			temp = el.getAttribute("role");
			if (temp == null)
				throw new ResponseParseException(
					"missing role attribute", el);
			Role role = Role.fromToken(temp);
			if (role == null)
				throw new ResponseParseException(
					"invalid value", el.getAttributeNode("role"));
			boolean fromDescr = XmlHelper.asBoolean(
				el.getAttribute("descr"), false);
			ContactData cdata = new ContactData();
			cdata.fromXml(el);
			contacts.add(new Ref(role, cdata, fromDescr));
		}

		for (Element el : XmlHelper.getElements(node,
			DenicConstants.NS_DNS_ENTRY, "dnsentry"))
		{
			dns.add(DnsEntry.fromXml(el));
		}

		Element elDispute = XmlHelper.getFirstElement(node,
			DenicConstants.NS_DOMAIN, "dispute");
		// A dispute element counts only when XmlHelper.isNilled does not report it as nilled.
		if ((elDispute != null) && !(XmlHelper.isNilled(elDispute)))
			inDispute = true;

		authInfo1ExpireDate = Utils.parseDateTime(XmlHelper.getFirstElementText(node,
			DenicConstants.NS_DOMAIN, "authInfo1"));
		authInfo2ExpireDate = Utils.parseDateTime(XmlHelper.getFirstElementText(node,
			DenicConstants.NS_DOMAIN, "authInfo2"));
		// Same rule as in fromList, except that the authInfo element is read through
		// XmlHelper.asBoolean with false as the default.
		authInfosSet = (authInfo1ExpireDate != null) || (authInfo2ExpireDate != null) ||
			XmlHelper.asBoolean(XmlHelper.getFirstElementText(node,
			DenicConstants.NS_DOMAIN, "authInfo"), false);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("  domain name: ");
		sb.append(domainName);
		sb.append("\n  encoded domain name: ");
		sb.append(encodedDomainName);
		sb.append("\n  domain state: ");
		sb.append(domainState);
		sb.append("\n  provider: ");
		sb.append(provider);
		sb.append("\n  change date: ");
		sb.append(changeDate);
		sb.append("\n  expiration date: ");
		sb.append(expireDate);
		sb.append("\n  dispute flag: ");
		sb.append(inDispute);
		sb.append("\n  chprov authinfo: ");
		sb.append(changeProvAuthInfo);
		sb.append("\n  authinfo 1 expiration date: ");
		sb.append(authInfo1ExpireDate);
		sb.append("\n  authinfo 2 expiration date: ");
		sb.append(authInfo2ExpireDate);
		sb.append("\n  any authinfos set: ");
		sb.append(authInfosSet);
		sb.append("\n");

		for (Ref r : contacts) {
			sb.append("- contact \"");
			sb.append(r.getRole());
			sb.append("\", from description = ");
			sb.append(r.isFromDescription());
			sb.append("\n");
			sb.append(r.getContact());
		}

		sb.append("- DNS entries\n");
		for (DnsEntry e : dns) {
			sb.append("  ");
			sb.append(e);
			sb.append("\n");
		}

		return sb.toString();
	}

	public String getDomainName() {
		return domainName;
	}

	public String getEncodedDomainName() {
		return encodedDomainName;
	}

	/**
	 * Clears the encoded name so that toList and toXml do not emit an ACE form left over from the
	 * previous name.
	 */
	public void setDomainName(String theDomainName) {
		domainName = theDomainName;
		encodedDomainName = null;
	}

	public void setDomainName(String theDomainName,
		String theEncodedDomainName)
	{
		domainName = theDomainName;
		encodedDomainName = theEncodedDomainName;
	}

	public DomainState getDomainState() {
		return domainState;
	}

	public String getProvider() {
		return provider;
	}

	public String getChangeProvAuthInfo() {
		return changeProvAuthInfo;
	}

	public void setChangeProvAuthInfo(String authInfo) {
		changeProvAuthInfo = authInfo;
	}

	public Date getAuthInfo1ExpireDate() {
		return authInfo1ExpireDate;
	}

	public Date getAuthInfo2ExpireDate() {
		return authInfo2ExpireDate;
	}

	/**
	 * Reflects only what fromList or fromXml parsed. setChangeProvAuthInfo does not change it.
	 */
	public boolean hasAnyAuthInfos() {
		return authInfosSet;
	}

	/**
	 * Returns a new list, so adding or removing entries in it leaves this instance unchanged; the
	 * Ref objects themselves are shared.
	 */
	public List<Ref> getContactRefs() {
		return new ArrayList<Ref>(contacts);
	}
	
	public List<ContactData> getContacts(Role role) {
		List<ContactData> list = new ArrayList<ContactData>();
		for (Ref r : contacts) {
			if (r.getRole() == role)
				list.add(r.getContact());
		}
		return list;
	}

	/**
	 * Returns the first match in list order, or null when no contact has the role.
	 */
	public ContactData getFirstContact(Role role) {
		for (Ref r : contacts) {
			if (r.getRole() == role)
				return r.getContact();
		}
		return null;
	}

	public void clearContacts() {
		contacts.clear();
	}

	public void clearContacts(Role role) {
		for (Iterator<Ref> i = contacts.iterator(); i.hasNext(); ) {
			if (i.next().getRole() == role)
				i.remove();
		}
	}

	/**
	 * Refs created here always have fromDescription set to false.
	 */
	public void addContact(Role role, ContactData contact) {
		contacts.add(new Ref(role, contact));
	}
	
	public void addContacts(Role role, ContactData... theContacts) {
		for (ContactData contact : theContacts) {
			contacts.add(new Ref(role, contact));
		}
	}

	public void addContact(Ref ref) {
		contacts.add(ref);
	}
	
	public void addContacts(Ref... refs) {
		for (Ref r : refs)
			contacts.add(r);
	}

	public void addContacts(Collection<Ref> refs) {
		contacts.addAll(refs);
	}

	public List<DnsEntry> getDnsEntries() {
		return new ArrayList<DnsEntry>(dns);
	}

	public void clearDnsEntries() {
		dns.clear();
	}

	public void addDnsEntry(DnsEntry entry) {
		dns.add(entry);
	}
	
	public void addDnsEntries(DnsEntry... entries) {
		for (DnsEntry entry : entries) {
			dns.add(entry);
		}
	}

	public void addDnsEntries(Collection<? extends DnsEntry> entries) {
		dns.addAll(entries);
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public Date getChangeDate() {
		return changeDate;
	}

	/**
	 * fromToken matches tokens case-insensitively because both the keys and the lookup are
	 * lowercased. It returns null for an unknown token and throws NullPointerException for null.
	 */
	public enum DomainState {
		Free("free"),
		Connect("connect"),
		Failed("failed"),
		Invalid("invalid");

		private String denicToken;
		private static final Map<String, DomainState> tokenMap;

		static {
			tokenMap = new HashMap<String, DomainState>();
			for (DomainState ds : values())
				tokenMap.put(ds.denicToken.toLowerCase(), ds);
		}

		DomainState(String token) {
			denicToken = token;
		}

		public String getDenicToken() {
			return denicToken;
		}

		public static DomainState fromToken(String denicToken) {
			return tokenMap.get(denicToken.toLowerCase());
		}
	}

	/**
	 * The token is the key written by toList and the role attribute written by toXml. The lookup
	 * works like DomainState.fromToken.
	 */
	public enum Role {
		Holder("holder"),
		Admin("admin-c"),
		Tech("tech-c"),
		Zone("zone-c");

		private String denicToken;
		private static final Map<String, Role> tokenMap;

		static {
			tokenMap = new HashMap<String, Role>();
			for (Role r : values())
				tokenMap.put(r.denicToken.toLowerCase(), r);
		}

		Role(String token) {
			denicToken = token;
		}

		public String getDenicToken() {
			return denicToken;
		}

		public static Role fromToken(String denicToken) {
			return tokenMap.get(denicToken.toLowerCase());
		}
	}

	/**
	 * Immutable link from the domain to one contact. fromDescription is true for contacts parsed
	 * from a holder-descr section or from a true descr attribute.
	 */
	public static class Ref
		implements Serializable
	{
		private Role role;
		private ContactData contact;
		private boolean fromDescription;

		public Ref(Role theRole, ContactData theContact,
			boolean isFromDescr)
		{
			role = theRole;
			contact = theContact;
			fromDescription = isFromDescr;
		}

		public Ref(Role theRole, ContactData theContact) {
			this(theRole, theContact, false);
		}

		public Role getRole() {
			return role;
		}

		public ContactData getContact() {
			return contact;
		}

		public boolean isFromDescription() {
			return fromDescription;
		}
	}
}
