/*
 * Checks DNS entries in both encodings. For XML, an entry goes into a domain-create request, is
 * encoded by the default XML codec, and the first dnsentry element is parsed back with
 * DnsEntry.fromXml. For text, entries are built from a KVList with DnsEntry.allFromList. The
 * expected values are the entries' toString forms.
 */
package de.evdanor.rritoolkit.dns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evdanor.rritoolkit.Codec;
import de.evdanor.rritoolkit.DomainData;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.request.DomainCreateRequest;

import java.io.ByteArrayInputStream;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DNS entries written by the client and read back, in both encodings.
 */
public class DnsEntryTest {

	/** Writes the entry in a request as the codec does, and reads it back. */
	private static DnsEntry roundTrip(DnsEntry entry) throws Exception {
		DomainData domain = new DomainData();
		domain.setDomainName("x.de");
		domain.addDnsEntry(entry);
		byte[] data = new Codec().encodeRequest(new DomainCreateRequest(domain));
		// Namespace awareness is needed because the lookup below goes by namespace and local name;
		// without it getElementsByTagNameNS finds nothing and item(0) is null.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(data));
		return DnsEntry.fromXml((Element) doc.getElementsByTagNameNS("http://registry.denic.de/dnsentry/1.0", "dnsentry").item(0));
	}

	@Test
	void entriesSurviveXml() throws Exception {
		DnsEntry a = roundTrip(new DnsEntryA("www.x.de", "192.0.2.1"));
		assertTrue(a instanceof DnsEntryA);
		assertEquals("www.x.de A 192.0.2.1", a.toString());
		// The factory chooses the entry type from the address; an IPv6 address gives DnsEntryAAAA.
		assertTrue(roundTrip(DnsEntryAddress.createAddressEntry("www.x.de", "2001:db8::1")) instanceof DnsEntryAAAA);
		assertEquals("x.de MX 10 mail.x.de", roundTrip(new DnsEntryMX("x.de", 10, "mail.x.de")).toString());
		// The addresses are given IPv6 first but come back IPv4 first.
		assertEquals("name server ns1.x.de (192.0.2.1, 2001:db8::1)",
			roundTrip(new DnsEntryNS("ns1.x.de", "2001:db8::1", "192.0.2.1")).toString());
	}

	@Test
	void textEntriesGroupNameServers() throws Exception {
		KVList list = new KVList();
		// The two nserver values for ns1.x.de are merged into one entry with both addresses. The
		// result lists the nsentry and dnskey entries first, then the name servers.
		list.add("nserver", "ns1.x.de 192.0.2.1", "ns2.x.de", "ns1.x.de 2001:db8::1");
		list.add("nsentry", "www.x.de IN A 192.0.2.1");
		list.add("dnskey", "257 3 8 AwEAAQ==");
		List<DnsEntry> entries = DnsEntry.allFromList(list, "x.de");
		assertEquals("[www.x.de A 192.0.2.1, x.de DNSKEY 257 3 8 AwEAAQ==, name server ns1.x.de (192.0.2.1, 2001:db8::1), "
			+ "name server ns2.x.de]", entries.toString());
		// An nsentry of type TXT makes allFromList throw.
		list.add("nsentry", "x.de IN TXT text");
		assertThrows(ResponseParseException.class, () -> DnsEntry.allFromList(list, "x.de"));
	}
}
