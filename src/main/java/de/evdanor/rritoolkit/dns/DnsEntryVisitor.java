/*
 * Double dispatch: each entry's accept calls the visit overload that matches its own class.
 */
package de.evdanor.rritoolkit.dns;

public interface DnsEntryVisitor {
	void visit(final DnsEntryA dnsEntryA);
	void visit(final DnsEntryAAAA dnsEntryAAAA);
	void visit(final DnsEntryMX dnsEntryMX);
	void visit(final DnsEntryNS dnsEntryNS);
	void visit(final DnsEntryDNSKEY dnsEntryDNSKEY);
}
