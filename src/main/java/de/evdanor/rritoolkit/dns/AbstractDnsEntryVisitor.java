/*
 * Visitor with empty bodies for all five record-type overloads, so subclasses override only what
 * they need.
 */
package de.evdanor.rritoolkit.dns;

public abstract class AbstractDnsEntryVisitor implements DnsEntryVisitor {
	public void visit(DnsEntryA entry) {
	}

	public void visit(DnsEntryAAAA entry) {
	}

	public void visit(DnsEntryMX entry) {
	}

	public void visit(DnsEntryNS entry) {
	}

	public void visit(DnsEntryDNSKEY entry) {
	}
}
