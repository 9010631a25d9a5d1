/*
 * Holds a message that carries one domain name in two forms, filled in by Message's factory
 * through either dataFromXml (an XML element) or dataFromList (a key/value list). Both paths
 * require both names and throw ResponseParseException otherwise. accept routes the message to the
 * visitor's AuthInfo2NotifyMessage overload.
 */
package de.evdanor.rritoolkit.message;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlHelper;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Represents a notification message about a domain name.
 */
public class AuthInfo2NotifyMessage extends Message {

    private String domainName;
    private String encodedDomainName;

    @Override
    protected void dataFromXml(Element el) throws DOMException,
                                            ResponseParseException {
        // The names sit inside a domain child of the message element, so without that child
        // neither name can be read.
        Element elDomain = XmlHelper.getFirstElement(el, DenicConstants.NS_MESSAGE, "domain");
        if (elDomain == null) {
            throw new ResponseParseException("domain element missing", el);
        }

        this.domainName = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "handle");
        this.encodedDomainName = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "ace");

        // Both names are checked together, so the exception points at the domain element without
        // saying which name is absent.
        if(this.domainName == null || this.encodedDomainName == null) {
            throw new ResponseParseException("domain name elements missing", elDomain);
        }
    }

    @Override
    protected void dataFromList(KVList list) throws ResponseParseException {
        this.domainName = list.getFirst("domain");
        this.encodedDomainName = list.getFirst("domain-ace");

        // The list path checks each key separately, so the exception names the exact missing key.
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
        // Starts with the base header (type, ID, date), which ends in a newline, so these fields
        // follow on their own indented lines.
        sb.append(super.toString());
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
