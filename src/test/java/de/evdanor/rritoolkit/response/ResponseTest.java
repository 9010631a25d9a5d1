/*
 * Checks how result messages are built from key-value lines and from XML elements, how an 11-digit
 * error code splits into its fields, how ErrorType classifies, tests and filters the messages of a
 * response, and in which order ErrorMapper reports its matches. It also checks that an AuthInfo1
 * expiry keeps the offset it was sent with. Responses are decoded through Codec with the default
 * response factory, so each test goes through Codec's decoding path rather than building Response
 * objects by hand.
 */
package de.evdanor.rritoolkit.response;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evdanor.rritoolkit.Codec;
import de.evdanor.rritoolkit.DefaultResponseFactory;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.request.AuthInfo1CreateRequest;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Result messages, error codes and their classification.
 */
public class ResponseTest {

	/**
	 * Decodes key-value text with no request attached; the tests that use it only read the result
	 * and its messages.
	 */
	private static Response parse(String text) throws Exception {
		return new Codec(DefaultResponseFactory.getFactory(), false)
			.decodeResponse(text.getBytes(StandardCharsets.UTF_8), null);
	}

	private static Element xml(String text) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Without namespace awareness the DOM would carry tr:message as a plain qualified name
		// with no namespace URI.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(
			text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	void resultMessagesFromTextAndXml() throws Exception {
		// The text constructor takes the level word, a flag and a line holding the code and the
		// text. The spaces after the 11-digit code do not end up in the message.
		ResultMessage msg = new ResultMessage("warning", true, "53000060009   contact missing");
		assertEquals(ResultMessage.Level.Warning, msg.getLevel());
		assertEquals("contact missing", msg.getMessage());
		// With the flag false the word "message" is accepted, and a code starting with 5 comes out
		// as level Error.
		assertEquals(ResultMessage.Level.Error, new ResultMessage("message", false, "53000060009 x").getLevel());
		// Each of these is rejected: a 10-digit code, the unknown level word "notice" with the
		// flag true, and a code whose first digit is 9.
		assertThrows(ResponseParseException.class, () -> new ResultMessage("error", true, "5300006000 short"));
		assertThrows(ResponseParseException.class, () -> new ResultMessage("notice", true, "53000060009 x"));
		assertThrows(ResponseParseException.class, () -> new ResultMessage("message", false, "93000060009 x"));

		String ns = "xmlns:tr='http://registry.denic.de/transaction/1.0'";
		// The XML form takes the level and the code from attributes, the message from tr:text and
		// each tr:argument into the argument list.
		msg = new ResultMessage(xml("<tr:message " + ns + " level='fatalerror' code='83000000010'>"
			+ "<tr:text>Not logged in</tr:text><tr:argument>a</tr:argument></tr:message>"));
		assertEquals(ResultMessage.Level.FatalError, msg.getLevel());
		assertEquals(List.of("a"), msg.getArguments());
		// An element without a level attribute, and one without tr:text, both raise
		// ResponseParseException.
		assertThrows(ResponseParseException.class, () -> new ResultMessage(xml("<tr:message " + ns
			+ " code='83000000010'><tr:text>t</tr:text></tr:message>")));
		assertThrows(ResponseParseException.class, () -> new ResultMessage(xml("<tr:message " + ns
			+ " level='info' code='83000000010'/>")));
	}

	@Test
	void errorCodeFields() {
		// 63300062009 splits as 6, 3, 300, 06 and 2009, that is 1+1+3+2+4 = 11 digits for class,
		// interface access, interface application, component and code. Ten digits throw
		// IllegalArgumentException.
		ErrorCode code = new ErrorCode("63300062009");
		assertEquals("6", code.getErrorClass());
		assertEquals("3", code.getInterfaceAccess());
		assertEquals("300", code.getInterfaceApplication());
		assertEquals("06", code.getComponent());
		assertEquals("2009", code.getErrorCode());
		assertThrows(IllegalArgumentException.class, () -> new ErrorCode("6330006200"));
	}

