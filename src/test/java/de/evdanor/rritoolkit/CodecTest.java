/*
 * Tests the Codec in both encodings: one instance writes and reads key-value text, the other XML.
 * The decoding tests cover lowercasing of keys and section names, choosing the response type from
 * the data when no request is given, and turning malformed input into ResponseParseException. The
 * encoding test checks that an unset request field produces no line and no list entry.
 */
package de.evdanor.rritoolkit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evdanor.rritoolkit.request.DomainInfoRequest;
import de.evdanor.rritoolkit.request.LoginRequest;
import de.evdanor.rritoolkit.response.DomainInfoResponse;
import de.evdanor.rritoolkit.response.QueueReadResponse;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The codec in both encodings, and the key-value lists it reads and writes.
 */
public class CodecTest {
	/**
	 * Key-value codec with the default factory; the no-argument constructor below defaults to XML.
	 */
	private final Codec text = new Codec(DefaultResponseFactory.getFactory(), false);
	private final Codec xml = new Codec();

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void textSectionsAndKeysAreReadInLowerCase() throws Exception {
		// The input mixes CRLF and LF line ends and has a blank line, which readLine and the
		// blank-line skip absorb. "Status:connect" shows that no blank is needed after the colon.
		// "[Holder]" and "[ADMIN-C]" become lowercased sections. "Name: Anna: A." keeps "Anna: A."
		// because a key cannot contain a colon, so the split happens at the first colon.
		DomainInfoResponse response = (DomainInfoResponse) text.decodeResponse(bytes(
			"Result: success\r\nDomain: x.de\n\nStatus:connect\nNServer: ns1.x.de 192.0.2.1\n"
			+ "[Holder]\nHandle: H1\nName: Anna: A.\n[ADMIN-C]\nhandle: H2\n"), new DomainInfoRequest("x.de"));
		DomainData domain = response.getDomain();
		assertEquals("x.de", domain.getDomainName());
		assertEquals("Anna: A.", domain.getFirstContact(DomainData.Role.Holder).getName());
		assertEquals("H2", domain.getFirstContact(DomainData.Role.Admin).getHandle());
		assertEquals("name server ns1.x.de (192.0.2.1)", domain.getDnsEntries().get(0).toString());
	}

	@Test
	void responseWithoutRequestIsTypedByItsKeys() throws Exception {
		// With a null request the factory must choose the type from the content; a msgcnt key in
		// text, or a msgcnt attribute in XML, is expected to yield a QueueReadResponse.
		assertTrue(text.decodeResponse(bytes("result: success\nmsgcnt: 0\n"), null) instanceof QueueReadResponse);
		assertTrue(xml.decodeResponse(bytes("<registry-response xmlns='http://registry.denic.de/global/1.0'>"
			+ "<tr:transaction xmlns:tr='http://registry.denic.de/transaction/1.0'><tr:result>success</tr:result>"
			+ "<tr:data><m:message xmlns:m='http://registry.denic.de/msg/1.0' msgcnt='0'/></tr:data>"
			+ "</tr:transaction></registry-response>"), null) instanceof QueueReadResponse);
	}

	@Test
	void malformedInputIsAParseError() {
		// "no separator" has no colon, so pairPattern fails and decoding throws; the unclosed XML
		// root makes the parser fail, and the codec wraps that failure in the same exception type.
		assertThrows(ResponseParseException.class,
			() -> text.decodeResponse(bytes("result: success\nno separator\n"), null));
		assertThrows(ResponseParseException.class,
			() -> xml.decodeResponse(bytes("<registry-response>"), null));
	}

	@Test
	void valuesSetToNullAreNotWritten() throws Exception {
		LoginRequest login = new LoginRequest();
		login.setUser("u");
		// Only the user is set: action and version come from the request itself, and the unset
		// password writes no line.
		assertEquals("action: login\nversion: 2.0\nuser: u\n",
			new String(text.encodeRequest(login), StandardCharsets.UTF_8));
		// toList is called directly to show that the password key is absent, not present with an
		// empty value: count 0 and an empty array rather than null.
		KVList list = new KVList();
		login.toList(list);
		assertEquals(0, list.getCount("password"));
		assertArrayEquals(new String[0], list.getAll("password"));
	}
}
