/*
 * Holds one DENIC contact record and converts it to and from two wire forms: a key/value list
 * (toList, fromList) and XML in the contact namespace (toXml, fromXml). Both readers reassign
 * every field, so one instance can be refilled from successive responses. The disclose set is
 * shared by all formats. The key/value form writes it as one comma-separated line, while the XML
 * form stores it as a per-element disclose attribute and rebuilds it from those attributes on
 * read. The Type and Field enums map between constants and the textual tokens used in both
 * formats.
 */
package de.evdanor.rritoolkit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents a DENIC contact handle.
 */
@SuppressWarnings("serial")
public class ContactData implements Serializable {
	
	/**
     * DENIC contact type
     */
    public static enum Type {
    	/**
    	 * Tokens are written in upper case by toList and toXml; lookup through fromToken ignores
    	 * case, so "org" and "ORG" both give Organisation.
    	 */
    	Person("PERSON"),
    	Role("ROLE"),
    	Organisation("ORG");
    	
    	Type(String token) {
    		denicToken = token;
    	}

    	public String getDenicToken() {
			return denicToken;
		}
    	
        /**
         * Get the enumerated-instance from its DENIC-token.
         *
         * @return the matching instance or null
         */
    	public static Type fromToken(String denicToken) {
    		// Lower-cases the argument to match the keys lower-cased in the static block; an
    		// unknown token gives null, and a null argument throws NullPointerException.
    		return tokenMap.get(denicToken.toLowerCase());
    	}
    	
    	private String denicToken;
    	private static final Map<String,Type> tokenMap;

    	static {
    		// Built once at class load; each constant has a distinct token, so no entry is
    		// overwritten.
    		tokenMap = new HashMap<String,Type>();
    		for (Type t:values()) {
    			tokenMap.put(t.denicToken.toLowerCase(), t);
    		}
    	}
    }

    public static enum Field {
    	/**
    	 * Tokens name the keys used by toList and fromList and the names in the disclose line;
    	 * declaration order is also the EnumSet iteration order, so it fixes the order of names in
    	 * that line.
    	 */
    	Type("type"),
    	Name("name"),
    	Organisation("organisation"),
    	Address("address"),
    	City("city"),
    	PostalCode("postalcode"),
    	CountryCode("countrycode"),
    	Phone("phone"),
    	Fax("fax"),
    	EMail("email"),
    	Sip("sip"),
    	Remarks("remarks");
    	
    	Field(String token) {
    		denicToken = token;
    	}

    	public String getDenicToken() {
			return denicToken;
		}
    	
        /**
         * Get the enumerated-instance from its DENIC-token.
         *
         * @return the matching instance or null
         */
    	public static Field fromToken(String denicToken) {
    		// Same case-insensitive lookup as Type.fromToken; fromList relies on the null result
    		// to reject unknown disclose names.
    		return tokenMap.get(denicToken.toLowerCase());
    	}
    	
    	private String denicToken;
    	private static final Map<String,Field> tokenMap;

    	static {
    		tokenMap = new HashMap<String,Field>();
    		for (Field f:values()) {
    			tokenMap.put(f.denicToken.toLowerCase(), f);
    		}
    	}
    }

    private String handle;
    private Type type;
    private String name;
    private List<String> organisation;
	private List<String> address;
	private String postalCode;
	private String city;
	private String countryCode;
	private List<String> phoneNumbers;
	private List<String> faxNumbers;
	private List<String> emailAddresses;
	private List<String> sipAddresses;
	/**
	 * Fields whose values may be published, kept as an EnumSet so iteration follows Field
	 * declaration order.
	 */
	private Set<Field> disclose;
	private List<String> remarks;
	/**
	 * changed and disputeReference have no setters and are filled only by fromList and fromXml.
	 */
	private Date changed;
	private boolean disputeReference;

	/**
	 * Creates a new empty handle
	 */
	public ContactData() {
		// Every list and the disclose set start empty, not null; toList, fromList and the setters
		// call size, clear and addAll on them without null checks.
		organisation = new ArrayList<String>();
		address = new ArrayList<String>();
		phoneNumbers = new ArrayList<String>();
		faxNumbers = new ArrayList<String>();
		emailAddresses = new ArrayList<String>();
		sipAddresses = new ArrayList<String>();
		disclose = EnumSet.noneOf(Field.class);
		remarks = new ArrayList<String>();
	}

