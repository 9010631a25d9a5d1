package de.evdanor.rritoolkit.response;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.DomainData;
import de.evdanor.rritoolkit.KVMultiList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlHelper;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Implements the response for the infoDomain action
 */
public class DomainInfoResponse extends Response {
	/**
	 * the domain information returned in the response
	 */
	private DomainData domain;


	public DomainInfoResponse() {
		// NOP
	}


	protected void dataFromList(KVMultiList list) throws ResponseParseException {
		if (isSuccess()) {
			domain = new DomainData();
			// Unlike the contact info, the whole multi-section list is passed, not only the main
			// section.
			domain.fromList(list);
		}
	}


	@Override
	protected void dataFromXml(Element data) throws DOMException,
			ResponseParseException {
		if ((data != null) && isSuccess()) {
			Element el = XmlHelper.getFirstElement(data, DenicConstants.NS_DOMAIN, "infoData");
			// A data element without infoData leaves domain null.
			if (el != null) {
				domain = new DomainData();
				domain.fromXml(el);
			}
		}
	}


	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}


	public String toString() {
		// Appended only when present; no separator is inserted before the domain text.
		return (domain != null) ? ((super.toString()) + domain) : super.toString();
	}


	/**
	 * Get the domain data of the response.
	 * @return domain data of the response
	 */
	public DomainData getDomain() {
		return domain;
	}
}
