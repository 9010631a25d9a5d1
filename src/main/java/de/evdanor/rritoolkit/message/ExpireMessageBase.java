/*
 * Provides shared parsing for messages that list any number of domains, each with a plain name, an
 * encoded name and a date, stored as Entry objects in a read-only list. The XML path builds one
 * entry per domain child element. The list path pairs the domain, domain-ace and expire values by
 * position. Subclasses add only accept.
 */
package de.evdanor.rritoolkit.message;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.Utils;
import de.evdanor.rritoolkit.XmlHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public abstract class ExpireMessageBase extends Message {

    private List<Entry> domainList;

    @Override
    protected void dataFromXml(Element el) throws DOMException,
                                          ResponseParseException {
        List<Entry> tempList = new ArrayList<>();
        // Each entry takes whatever the helpers return for handle, ace and expire within its own
        // domain element.
        for (Element elDomain : XmlHelper.getElements(el, DenicConstants.NS_MESSAGE, "domain")) {
            String name = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "handle");
            String encodedName = XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "ace");
            Date date = Utils.parseDateTime(XmlHelper.getFirstElementText(elDomain, DenicConstants.NS_MESSAGE, "expire"));
            tempList.add(new Entry(name, encodedName, date));
        }
        // Wrapping the list means callers of getList cannot add or remove entries.
        this.domainList = Collections.unmodifiableList(tempList);
    }

    @Override
    protected void dataFromList(KVList list) throws ResponseParseException {
        List<Entry> tempList = new ArrayList<>();
        Iterator<String> domainNames = list.getIterator("domain");
        Iterator<String> encodedNames = list.getIterator("domain-ace");
        Iterator<String> expireDates = list.getIterator("expire");
        // Values are consumed in lockstep. For example, two domain values, two domain-ace values
        // and one expire value yield one entry; then the check below sees leftover domain values
        // and throws.
        while(domainNames.hasNext() && encodedNames.hasNext() && expireDates.hasNext()) {
            tempList.add(new Entry(domainNames.next(), encodedNames.next(), Utils.parseDateTime(expireDates.next())));
        }
        if(domainNames.hasNext() || encodedNames.hasNext() || expireDates.hasNext()) {
            throw new ResponseParseException("corrupt domain list, different numbers of domain, domain-ace and expire fields");
        }
        this.domainList = Collections.unmodifiableList(tempList);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        int i = 1;
        for (Entry e : this.domainList) {
            // Entries are numbered from 1 and printed as name/encoded/date, one per line.
            sb.append("  ").append(i++).append(": ")
               .append(e.getDomainName()).append("/")
               .append(e.getEncodedDomainName()).append("/")
               .append(e.getExpirationDate()).append("\n");
        }

        return sb.toString();
    }

    public List<Entry> getList() {
        return this.domainList;
    }

    /**
     * Entry is Serializable because Message is Serializable and keeps these entries in its list.
     * The package-private constructor means only this package creates them.
     */
    public static class Entry implements Serializable {
        private String domainName;
        private String encodedDomainName;
        private Date expirationDate;

        Entry(String theDomainName, String theEncodedDomainName, Date theExpirationDate) {
            this.domainName = theDomainName;
            this.encodedDomainName = theEncodedDomainName;
            this.expirationDate = theExpirationDate;
        }

        public String getDomainName() {
            return this.domainName;
        }

        public String getEncodedDomainName() {
            return this.encodedDomainName;
        }

        public Date getExpirationDate() {
            return this.expirationDate;
        }
    }

}
