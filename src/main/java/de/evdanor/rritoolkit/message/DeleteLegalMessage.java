/*
 * Holds a deprecated message type that carries only a domain's plain and encoded names, parsed
 * from an XML element or a key/value list. Parsing fails with ResponseParseException unless both
 * names are present. accept calls the visitor's DeleteLegalMessage overload, and
 * Message.createMessage still builds this class for the DeleteLegal type.
 */
package de.evdanor.rritoolkit.message;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlHelper;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Represents a message announcing the legal deletion of a domain name.
 *
 * @deprecated belongs to the deprecated {@link Message.Type#DeleteLegal} type.
 */
@Deprecated
public class DeleteLegalMessage extends Message {

    private String domainName;
    private String encodedDomainName;

    @Override
    protected void dataFromXml(Element el) throws DOMException,
                                            ResponseParseException {
        // Both names must be nested in a domain child of the type-specific element that
        // Message.fromXml passes in.
        Element elDomain = XmlHelper.getFirstElement(el, DenicConstants.NS_MESSAGE, "domain");
        if (elDomain == null) {
            throw new ResponseParseException("domain element missing", el);
        }

        this.domainName = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "handle");
        this.encodedDomainName = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "ace");

        // A single check covers both names, so the exception points at the domain element rather
        // than at a specific name.
        if(this.domainName == null || this.encodedDomainName == null) {
            throw new ResponseParseException("domain name elements missing", elDomain);
        }
    }

    @Override
    protected void dataFromList(KVList list) throws ResponseParseException {
        this.domainName = list.getFirst("domain");
        this.encodedDomainName = list.getFirst("domain-ace");

        // Separate checks let the exception name the missing key, either domain or domain-ace.
        if(this.domainName == null) {
            throw new ResponseParseException("domain name missing", "domain", (String) null);
        }
        if(this.encodedDomainName == null) {
            throw new ResponseParseException("encoded domain name missing", "domain-ace", (String) null);
        }
    }

    @Override
    public void accept(MessageVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        // Appends to the base header, which already ends in a newline.
        sb.append("  domain name: ").append(this.domainName);
        sb.append("\n  encoded domain name: ").append(this.encodedDomainName);
        sb.append("\n");

        return sb.toString();
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getEncodedDomainName() {
        return this.encodedDomainName;
    }

}
