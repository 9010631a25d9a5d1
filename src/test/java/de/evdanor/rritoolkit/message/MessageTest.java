/*
 * Parses queue messages with Message.fromList and Message.fromXml and checks the subclass, dates,
 * required fields and results of each. list() builds a KVList with type, id and time, then adds
 * the given pairs two at a time. xml() wraps the content in an m:message element carrying msgid
 * and msgtime attributes, with a child element named after the type. Missing required fields and
 * unknown types must raise ResponseParseException.
 */
package de.evdanor.rritoolkit.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;

import java.nio.charset.StandardCharsets;
import java.time.Instant;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Queue messages of the types that the registry stand-in does not send, in both encodings.
 */
public class MessageTest {
	/**
	 * The +02:00 offset puts the instant two hours earlier in UTC, which the Instant.parse
	 * expectations show.
	 */
	private static final String TIME = "2021-07-01T12:00:00+02:00";

	private static KVList list(String type, String... pairs) {
		KVList list = new KVList();
		list.add("msgtype", type);
		list.add("msgid", "7");
		list.add("msgtime", TIME);
		// pairs must have an even length; an odd count throws ArrayIndexOutOfBoundsException at
		// pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2)
			list.add(pairs[i], pairs[i + 1]);
		return list;
	}

	private static Message xml(String type, String content) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// The tr prefix is declared on the root so that content strings can hold tr:message
		// results.
		String text = "<m:message xmlns:m='http://registry.denic.de/msg/1.0' "
			+ "xmlns:tr='http://registry.denic.de/transaction/1.0' msgid='7' msgtime='" + TIME + "'>"
			+ "<m:" + type + ">" + content + "</m:" + type + "></m:message>";
		Element el = dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(
			text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		return Message.fromXml(el);
	}

	@Test
	void expireMessagesPairDomainsWithDates() throws Exception {
		// Each run of domain, domain-ace and expire becomes one entry, in order, so two runs give
		// a list of two.
		DomainExpireMessage msg = (DomainExpireMessage) Message.fromList(list("expire", "domain", "a.de", "domain-ace", "a.de",
			"expire", TIME, "domain", "b.de", "domain-ace", "b.de", "expire", TIME));
		assertEquals(2, msg.getList().size());
		assertEquals("b.de", msg.getList().get(1).getDomainName());
		assertEquals(Instant.parse("2021-07-01T10:00:00Z"), msg.getCreationDate().toInstant());
		// The second domain here has no expire value, so parsing the warning fails.
		assertThrows(ResponseParseException.class, () -> Message.fromList(list("expireWarning",
			"domain", "a.de", "domain-ace", "a.de", "expire", TIME, "domain", "b.de", "domain-ace", "b.de")));

		DomainExpireWarningMessage warning = (DomainExpireWarningMessage) xml("expireWarning",
			"<m:domain><m:handle>a.de</m:handle><m:ace>a.de</m:ace><m:expire>" + TIME + "</m:expire></m:domain>");
		assertEquals(Instant.parse("2021-07-01T10:00:00Z"), warning.getList().get(0).getExpirationDate().toInstant());
	}

	@Test
	void authInfoExpireNeedsItsDate() throws Exception {
		// The authinfoexpire element supplies the expire date; the key-value form without it is
		// rejected below.
		AuthInfoExpireMessage msg = (AuthInfoExpireMessage) xml("authInfoExpire",
			"<m:domain><m:handle>a.de</m:handle><m:ace>a.de</m:ace></m:domain><m:authinfoexpire>" + TIME + "</m:authinfoexpire>");
		assertEquals(Instant.parse("2021-07-01T10:00:00Z"), msg.getExpireDate().toInstant());
		assertThrows(ResponseParseException.class,
			() -> Message.fromList(list("authInfoExpire", "domain", "a.de", "domain-ace", "a.de")));
	}

	/**
	 * Suppresses the deprecation warnings that calls in this test produce.
	 */
	@SuppressWarnings("deprecation")
	@Test
	void deleteMessagesWithAndWithoutResults() throws Exception {
		assertEquals("a.de", ((DeleteLegalMessage) Message.fromList(list("deleteLegal", "domain", "a.de", "domain-ace", "a.de")))
			.getEncodedDomainName());
		// An XML domain with a handle but no ace is rejected.
		assertThrows(ResponseParseException.class, () -> xml("deleteLegal", "<m:domain><m:handle>a.de</m:handle></m:domain>"));

		// The first token of the message value becomes the result code.
		AuthInfo2DeleteMessage msg = (AuthInfo2DeleteMessage) Message.fromList(list("authInfo2Delete",
			"domain", "a.de", "domain-ace", "a.de", "message", "13300088725 AuthInfo deleted"));
		assertEquals("13300088725", msg.getResults().get(0).getCode().getCode());
		msg = (AuthInfo2DeleteMessage) xml("authInfo2Delete", "<m:domain><m:handle>a.de</m:handle><m:ace>a.de</m:ace></m:domain>"
			+ "<tr:message level='info' code='13300088725'><tr:text>deleted</tr:text></tr:message>");
		assertEquals("deleted", msg.getResults().get(0).getMessage());
		DomainDeleteMessage deleted = (DomainDeleteMessage) Message.fromList(list("domainDelete", "domain", "a.de", "domain-ace", "a.de"));
		// Without any message entry the results are an empty list, not null.
		assertTrue(deleted.getResults().isEmpty());
	}

	@Test
	void unknownTypesAreRejected() {
		// An unknown type is rejected in both encodings, including an XML element with no content.
		assertThrows(ResponseParseException.class, () -> Message.fromList(list("unknown")));
		assertThrows(ResponseParseException.class, () -> xml("unknown", ""));
	}
}