	/**
	 * Copy constructor.
	 */
	public ContactData(ContactData hdl) {
		// Lists and the disclose set are copied so both instances can be edited independently;
		// changed is assigned directly, so both instances refer to the same Date object.
		this.handle = hdl.handle;
		this.type = hdl.type;
		this.name = hdl.name;
		this.organisation = new ArrayList<String>(hdl.organisation);
		this.address = new ArrayList<String>(hdl.address);
		this.postalCode = hdl.postalCode;
		this.city = hdl.city;
		this.countryCode = hdl.countryCode;
		this.phoneNumbers = new ArrayList<String>(hdl.phoneNumbers);
		this.faxNumbers = new ArrayList<String>(hdl.faxNumbers);
		this.emailAddresses = new ArrayList<String>(hdl.emailAddresses);
		this.sipAddresses = new ArrayList<String>(hdl.sipAddresses);
		this.disclose = EnumSet.copyOf(hdl.disclose);
		this.remarks = new ArrayList<String>(hdl.remarks);
		this.changed = hdl.changed;
		this.disputeReference = hdl.disputeReference;
	}

	// KeyValue

	public void toList(KVList list) throws EncodeException {
		// Single-valued entries are written only when set, while list-valued entries are always
		// passed to KVList, even when empty.
		if (handle != null)
    		list.add("handle", handle);
		if (type != null)
    		list.add("type", type.getDenicToken());
		if (name != null)
    		list.add("name", name);
		list.add("organisation", organisation);
		list.add("address", address);
		if (postalCode != null)
    		list.add("postalcode", postalCode);
		if (city != null)
    		list.add("city", city);
		if (countryCode != null)
    		list.add("countrycode", countryCode);
		list.add("phone", phoneNumbers);
		list.add("fax", faxNumbers);
		list.add("email", emailAddresses);
		list.add("sip", sipAddresses);
		// Example: disclose {EMail, Name} iterates as Name then EMail, giving "name, email". An
		// empty set writes no disclose entry, and fromList reads a missing entry back as an empty
		// set.
		if (disclose.size() > 0) {
			StringBuilder sb = new StringBuilder();
			boolean first = true;
			for(Field f:disclose) {
				if (first)
					first = false;
				else
					sb.append(", ");
				sb.append(f.getDenicToken());
			}
			list.add("disclose", sb.toString());
		}
		list.add("remarks", remarks);
	}