	@Test
	void errorTypesOfResponses() throws Exception {
		// 13000000011 maps to InfoTestEnvironment and 63300062009 to ErrDomainDoesNotExist, while
		// the unlisted 69999999999 falls under Other. All three are collected in one EnumSet.
		Response response = parse("result: failed\ninfo: 13000000011 test\nerror: 63300062009 none\n"
			+ "error: 69999999999 unknown\n");
		assertEquals(EnumSet.of(ErrorType.InfoTestEnvironment, ErrorType.ErrDomainDoesNotExist, ErrorType.Other),
			ErrorType.getErrors(response));
		// InfoTestEnvironment is also present and listed, yet ErrDomainDoesNotExist is the answer.
		assertEquals(ErrorType.ErrDomainDoesNotExist,
			ErrorType.test(response, ErrorType.ErrDomainExists, ErrorType.ErrDomainDoesNotExist, ErrorType.InfoTestEnvironment));
		// If none of the listed types is present, test answers Other for a response with errors,
		// and None for a success without messages.
		assertEquals(ErrorType.Other, ErrorType.test(response, ErrorType.ErrDomainExists));
		assertEquals(ErrorType.None, ErrorType.test(parse("result: success\n"), ErrorType.ErrDomainExists));
		// Other is asked for, and the unknown code was classified Other above, yet only the
		// ErrDomainDoesNotExist message is returned.
		List<ResultMessage> found = ErrorType.filter(response, ErrorType.ErrDomainDoesNotExist, ErrorType.Other);
		assertEquals(1, found.size());
		assertEquals("none", found.get(0).getMessage());
	}

	@Test
	void errorMapperWithSimpleAndGroupPatterns() {
		ErrorMapper<String> mapper = new ErrorMapper<>();
		// The matches do not come back in the order they were added: the catch-all GroupPattern's
		// value comes first. findMatches returns true when at least one pattern matched.
		mapper.add(new SimplePattern("63300062009"), "exact");
		// The value needs class 5 or 6 and application 300 or 310. The five-argument constructor
		// sets one field by position; "02" sits in the fourth place, which the match on
		// 73100020005 shows to be the component.
		mapper.add(new GroupPattern().setClassCodes("5", "6").setApplicationCodes("300", "310"), "domain error");
		mapper.add(new GroupPattern(null, null, null, "02", null), "authorization");
		mapper.add(new GroupPattern(), "any");
		List<String> result = new ArrayList<>();
		assertTrue(mapper.findMatches(new ErrorCode("63300062009"), result));
		assertEquals(List.of("any", "exact", "domain error"), result);
		result.clear();
		// For 73100020005, class 7 and application 100 miss the "domain error" group, while
		// component 02 hits "authorization".
		mapper.findMatches(new ErrorCode("73100020005"), result);
		assertEquals(List.of("any", "authorization"), result);
		result.clear();
		// For 13310062009, application 310 fits the group but class 1 does not, and component 06
		// is not 02, so only the catch-all matches.
		mapper.findMatches(new ErrorCode("13310062009"), result);
		assertEquals(List.of("any"), result);
	}

	@Test
	void authInfo1ExpiryTakesTheGivenOffset() throws Exception {
		// The default time zone is JVM-wide, so the finally block restores it for the other tests.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			// Passing the AuthInfo1CreateRequest makes the decoder produce an
			// AuthInfo1CreateResponse, which the cast relies on.
			AuthInfo1CreateResponse response = (AuthInfo1CreateResponse) new Codec(DefaultResponseFactory.getFactory(), false)
				.decodeResponse("result: success\nauthinfoexpire: 2021-07-01T12:00+02:00\n".getBytes(StandardCharsets.UTF_8),
					new AuthInfo1CreateRequest("x.de", "secret"));
			// 12:00 at +02:00 is 10:00 UTC.
			assertEquals(Instant.parse("2021-07-01T10:00:00Z"), response.getExpirationDate().toInstant());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
