/*
 * Provides shared parsing and accessors for messages that report a domain's plain and encoded
 * names together with an old and a new provider; subclasses add only accept. Both dataFromXml and
 * dataFromList fill all four fields and throw ResponseParseException when any of them is absent.
 * Names are checked before providers, so a message missing both reports the domain problem first.
 */
package de.evdanor.rritoolkit.message;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlHelper;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public abstract class ChangeProvMessageBase extends Message {

    private String domainName;
    private String encodedDomainName;
    private String newProvider;
    private String oldProvider;

    @Override
    protected void dataFromXml(Element el) throws DOMException,
                                            ResponseParseException {
        Element elDomain = XmlHelper.getFirstElement(el, DenicConstants.NS_MESSAGE, "domain");
        if (elDomain == null) {
            throw new ResponseParseException("domain element missing", el);
        }

        // The names come from inside the domain element, while old and new below are read from the
        // outer message element.
        this.domainName = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "handle");
        this.encodedDomainName = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "ace");

        if(this.domainName == null || this.encodedDomainName == null) {
            throw new ResponseParseException("domain name elements missing", elDomain);
        }

        this.oldProvider = XmlHelper.getFirstElementText(el, DenicConstants.NS_MESSAGE, "old");
        this.newProvider = XmlHelper.getFirstElementText(el, DenicConstants.NS_MESSAGE, "new");
        // A single combined check covers both providers, so the exception cannot say which one is
        // missing; the list path below checks them separately.
        if(this.oldProvider == null || this.newProvider == null) {
            throw new ResponseParseException("either the old, the new or both provider(s) is/are missing", el);
        }
    }

    @Override
    protected void dataFromList(KVList list) throws ResponseParseException {
        this.domainName = list.getFirst("domain");
        this.encodedDomainName = list.getFirst("domain-ace");

        if(this.domainName == null) {
            throw new ResponseParseException("domain name missing", "domain", (String) null);
        }
        if(this.encodedDomainName == null) {
            throw new ResponseParseException("encoded domain name missing", "domain-ace", (String) null);
        }

        // In the list form, the old provider comes from chprov-from and the new one from
        // chprov-to.
        this.oldProvider = list.getFirst("chprov-from");
        this.newProvider = list.getFirst("chprov-to");
        if(this.oldProvider == null) {
            throw new ResponseParseException("old provider is missing", "chprov-from", (String) null);
        }
        if(this.newProvider == null) {
            throw new ResponseParseException("new provider is missing", "chprov-to", (String) null);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("  domain name: ").append(this.domainName);
        sb.append("\n  encoded domain name: ").append(this.encodedDomainName);
        // The old provider is printed before the new one, each on its own indented line after the
        // base header and domain names.
        sb.append("\n  old provider: ").append(this.oldProvider);
        sb.append("\n  new provider: ").append(this.newProvider);
        sb.append("\n");

        return sb.toString();
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getEncodedDomainName() {
        return this.encodedDomainName;
    }

    public String getNewProvider() {
        return this.newProvider;
    }

    public String getOldProvider() {
        return this.oldProvider;
    }

}
