/*
 * Provides shared parsing for messages that report a domain's plain and encoded names plus a list
 * of result messages; subclasses add only accept. The names are mandatory in both parse paths. The
 * result list may be empty but is always created, so getResults and toString never see null after
 * a successful parse.
 */
package de.evdanor.rritoolkit.message;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlHelper;
import de.evdanor.rritoolkit.response.ResultMessage;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public abstract class DeleteMessageBase extends Message {

    private String domainName;
    private String encodedDomainName;
    private List<ResultMessage> results;

    @Override
    protected void dataFromXml(Element el) throws DOMException,
                                          ResponseParseException {
        Element elDomain = XmlHelper.getFirstElement(el, DenicConstants.NS_MESSAGE, "domain");
        if (elDomain == null) {
            throw new ResponseParseException("domain element missing", el);
        }

        this.domainName = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "handle");
        this.encodedDomainName = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "ace");

        if (this.domainName == null || this.encodedDomainName == null) {
            throw new ResponseParseException("domain name elements missing", elDomain);
        }

        // Results from the txn namespace are added before those from the message namespace, so all
        // txn-namespace entries come first wherever they sit in the document.
        this.results = new ArrayList<ResultMessage>();
        for (Element elResult : XmlHelper.getElements(el, DenicConstants.NS_TXN, "message")) {
            this.results.add(new ResultMessage(elResult));
        }
        for (Element elResult : XmlHelper.getElements(el, DenicConstants.NS_MESSAGE, "message")) {
            this.results.add(new ResultMessage(elResult));
        }
    }

    @Override
    protected void dataFromList(KVList list) throws ResponseParseException {
        this.domainName = list.getFirst("domain");
        this.encodedDomainName = list.getFirst("domain-ace");

        if (this.domainName == null) {
            throw new ResponseParseException("domain name missing", "domain", (String) null);
        }
        if (this.encodedDomainName == null) {
            throw new ResponseParseException("encoded domain name missing", "domain-ace", (String) null);
        }

        this.results = new ArrayList<>();
        String key = "message";
        // Each value listed under the message key becomes one ResultMessage, in the order the list
        // supplies them.
        for (String result : list.getList(key)) {
            this.results.add(new ResultMessage(key, false, result));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("  domain name: ").append(this.domainName);
        sb.append("\n  encoded domain name: ").append(this.encodedDomainName);
        sb.append("\n  results:\n");
        // The results heading is printed even when the list is empty.
        for (ResultMessage msg : this.results) {
            sb.append("    ").append(msg).append("\n");
        }

        return sb.toString();
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getEncodedDomainName() {
        return this.encodedDomainName;
    }

    /**
     * Returns the internal list itself, so changes the caller makes to it show up in this message.
     */
    public List<ResultMessage> getResults() {
        return this.results;
    }

}
