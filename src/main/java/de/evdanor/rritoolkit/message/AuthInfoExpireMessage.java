/*
 * Holds a message that names one domain, by plain and encoded name, plus a date, parsed from an
 * XML element or a key/value list. Both parse paths fill the same three fields and reject the
 * message if any of them is null. After a successful parse, every getter therefore returns a
 * non-null value. accept hands the message to the matching visitor overload.
 */
package de.evdanor.rritoolkit.message;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.Utils;
import de.evdanor.rritoolkit.XmlHelper;

import java.util.Date;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public class AuthInfoExpireMessage extends Message {

    private String domainName;
    private String encodedDomainName;
    private Date expireDate;

    @Override
    protected void dataFromXml(Element el) throws DOMException,
                                            ResponseParseException {
        Element elDomain = XmlHelper.getFirstElement(el, DenicConstants.NS_MESSAGE, "domain");
        if (elDomain == null) {
            throw new ResponseParseException("domain element missing", el);
        }

        this.domainName = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "handle");
        this.encodedDomainName = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "ace");

        if(this.domainName == null || this.encodedDomainName == null) {
            throw new ResponseParseException("domain name elements missing", elDomain);
        }

        // The date lives directly under the message element, beside the domain child rather than
        // inside it. A null result from parseDateTime rejects the message.
        this.expireDate = Utils.parseDateTime(
                    XmlHelper.getFirstElementText(el, DenicConstants.NS_MESSAGE, "authinfoexpire"));
        if(this.expireDate == null) {
            throw new ResponseParseException("expire date is missing", el);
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

        // Same rule as the XML path: the authinfoexpire value must yield a date or parsing fails.
        // Unlike the name checks, this exception names no key.
        this.expireDate = Utils.parseDateTime(list.getFirst("authinfoexpire"));
        if(this.expireDate == null) {
            throw new ResponseParseException("expire date is missing");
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
        sb.append("  domain name: ").append(this.domainName);
        sb.append("\n  encoded domain name: ").append(this.encodedDomainName);
        // The Date is appended through its own toString, so the output uses Date's default text
        // form.
        sb.append("\n  expire date: ").append(this.expireDate);
        sb.append("\n");

        return sb.toString();
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getEncodedDomainName() {
        return this.encodedDomainName;
    }

    public Date getExpireDate() {
        return this.expireDate;
    }

}
