/*
 * Captures the result of a domain check: the name, its encoded form and its state, parsed from a
 * key-value list or from XML once isSuccess() holds. Both parsers accept missing name fields but
 * require a status token that DomainData.DomainState.fromToken recognises, and otherwise throw
 * ResponseParseException.
 */
package de.evdanor.rritoolkit.response;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.DomainData;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.KVMultiList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlHelper;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Implements the response for the checkDomain action
 */
public class DomainCheckResponse extends Response {
	/**
	 * the domain name that was checked
	 */
	private String domainName;

	/**
	 * the encoded form of the domain name that was checked
	 */
	private String encodedDomainName;

	/**
	 * the status of the domain
	 */
	DomainData.DomainState state;


	public DomainCheckResponse() {
		// NOP
	}


	protected void dataFromList(KVMultiList list) throws ResponseParseException {
		if (isSuccess()) {
			KVList main = list.getMainSection();

			domainName = main.getFirst("domain");
			encodedDomainName = main.getFirst("domain-ace");

			String temp = main.getFirst("status");
			if (temp == null) {
				// A missing status fails the parse instead of leaving state null; the exception
				// names the status field with a null value.
				throw new ResponseParseException("missing status field", "status", (String)null);
			}
			state = DomainData.DomainState.fromToken(temp);
			// fromToken yields null for an unknown token, which is turned into an error that
			// carries the raw text.
			if (state == null) {
				throw new ResponseParseException("invalid status", "status", temp);
			}
		}
	}


	@Override
	protected void dataFromXml(Element data) throws DOMException,
			ResponseParseException {
		if ((data != null) && isSuccess()) {
			Element el = XmlHelper.getFirstElement(data, DenicConstants.NS_DOMAIN, "checkData");
			// If checkData is absent, all three fields stay null and no error is raised.
			if (el != null) {
				domainName = XmlHelper.getFirstElementText(el, DenicConstants.NS_DOMAIN, "handle");
				encodedDomainName = XmlHelper.getFirstElementText(el, DenicConstants.NS_DOMAIN, "ace");
				String temp = XmlHelper.getFirstElementText(el, DenicConstants.NS_DOMAIN, "status");
				if (temp == null) {
					throw new ResponseParseException("missing status element", el);
				}
				state = DomainData.DomainState.fromToken(temp);
				if (state == null) {
					// The status element is looked up again so the exception can point at it.
					throw new ResponseParseException("invalid status element", XmlHelper.getFirstElement(el, DenicConstants.NS_DOMAIN, "status"));
				}
			}
		}
	}



	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}


	public String toString() {
		return super.toString() +
		"  domain name: " + this.domainName + '\n' +
		"  encoded domain name: " + this.encodedDomainName + '\n' +
		"  state: " + this.state + '\n';
	}


	public String getDomainName() {
		return domainName;
	}


	public String getEncodedDomainName() {
		return encodedDomainName;
	}


	/**
	 * Null when no status was parsed, for example after a failed response or XML without
	 * checkData.
	 */
	public DomainData.DomainState getState() {
		return state;
	}
}