	public void fromList(KVList list) throws ResponseParseException {
		// Every field is reassigned, so keys missing from the list reset values to null, empty or
		// false rather than keeping earlier ones. If an exception is thrown, fields assigned
		// before it keep their new values.
		handle = list.getFirst("handle");
		String temp = list.getFirst("type");
		if (temp != null) {
			// A type key that matches none of PERSON, ROLE or ORG in any letter case fails the
			// whole parse instead of leaving type null.
			type = Type.fromToken(temp);
			if (type == null)
				throw new ResponseParseException("invalid type value", "type", temp);
		} else
			type = null;
		name = list.getFirst("name");
		organisation.clear();
		organisation.addAll(list.getList("organisation"));
		address.clear();
		address.addAll(list.getList("address"));
		postalCode = list.getFirst("postalcode");
		city = list.getFirst("city");
		countryCode = list.getFirst("countrycode");
		phoneNumbers.clear();
		phoneNumbers.addAll(list.getList("phone"));
		faxNumbers.clear();
		faxNumbers.addAll(list.getList("fax"));
		emailAddresses.clear();
		emailAddresses.addAll(list.getList("email"));
		sipAddresses.clear();
		sipAddresses.addAll(list.getList("sip"));
		remarks.clear();
		remarks.addAll(list.getList("remarks"));
		disclose.clear();
		temp = list.getFirst("disclose");
		if (temp != null) {
			// Splits on spaces, tabs and commas, so "name, email" and "name,email" both give
			// {Name, EMail}; repeated separators produce no empty tokens, which keeps toList's own
			// output readable here.
			StringTokenizer st = new StringTokenizer(temp, " \t,");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				Field f = Field.fromToken(token);
				if (f == null)
				throw new ResponseParseException("unknown disclose field \"" + token + '"', "disclose", temp);
				disclose.add(f);
 			}
		}
		temp = list.getFirst("disputereference");
		// Only "true" in any letter case sets the flag; an absent key or any other value gives
		// false.
		disputeReference = (temp == null ? false : temp.equalsIgnoreCase("true"));
		changed = Utils.parseDateTime(list.getFirst("changed"));
	}

	// XML

	private boolean isDisclosed(Element el) throws DOMException {
		// A missing element counts as not disclosed; for a present element the disclose attribute
		// goes through XmlHelper.asBoolean with true as its second argument.
		return (el == null ? false : XmlHelper.asBoolean(el.getAttribute("disclose"), true));
	}

	/**
	 * Adds the field to disclose when the first matching element is disclosed, even if that
	 * element is nilled and the returned value is null.
	 */
	private String parseField(Node node, String localName, Field field) throws DOMException {
		Element el = XmlHelper.getFirstElement(node, DenicConstants.NS_CONTACT, localName);
		if (isDisclosed(el))
			disclose.add(field);
		return (el == null || XmlHelper.isNilled(el) ? null : el.getTextContent());
	}

	/**
	 * Collects the text of every non-nilled matching element. The field joins disclose only if no
	 * element is undisclosed. With no matching element the loop never sets undisclosed, so the
	 * field is still added: a contact without fax elements ends up with Fax in disclose.
	 */
	private void parseField(Node node, String localName, Field field, List<String> list) throws DOMException {
		list.clear();
		boolean undisclosed = false;
		for (Element elTemp : XmlHelper.getElements(node, DenicConstants.NS_CONTACT, localName)) {
			if (!XmlHelper.isNilled(elTemp))
				list.add(elTemp.getTextContent());
			if (!isDisclosed(elTemp))
				undisclosed = true;
		}
		if (!undisclosed)
			disclose.add(field);
	}

	public void fromXml(Element node) throws DOMException, ResponseParseException {
		// Cleared first because the parseField helpers only add to disclose and never remove.
		disclose.clear();
		Element el = XmlHelper.getFirstElement(node, DenicConstants.NS_CONTACT, "handle");
		handle = (el == null || XmlHelper.isNilled(el) ? null : el.getTextContent());
		el = XmlHelper.getFirstElement(node, DenicConstants.NS_CONTACT, "type");
		if (el != null && !XmlHelper.isNilled(el)) {
			// Text is trimmed before lookup here, unlike fromList, so whitespace around the XML
			// type value is accepted.
			String temp = el.getTextContent().trim();
			type = Type.fromToken(temp);
			if (type == null)
				throw new ResponseParseException("invalid type", el);
		} else
			type = null;
		// Uses the type element found above, so a nilled but disclosed type element still marks
		// Type as disclosed.
		if (isDisclosed(el))
			disclose.add(Field.Type);
		name = parseField(node, "name", Field.Name);
		parseField(node, "organisation", Field.Organisation, organisation);
		el = XmlHelper.getFirstElement(node, DenicConstants.NS_CONTACT, "postal");
		// Address, postal code, city and country code are read from inside the postal element, not
		// from the contact node.
		if (el != null) {
			parseField(el, "address", Field.Address, address);
			postalCode = parseField(el, "postalCode", Field.PostalCode);
			city = parseField(el, "city", Field.City);
			countryCode = parseField(el, "countryCode", Field.CountryCode);
		} else {
			// Without a postal element the four postal fields are reset and none is added to
			// disclose, unlike the list-valued fields below, which are added when no element is
			// present.
			address.clear();
			countryCode = null;
			city = null;
			postalCode = null;
		}
		parseField(node, "phone", Field.Phone, phoneNumbers);
		parseField(node, "fax", Field.Fax, faxNumbers);
		parseField(node, "email", Field.EMail, emailAddresses);
		parseField(node, "sip", Field.Sip, sipAddresses);
		parseField(node, "remarks", Field.Remarks, remarks);
		// disputeReference and changed are read here but toXml writes neither back.
		disputeReference = XmlHelper.asBoolean(
				XmlHelper.getFirstElementText(node, DenicConstants.NS_CONTACT, "disputeReference"),
				false);
		changed = Utils.parseDateTime(XmlHelper.getFirstElementText(node, DenicConstants.NS_CONTACT, "changed"));
	}

	/**
	 * A null value writes nothing. Otherwise one element is written with the text and a disclose
	 * attribute that is true when the field is in disclose.
	 */
	private void add(XmlBuilder xb, String localName, String value, Field field) throws DOMException {
		if (value == null)
			return;
		boolean d = (disclose != null && disclose.contains(field));
		xb.es(DenicConstants.NS_CONTACT, DenicConstants.PREFIX_CONTACT, localName).attf("disclose", d).t(value).ee();
	}

	/**
	 * Writes one element per entry, all with the same disclose flag, because disclosure is tracked
	 * per field, not per entry; a null or empty list writes nothing.
	 */
	private void add(XmlBuilder xb, String localName, List<String> values, Field field) throws DOMException {
		if (values == null || values.isEmpty())
			return;
		boolean d = (disclose != null && disclose.contains(field));
		for (String value : values)
			xb.es(DenicConstants.NS_CONTACT, DenicConstants.PREFIX_CONTACT, localName).attf("disclose", d).t(value).ee();
	}

	public void toXml(Node node) throws DOMException, EncodeException {
		XmlBuilder xb = new XmlBuilder(node);
		// handle is passed without a null check, unlike the other fields, where add skips null
		// values.
		xb.elt(DenicConstants.NS_CONTACT, DenicConstants.PREFIX_CONTACT, "handle", handle);
		add(xb, "type", (type == null ? null : type.getDenicToken()), Field.Type);
		add(xb, "name", name, Field.Name);
		add(xb, "organisation", organisation, Field.Organisation);
		// The postal wrapper is started whether or not any of the four postal fields below is set.
		xb.es(DenicConstants.NS_CONTACT, DenicConstants.PREFIX_CONTACT, "postal");
		add(xb, "address", address, Field.Address);
		add(xb, "postalCode", postalCode, Field.PostalCode);
		add(xb, "city", city, Field.City);
		add(xb, "countryCode", countryCode, Field.CountryCode);
		xb.ee();
		add(xb, "phone", phoneNumbers, Field.Phone);
		add(xb, "fax", faxNumbers, Field.Fax);
		add(xb, "email", emailAddresses, Field.EMail);
		add(xb, "sip", sipAddresses, Field.Sip);
		add(xb, "remarks", remarks, Field.Remarks);
	}

	/**
	 * Returns a textual representation of the contact handle.
	 * 
	 * @return String with a textual representation.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Starts with Object.toString, which gives the class name and identity hash, then one line
		// per field; list fields give one line per entry and no line when empty.
		sb.append(super.toString());
		sb.append("\n    handle: ");
		sb.append(handle);
		sb.append("\n    type: ");
		sb.append(type);
		sb.append("\n    name: ");
		sb.append(name);
		for (String text : organisation) {
			sb.append("\n    organisation: ");
			sb.append(text);
		}
		for (String text : address) {
			sb.append("\n    address: ");
			sb.append(text);
		}
		sb.append("\n    postal code: ");
		sb.append(postalCode);
		sb.append("\n    city: ");
		sb.append(city);
		sb.append("\n    country code: ");
		sb.append(countryCode);
		for (String text : phoneNumbers) {
			sb.append("\n    phone: ");
			sb.append(text);
		}
		for (String text : faxNumbers) {
			sb.append("\n    fax: ");
			sb.append(text);
		}
		for (String text : emailAddresses) {
			sb.append("\n    e-mail: ");
			sb.append(text);
		}
		for (String text : sipAddresses) {
			sb.append("\n    sip: ");
			sb.append(text);
		}
		for (String text : remarks) {
			sb.append("\n    remarks: ");
			sb.append(text);
		}
		sb.append("\n    disclose: ");
		boolean first = true;
		// Disclosed fields print as enum constant names such as EMail, not as their tokens.
		for(Field field:disclose) {
			if (first)
				first = false;
			else
				sb.append(", ");
			sb.append(field);
		}
		sb.append("\n    disputeReference: ");
		sb.append(disputeReference);
		sb.append("\n    changed: ");
		sb.append(changed);
		sb.append("\n");
		return sb.toString();
	}
    
	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getOrganisation() {
		// List getters return read-only views that follow later changes to the contact, while the
		// AsArray variants return fresh copies.
		return Collections.unmodifiableList(organisation);
	}

	public String[] getOrganisationAsArray() {
		String[] array = new String[organisation.size()];
		return organisation.toArray(array);
	}

	/**
	 * List setters copy the entries into the existing list, so later changes to the caller's list
	 * do not affect the contact; null clears the field.
	 */
	public void setOrganisation(List<String> list) {
		organisation.clear();
		if (list != null)
			organisation.addAll(list);
	}

	/**
	 * The varargs setters clear the field when called with no arguments or with a null array.
	 */
	public void setOrganisation(String... lines) {
		organisation.clear();
		if (lines != null)
			for(String line:lines)
				organisation.add(line);
	}

	public List<String> getAddress() {
		return Collections.unmodifiableList(address);
	}

	public String[] getAddressAsArray() {
		String[] array = new String[address.size()];
		return address.toArray(array);
	}

	public void setAddress(List<String> list) {
		address.clear();
		if (list != null)
			address.addAll(list);
	}

	public void setAddress(String... lines) {
		address.clear();
		if (lines != null)
			for(String line:lines)
				address.add(line);
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public List<String> getPhoneNumbers() {
		return Collections.unmodifiableList(phoneNumbers);
	}

	public String[] getPhoneNumbersAsArray() {
		String[] array = new String[phoneNumbers.size()];
		return phoneNumbers.toArray(array);
	}

	public void setPhoneNumbers(List<String> list) {
		phoneNumbers.clear();
		if (list != null)
			phoneNumbers.addAll(list);
	}

	public void setPhoneNumbers(String... numbers) {
		phoneNumbers.clear();
		if (numbers != null)
			for(String number:numbers)
				phoneNumbers.add(number);
	}

	public List<String> getFaxNumbers() {
		return (faxNumbers == null ? null : Collections.unmodifiableList(faxNumbers));
	}

	public String[] getFaxNumbersAsArray() {
		String[] array = new String[faxNumbers.size()];
		return faxNumbers.toArray(array);
	}

	public void setFaxNumbers(List<String> list) {
		faxNumbers.clear();
		if (list != null)
			faxNumbers.addAll(list);
	}

	public void setFaxNumbers(String... numbers) {
		faxNumbers.clear();
		if (numbers != null)
			for(String number:numbers)
				faxNumbers.add(number);
	}

	public List<String> getEMailAddresses() {
		return Collections.unmodifiableList(emailAddresses);
	}

	public String[] getEMailAddressesAsArray() {
		String[] array = new String[emailAddresses.size()];
		return emailAddresses.toArray(array);
	}

	public void setEMailAddresses(List<String> list) {
		emailAddresses.clear();
		if (list != null)
			emailAddresses.addAll(list);
	}

	public void setEMailAddresses(String... addrs) {
		emailAddresses.clear();
		if (addrs != null)
			for(String addr:addrs)
				emailAddresses.add(addr);
	}

	public List<String> getSipAddresses() {
		return Collections.unmodifiableList(sipAddresses);
	}

	public String[] getSipAddressesAsArray() {
		String[] array = new String[sipAddresses.size()];
		return sipAddresses.toArray(array);
	}

	public void setSipAddresses(List<String> list) {
		sipAddresses.clear();
		if (list != null)
			sipAddresses.addAll(list);
	}

	public void setSipAddresses(String... addrs) {
		sipAddresses.clear();
		if (addrs != null)
			for(String addr:addrs)
				sipAddresses.add(addr);
	}

	public Set<Field> getDisclosedFields() {
		return Collections.unmodifiableSet(disclose);
	}

	/**
	 * Replaces the set object, so a view obtained earlier from getDisclosedFields keeps showing
	 * the old set.
	 */
	public void setDisclosedFields(Collection<Field> fields) {
		// EnumSet.copyOf rejects an empty collection that is not an EnumSet
		disclose =(fields == null || fields.isEmpty() ? EnumSet.noneOf(Field.class) : EnumSet.copyOf(fields));
	}

	public List<String> getRemarks() {
		return Collections.unmodifiableList(remarks);
	}

	public String[] getRemarksAsArray() {
		String[] array = new String[remarks.size()];
		return remarks.toArray(array);
	}

	public void setRemarks(List<String> list) {
		remarks.clear();
		if (list != null)
			remarks.addAll(list);
	}

	public void setRemarks(String... lines) {
		remarks.clear();
		if (lines != null)
			for(String line:lines)
				remarks.add(line);
	}

	/**
	 * False for a contact made with the no-argument constructor until fromList or fromXml reads a
	 * value.
	 */
	public boolean getDisputeReference() {
		return disputeReference;
	}

	/**
	 * Null for a contact made with the no-argument constructor; set only by fromList and fromXml.
	 */
	public Date getChangeDate() {
		return changed;
	}

}
