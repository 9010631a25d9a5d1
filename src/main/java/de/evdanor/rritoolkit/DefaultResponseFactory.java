/*
 * Chooses and instantiates the Response subclass for a registry reply, which arrives either as an
 * XML Document or as a KVMultiList. A single shared instance is built at class load and filled by
 * createDefaults with XML element-name mappings, a fallback class and a priority-ordered set of
 * rules. For XML, the qualified name of the element inside the transaction's data element is
 * looked up first. If that yields nothing, and always for key-value input, the rules are tried in
 * ascending priority and the first match wins, else the fallback class is used. The chosen class
 * is then created through its no-argument constructor.
 */
package de.evdanor.rritoolkit;

import de.evdanor.rritoolkit.request.AuthInfo1CreateRequest;
import de.evdanor.rritoolkit.request.AuthInfo1DeleteRequest;
import de.evdanor.rritoolkit.request.AuthInfo2CreateRequest;
import de.evdanor.rritoolkit.request.ContactCheckRequest;
import de.evdanor.rritoolkit.request.ContactCreateRequest;
import de.evdanor.rritoolkit.request.ContactInfoRequest;
import de.evdanor.rritoolkit.request.ContactUpdateRequest;
import de.evdanor.rritoolkit.request.DomainChangeHolderRequest;
import de.evdanor.rritoolkit.request.DomainChangeProvRequest;
import de.evdanor.rritoolkit.request.DomainCheckRequest;
import de.evdanor.rritoolkit.request.DomainCreateRequest;
import de.evdanor.rritoolkit.request.DomainDeleteRequest;
import de.evdanor.rritoolkit.request.DomainInfoRequest;
import de.evdanor.rritoolkit.request.DomainMigrateDescrRequest;
import de.evdanor.rritoolkit.request.DomainTransitRequest;
import de.evdanor.rritoolkit.request.DomainUpdateRequest;
import de.evdanor.rritoolkit.request.LoginRequest;
import de.evdanor.rritoolkit.request.LogoutRequest;
import de.evdanor.rritoolkit.request.QueueDeleteRequest;
import de.evdanor.rritoolkit.request.QueueReadRequest;
import de.evdanor.rritoolkit.request.Request;
import de.evdanor.rritoolkit.response.AuthInfo1CreateResponse;
import de.evdanor.rritoolkit.response.AuthInfo1DeleteResponse;
import de.evdanor.rritoolkit.response.AuthInfo2CreateResponse;
import de.evdanor.rritoolkit.response.ContactCheckResponse;
import de.evdanor.rritoolkit.response.ContactCreateResponse;
import de.evdanor.rritoolkit.response.ContactInfoResponse;
import de.evdanor.rritoolkit.response.ContactUpdateResponse;
import de.evdanor.rritoolkit.response.DomainChangeHolderResponse;
import de.evdanor.rritoolkit.response.DomainChangeProvResponse;
import de.evdanor.rritoolkit.response.DomainCheckResponse;
import de.evdanor.rritoolkit.response.DomainCreateResponse;
import de.evdanor.rritoolkit.response.DomainDeleteResponse;
import de.evdanor.rritoolkit.response.DomainInfoResponse;
import de.evdanor.rritoolkit.response.DomainMigrateDescrResponse;
import de.evdanor.rritoolkit.response.DomainTransitResponse;
import de.evdanor.rritoolkit.response.DomainUpdateResponse;
import de.evdanor.rritoolkit.response.LoginResponse;
import de.evdanor.rritoolkit.response.LogoutResponse;
import de.evdanor.rritoolkit.response.QueueDeleteResponse;
import de.evdanor.rritoolkit.response.QueueReadResponse;
import de.evdanor.rritoolkit.response.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DefaultResponseFactory implements ResponseFactory {

	/**
	 * Pairs a response class with a matching test. Both matches methods also receive the request
	 * that produced the reply, so a rule may decide from the request alone or from the reply's
	 * content.
	 */
	protected abstract static class ListRule implements Comparable<ListRule> {

		/**
		 * Lower values are tried first, since the rules set is ordered by compareTo.
		 */
		private int priority;

		private Class<? extends Response> cls;

		public ListRule(int thePriority, Class<? extends Response> theClass) {
			priority = thePriority;
			cls = theClass;
		}

		public abstract boolean matches(KVMultiList list, Request request);

		public abstract boolean matches(Document doc, Request request);

		public Class<? extends Response> getResponseClass() {
			return cls;
		}

		@Override
		public int compareTo(ListRule other) {
			if (this == other) {
				return 0;
			}
			if (priority != other.priority) {
				return priority < other.priority ? -1 : 1;
			}
			// Ties in priority are broken by hashCode so that two distinct rules never compare as
			// 0; a TreeSet treats 0 as a duplicate and would drop the second rule. The order among
			// equal priorities therefore follows hash codes, not insertion order.
			return hashCode() < other.hashCode() ? -1 : 1;
		}

	}

	/**
	 * Matches a key-value reply when its main section contains every listed key; with no keys
	 * given it matches any list. It never matches an XML Document.
	 */
	protected static class KeyRule extends ListRule {

		private String[] requiredKeys;

		public KeyRule(int thePriority, Class<? extends Response> theClass, String... keys) {
			super(thePriority, theClass);
			requiredKeys = keys;
		}

		public boolean matches(KVMultiList list, Request request) {
			KVList main = list.getMainSection();
			for (String key: requiredKeys) {
				// One missing key is enough to reject: keys handle and status checked against a
				// main section holding only handle give false.
				if (!main.containsKey(key)) {
					return false;
				}
			}
			return true;
		}

		public boolean matches(Document doc, Request request) {
			return false;
		}

	}

	/**
	 * Matches on the class of the originating request regardless of the reply content, so it gives
	 * the same answer for both input forms.
	 */
	protected class ClassRule extends ListRule {

		private Class<? extends Request> matchClass;

		private boolean withSubclasses;

		public ClassRule(int thePriority, Class<? extends Response> theClass, Class<? extends Request> theMatchClass, boolean withSub) {
			super(thePriority, theClass);
			matchClass = theMatchClass;
			withSubclasses = withSub;
		}

		private boolean matches(Request request) {
			// Without a request there is nothing to compare, so the rule does not match and later
			// rules or the fallback decide.
			if (request == null) {
				return false;
			}
			Class<? extends Request> reqClass = request.getClass();
			// With subclasses allowed, any subclass of matchClass matches as well; otherwise only
			// the exact runtime class does.
			if (withSubclasses) {
				return matchClass.isAssignableFrom(reqClass);
			} else {
				return matchClass.equals(reqClass);
			}
		}

		public boolean matches(KVMultiList list, Request request) {
			return matches(request);
		}

		public boolean matches(Document doc, Request request) {
			return matches(request);
		}

	}

	/**
	 * Maps the namespace and local name of the element inside the transaction data to a response
	 * class; only consulted for XML input.
	 */
	private Map<QName, Class<? extends Response>> xmlMap;

	/**
	 * Kept sorted by ListRule.compareTo, so iteration visits rules from lowest to highest priority
	 * number.
	 */
	private SortedSet<ListRule> rules;

	/**
	 * Used when no mapping or rule applies; createDefaults sets it to the base Response class.
	 */
	private Class<? extends Response> defaultClass;

	private static DefaultResponseFactory singleton = new DefaultResponseFactory();

	static {
		// The singleton field is assigned before this block runs because static initializers
		// execute in textual order, so createDefaults fills the very instance that getFactory
		// returns.
		singleton.createDefaults();
	}

	/**
	 * protected constructor
	 *
	 */
	protected DefaultResponseFactory() {
		xmlMap = new HashMap<QName, Class<? extends Response>>();
		rules = new TreeSet<ListRule>();
		defaultClass = null;
	}

	protected void setDefaultClass(Class<? extends Response> cls) {
		defaultClass = cls;
	}

	/**
	 * add an xml mapping: given a root XML tag of <code>qName</code>,
	 * <code>cls</code> is used
	 * @param qName qualified name of the tag to map
	 * @param cls response class to use
	 */
	protected void addXmlMapping(QName qName, Class<? extends Response> cls) {
		// A second mapping for the same name replaces the earlier one.
		xmlMap.put(qName, cls);
	}

	protected void addXmlMapping(String uri, String localName, Class<? extends Response> cls) {
		addXmlMapping(new QName(uri, localName), cls);
	}

	protected void addRule(ListRule rule) {
		rules.add(rule);
	}

	protected void createDefaults() {

		setDefaultClass(Response.class);

		// xml mappings for denic specific data
		// base namespace blocks
		addXmlMapping(DenicConstants.NS_CONTACT, "infoData", ContactInfoResponse.class);
		addXmlMapping(DenicConstants.NS_CONTACT, "checkData", ContactCheckResponse.class);
		addXmlMapping(DenicConstants.NS_DOMAIN, "infoData", DomainInfoResponse.class);
		addXmlMapping(DenicConstants.NS_DOMAIN, "checkData", DomainCheckResponse.class);
		addXmlMapping(DenicConstants.NS_MESSAGE, "message", QueueReadResponse.class);

		// rules based on request class
		addRule(new ClassRule(1, ContactCheckResponse.class, ContactCheckRequest.class, true));
		// Priority 1 places every request-class rule ahead of all key rules, so when a request of
		// a listed type is given, its type decides; subclasses of each request class are accepted
		// too.
		addRule(new ClassRule(1, ContactCreateResponse.class, ContactCreateRequest.class, true));
		addRule(new ClassRule(1, ContactInfoResponse.class, ContactInfoRequest.class, true));
		addRule(new ClassRule(1, ContactUpdateResponse.class, ContactUpdateRequest.class, true));
		addRule(new ClassRule(1, DomainChangeHolderResponse.class, DomainChangeHolderRequest.class, true));
		addRule(new ClassRule(1, DomainChangeProvResponse.class, DomainChangeProvRequest.class, true));
		addRule(new ClassRule(1, DomainCheckResponse.class, DomainCheckRequest.class, true));
		addRule(new ClassRule(1, DomainCreateResponse.class, DomainCreateRequest.class, true));
		addRule(new ClassRule(1, DomainDeleteResponse.class, DomainDeleteRequest.class, true));
		addRule(new ClassRule(1, DomainInfoResponse.class, DomainInfoRequest.class, true));
		addRule(new ClassRule(1, DomainTransitResponse.class, DomainTransitRequest.class, true));
		addRule(new ClassRule(1, DomainUpdateResponse.class, DomainUpdateRequest.class, true));
		addRule(new ClassRule(1, DomainMigrateDescrResponse.class, DomainMigrateDescrRequest.class, true));
		addRule(new ClassRule(1, LoginResponse.class, LoginRequest.class, true));
		addRule(new ClassRule(1, LogoutResponse.class, LogoutRequest.class, true));
		addRule(new ClassRule(1, QueueDeleteResponse.class, QueueDeleteRequest.class, true));
		addRule(new ClassRule(1, QueueReadResponse.class, QueueReadRequest.class, true));
		addRule(new ClassRule(1, AuthInfo1CreateResponse.class, AuthInfo1CreateRequest.class, true));
		addRule(new ClassRule(1, AuthInfo1DeleteResponse.class, AuthInfo1DeleteRequest.class, true));
		addRule(new ClassRule(1, AuthInfo2CreateResponse.class, AuthInfo2CreateRequest.class, true));

		// rules based on certain keys
		addRule(new KeyRule(9, QueueReadResponse.class, "msgcnt"));

		// The msgcnt rule at 9 is checked before these. Within each contact and domain pair, the
		// rule with more keys has the lower number: a main section with domain and changed yields
		// DomainInfoResponse at 10 before the domain-only rule at 11 could give
		// DomainCheckResponse.
		addRule(new KeyRule(10, ContactCheckResponse.class, "handle", "status"));
		addRule(new KeyRule(11, ContactInfoResponse.class, "handle"));

		addRule(new KeyRule(10, DomainInfoResponse.class, "domain", "changed"));
		addRule(new KeyRule(11, DomainCheckResponse.class, "domain"));

	}

	public static ResponseFactory getFactory() {
		return singleton;
	}

	protected Response createInstance(Class<? extends Response> cls) {
		try {
			// Needs an accessible no-argument constructor; a failure here points at the response
			// class itself, so it is rethrown unchecked instead of as ResponseParseException.
			return cls.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException("failed to instantiate " + cls + ", check implementation!", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("failed to instantiate " + cls + ", check implementation!", e);
		}
	}

	public Response createResponse(Document doc, Request request) throws DOMException, ResponseParseException {
		Element el;

		// check if the document looks like a response
		el = XmlHelper.getFirstElement(doc, DenicConstants.NS_GLOBAL , "registry-response");
		// The transaction element is only searched inside registry-response; if either is missing,
		// the document is rejected.
		if (el != null) {
			el = XmlHelper.getFirstElement(el, DenicConstants.NS_TXN, "transaction");
		}
		if (el == null) {
			throw new ResponseParseException("not a valid response");
		}

		// first rule: xml mappings
		Class<? extends Response> cls = null;
		// A missing data element is allowed and skips the mapping step; one that is present but
		// has no child element is an error.
		el = XmlHelper.getFirstElement(el, DenicConstants.NS_TXN, "data");
		if (el != null) {
			Element el2 = XmlHelper.getFirstElement(el);
			if (el2 == null) {
				throw new ResponseParseException("unexpected empty data element", el);
			}
			// An element name with no mapping leaves cls null, which falls through to the rules.
			cls = xmlMap.get(new QName(el2.getNamespaceURI(), el2.getLocalName()));
		}
		if (cls == null) {
			// try the rules
			cls = defaultClass;
			// For a Document only ClassRules can match, since KeyRule always returns false here,
			// so the result depends on the request type or falls back to defaultClass.
			for (ListRule rule: rules) {
				if (rule.matches(doc, request)) {
					cls = rule.getResponseClass();
					break;
				}
			}
		}

		return createInstance(cls);
	}

	public Response createResponse(KVMultiList list, Request request) throws ResponseParseException {

		// check all other rules
		Class<? extends Response> cls = defaultClass;
		// Key-value input has no mapping step, so the priority-ordered rules alone decide, with
		// the request-type rules at priority 1 tried before any key check.
		for (ListRule rule: rules) {
			if (rule.matches(list, request)) {
				cls = rule.getResponseClass();
				break;
			}
		}

		return createInstance(cls);
	}

}
