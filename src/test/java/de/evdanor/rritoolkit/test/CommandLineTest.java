/*
 * Drives the command-line client through Test.main against an in-memory RegistryStub server and
 * checks what each command prints and which registry codes it reports. The four client files are
 * all made from one server in the @BeforeAll method, so state created by one test stays visible to
 * the others, and every test therefore uses its own handles and domain names. The accounts alpha
 * and beta each have a text and an XML client file, so both encodings reach the same data.
 * Ownership rules show up as codes: beta is refused on alpha's contacts, and alpha on beta's
 * domains.
 */
package de.evdanor.rritoolkit.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evdanor.rritoolkit.SinglePort;
import de.evdanor.rritoolkit.StubServer;
import de.evdanor.rritoolkit.request.LoginRequest;
import de.evdanor.rritoolkit.request.LogoutRequest;
import de.evdanor.rritoolkit.tcp.TcpChannelFactory;
import de.evdanor.rritoolkit.tcp.TcpParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.RegistryStub;

/**
 * The command-line client's commands, run through its main method against the registry stand-in,
 * alternating between key-value text and XML.
 */
public class CommandLineTest {
	private static String alpha, alphaXml, beta, betaXml;
	/**
	 * Standard error of the most recent run call; tests read it directly after that call.
	 */
	private static String err;
	/** The expiry that the stand-in answers for 20310115: that day's start in the registry's zone. */
	private static final Date JANUARY_15 = Date.from(ZonedDateTime.of(2031, 1, 15, 0, 0, 0, 0,
		ZoneId.of("Europe/Berlin")).toInstant());

	@BeforeAll
	static void startStub() throws Exception {
		// All four client files point at this one server.
		RegistryStub stub = StubServer.get();
		alpha = StubServer.clientFile(stub, "alpha", false);
		alphaXml = StubServer.clientFile(stub, "alpha", true);
		beta = StubServer.clientFile(stub, "beta", false);
		betaXml = StubServer.clientFile(stub, "beta", true);
	}

	/** Runs the client and returns what it printed to standard output; err gets standard error. */
	private static String run(String... args) {
		// System.out and System.err are JVM-wide, so they are swapped for buffers and restored in
		// finally, even when main throws.
		PrintStream out = System.out, oldErr = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream(), errBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(outBytes, true, StandardCharsets.UTF_8));
		System.setErr(new PrintStream(errBytes, true, StandardCharsets.UTF_8));
		try {
			de.evdanor.rritoolkit.test.Test.main(args);
		} finally {
			System.setOut(out);
			System.setErr(oldErr);
		}
		// This is reached only after a normal return; if main throws, err keeps the previous run's
		// text.
		err = errBytes.toString(StandardCharsets.UTF_8);
		return outBytes.toString(StandardCharsets.UTF_8);
	}

	private static void createContact(String props, String handle) {
		// The arguments are positional: handle, type, name, then address, postal code, city,
		// country, phone and e-mail, with "." in the slots the tests leave unset.
		assertTrue(run(props, "contact-create", handle, "PERSON", "Name of " + handle, ".", "Main St 1", ".",
			"12345", "Berlin", "DE", "+49.301234", ".", ".", handle + "@example.org", ".", ".", ".").contains("result: Success"));
	}

	private static int count(String text, String part) {
		// With limit -1, split keeps trailing empty strings, so a match at the very end is still
		// counted. For example, "a,b," split on "," gives 3 pieces, which means 2 occurrences.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	void loginReportsWrongPasswordAndRefusedLogins() throws Exception {
		Properties props = StubServer.clientProperties(StubServer.get(), "alpha", false);
		props.setProperty("password", "wrong");
		// With a wrong password the client prints nothing to standard output. Its own wording,
		// rather than the server's text, appears on standard error.
		assertEquals("", run(StubServer.clientFile(props), "contact-check", "H"));
		assertTrue(err.contains("wrong user name or password"));

		Properties settings = new Properties();
		// A second server whose gamma account allows one session. The login through SinglePort
		// holds that session, so the client's own login then gets 73100000005.
		settings.setProperty("account.gamma.password", "gamma-secret");
		settings.setProperty("account.gamma.sessions", "1");
		RegistryStub stub = StubServer.start(settings);
		TcpParams params = new TcpParams();
		params.setupFromProperties(StubServer.clientProperties(stub, "gamma", false), "tcp.");
		SinglePort port = new SinglePort(new TcpChannelFactory(params));
		LoginRequest login = new LoginRequest();
		login.setUser("gamma");
		login.setPassword("gamma-secret");
		assertTrue(login.execute(port).isSuccess());
		run(StubServer.clientFile(stub, "gamma", false), "contact-check", "H");
		assertTrue(err.contains("fatalerror: 73100000005"));
		assertTrue(err.contains("too many channels used at registry"));
		// Logging out and closing the second server leave the shared server untouched.
		new LogoutRequest().execute(port);
		stub.close();
	}

	@Test
	void contactCreateUpdateCheckAndInfo() {
		// The server's statuses free and exist are printed by the client as Free and Exists.
		assertTrue(run(alpha, "contact-check", "HC1").contains("state: Free"));
		createContact(alpha, "HC1");
		String out = run(alphaXml, "contact-info", "HC1");
		assertTrue(out.contains("name: Name of HC1"));
		assertTrue(out.contains("city: Berlin"));
		assertTrue(out.contains("e-mail: HC1@example.org"));
		assertTrue(run(alphaXml, "contact-check", "HC1").contains("state: Exists"));
		// Each create or update stores a new field map for the handle, so fields the update leaves
		// out are gone afterwards.
		assertTrue(run(alphaXml, "contact-update", "HC1", "ORG", "New Name", "Org", "Unit", ".", "Side St 2", ".",
			"54321", "Hamburg", "DE", ".", ".", ".", ".", "remark").contains("result: Success"));
		out = run(alpha, "contact-info", "HC1");
		assertTrue(out.contains("type: Organisation"));
		assertTrue(out.contains("organisation: Unit"));
		assertTrue(out.contains("city: Hamburg"));
		assertTrue(out.contains("remarks: remark"));
		// beta did not create HC1, so its update gets 63200020603. Info on a handle that was never
		// created gives 53000060009.
		assertTrue(run(beta, "contact-update", "HC1", "PERSON", "X", ".", ".", "1", "C", "DE", ".", ".", ".", ".", ".")
			.contains("63200020603"));
		assertTrue(run(beta, "contact-info", "HC-none").contains("53000060009"));
	}

	@Test
	void domainCreateCheckAndInfo() {
		createContact(alpha, "HD1");
		assertTrue(run(alphaXml, "domain-check", "d1.de", "d1.de").contains("state: Free"));
		assertTrue(run(alphaXml, "domain-create", "d1.de", "d1.de", "HD1", "HD1", "HD1", "HD1").contains("result: Success"));
		// Any stored domain is answered with status connect, which the client prints as Connect.
		assertTrue(run(alpha, "domain-check", "d1.de").contains("state: Connect"));
		// A second create of an existing name fails with 63310062004, whichever account sends it.
		assertTrue(run(beta, "domain-create", "d1.de", "d1.de", "HD1", "HD1", "HD1", "HD1").contains("63310062004"));
		String out = run(alphaXml, "domain-info", "d1.de", "d1.de", "rec", "prov");
		assertTrue(out.contains("provider: PROV-ALPHA"));
		assertTrue(out.contains("- contact \"Holder\""));
		assertTrue(out.contains("name: Name of HD1"));
		assertTrue(out.contains("www.d1.de A 203.0.113.10"));
		assertTrue(out.contains("www.d1.de AAAA 2001:db8::10"));
		assertTrue(out.contains("d1.de MX 10 mail.example"));

		// Name servers given after the four contact handles are stored as nserver entries and come
		// back one line each in info.
		assertTrue(run(alpha, "domain-create", "d2.de", "d2.de", "HD1", "HD1", "HD1", "HD1", "ns1.d1.de", "ns2.d1.de")
			.contains("result: Success"));
		out = run(alpha, "domain-info", "d2.de", "d2.de");
		assertTrue(out.contains("name server ns1.d1.de\n"));
		assertTrue(out.contains("name server ns2.d1.de\n"));
		// One unknown contact makes the server reject the whole create with 53000060009 before
		// storing anything, so d3.de does not exist afterwards.
		assertTrue(run(alpha, "domain-create", "d3.de", "d3.de", "HD1", "NONE", "HD1", "HD1").contains("53000060009"));
		assertTrue(run(alpha, "domain-info", "d3.de").contains("63300062009"));
	}

	@Test
	void domainCreateExtWithGlue() {
		createContact(alpha, "HE1");
		// Each name server is followed by its addresses, and "." ends that list, so ns.other.net
		// carries none. The server keeps one nserver entry per address, and info folds them back
		// under one name.
		assertTrue(run(alpha, "domain-create-ext", "e1.de", "e1.de", "HE1", "HE1", "HE1", "HE1",
			"ns1.e1.de", "192.0.2.1", "2001:db8::1", ".", "ns.other.net").contains("result: Success"));
		String out = run(alphaXml, "domain-info", "e1.de", "e1.de");
		assertTrue(out.contains("name server ns1.e1.de (192.0.2.1, 2001:db8::1)"));
		assertTrue(out.contains("name server ns.other.net\n"));
	}

	@Test
	void changeProviderWithAuthInfo1AndQueue() {
		createContact(alpha, "HP1");
		createContact(beta, "HP2");
		run(alpha, "domain-create", "p1.de", "p1.de", "HP1", "HP1", "HP1", "HP1");
		// The expiry is given with a time of day, but the server parses only the yyyyMMdd part.
		// The reported date is therefore midnight in Berlin, which is what JANUARY_15 holds.
		String out = run(alpha, "authinfo1-create", "p1.de", "p1.de", "secret", "20310115-120000");
		assertTrue(out.contains("expiration date: " + JANUARY_15));
		// The server compares the SHA-256 hex of the given AuthInfo with the hash stored at
		// authinfo1-create. A wrong value gets 63370088701.
		assertTrue(run(betaXml, "domain-change-prov", "p1.de", "p1.de", "HP2", "HP2", "HP2", "HP2", "wrong", "ns1.p1.de", ".")
			.contains("63370088701"));
		// On success the request's contacts and name servers replace the domain's, the domain
		// moves to beta's provider, and all AuthInfo data is cleared.
		assertTrue(run(betaXml, "domain-change-prov", "p1.de", "p1.de", "HP2", "HP2", "HP2", "HP2", "secret", "ns1.p1.de",
			"192.0.2.9", ".").contains("result: Success"));
		out = run(beta, "domain-info", "p1.de", "p1.de");
		assertTrue(out.contains("provider: PROV-BETA"));
		assertTrue(out.contains("name server ns1.p1.de (192.0.2.9)"));

		// The change queues a chprovAuthInfo message for the old provider only, which is why alpha
		// reads it.
		out = run(alphaXml, "queue-read", "chprovAuthInfo");
		assertTrue(out.contains("type: ChangeProvAuthInfo"));
		assertTrue(out.contains("domain name: p1.de"));
		assertTrue(out.contains("old provider: PROV-ALPHA\n  new provider: PROV-BETA"));
		Matcher m = Pattern.compile("message ID: (\\S+)").matcher(out);
		assertTrue(m.find());
		// Reading leaves the message in the queue, so a second read shows the same ID. Only
		// queue-delete removes it, and deleting it again gives 63650063609.
		assertTrue(run(alpha, "queue-read", "chprovAuthInfo").contains("message ID: " + m.group(1)));
		assertTrue(run(alpha, "queue-delete", m.group(1)).contains("result: Success"));
		assertTrue(run(alphaXml, "queue-delete", m.group(1)).contains("63650063609"));
		assertFalse(run(alpha, "queue-read", "chprovAuthInfo").contains("message ID: " + m.group(1)));
	}

	@Test
	void authInfo1DeleteAndAuthInfo2() {
		createContact(beta, "HA1");
		run(beta, "domain-create", "a1.de", "a1.de", "HA1", "HA1", "HA1", "HA1");
		assertTrue(run(betaXml, "authinfo1-create", "a1.de", "a1.de", "s", "20310115-120000")
			.contains("expiration date: " + JANUARY_15));
		// alpha does not maintain a1.de and gets 63300022003. A second delete by beta finds no
		// AuthInfo1 and gets 63392068709.
		assertTrue(run(alpha, "authinfo1-delete", "a1.de", "a1.de").contains("63300022003"));
		assertTrue(run(betaXml, "authinfo1-delete", "a1.de", "a1.de").contains("result: Success"));
		assertTrue(run(beta, "authinfo1-delete", "a1.de", "a1.de").contains("63392068709"));

		assertTrue(run(beta, "authinfo2-create", "a1.de", "a1.de").contains("result: Success"));
		// After authinfo2-create the domain has an AuthInfo2 expiry, so info no longer prints null
		// for it. The create also queues an authInfo2Notify message for beta.
		assertFalse(run(betaXml, "domain-info", "a1.de", "a1.de").contains("authinfo 2 expiration date: null"));
		assertTrue(run(betaXml, "queue-read", "authInfo2Notify").contains("type: AuthInfo2Notify"));
		// QUEUE-CLEAR, written in upper case, prints nothing to standard output, and afterwards
		// beta's queue holds no messages of any type.
		assertEquals("", run(beta, "QUEUE-CLEAR"));
		assertTrue(run(beta, "queue-read").contains("message count: 0"));
	}

	@Test
	void domainDeleteReadsThenDeletes() {
		createContact(beta, "HX1");
		run(beta, "domain-create", "x1.de", "x1.de", "HX1", "HX1", "HX1", "HX1");
		// alpha is refused with 63300022003 because beta maintains x1.de.
		assertTrue(run(alpha, "domain-delete", "x1.de", "x1.de").contains("63300022003"));
		String out = run(beta, "domain-delete", "x1.de", "x1.de");
		// domain-delete fetches the domain before deleting it, so its output holds a
		// DomainInfoResponse before the DomainDeleteResponse. Success is checked only in the part
		// after the delete.
		assertTrue(out.indexOf("DomainInfoResponse") < out.indexOf("DomainDeleteResponse"));
		assertTrue(out.substring(out.indexOf("DomainDeleteResponse")).contains("result: Success"));
		assertTrue(run(betaXml, "domain-check", "x1.de").contains("state: Free"));
		// The deletion queues a domainDelete message for the provider that deleted the domain.
		out = run(beta, "queue-read", "domainDelete");
		assertTrue(out.contains("type: DomainDelete"));
		assertTrue(out.contains("domain name: x1.de"));
	}

	@Test
	void migrateDescrSetsHolder() {
		createContact(alpha, "HM1");
		createContact(alpha, "HM2");
		run(alpha, "domain-create", "m1.de", "m1.de", "HM1", "HM1", "HM1", "HM1");
		assertTrue(run(alphaXml, "domain-migrate-descr", "m1.de", "m1.de", "HM2").contains("result: Success"));
		String holder = run(alpha, "domain-info", "m1.de", "m1.de");
		// The output is cut at the Holder contact, and the first handle line after that cut must
		// be HM2.
		holder = holder.substring(holder.indexOf("- contact \"Holder\""));
		assertTrue(holder.substring(holder.indexOf("handle: ")).startsWith("handle: HM2\n"));
	}

	@Test
	void dnskeyUpdateReplacesKeys() {
		createContact(alpha, "HK1");
		run(alpha, "domain-create", "k1.de", "k1.de", "HK1", "HK1", "HK1", "HK1", "ns1.k1.de", "ns2.k1.de");
		// The server's update replaces every stored contact and DNS entry with the request's.
		// ns2.k1.de still showing afterwards therefore means the client sends the name servers
		// along with the new key.
		assertTrue(run(alpha, "dnskey-update", "k1.de", "k1.de", "257", "3", "8", "AwEAAQ==").contains("result: Success"));
		assertTrue(run(alphaXml, "dnskey-update", "k1.de", "k1.de", "256", "3", "13", "BBBB").contains("result: Success"));
		String out = run(alpha, "domain-info", "k1.de", "k1.de");
		assertTrue(out.contains("k1.de DNSKEY 256 3 13 BBBB"));
		assertFalse(out.contains("AwEAAQ=="));
		assertTrue(out.contains("name server ns2.k1.de"));
	}

	@Test
	void batchRepeatParallelAndWait() throws Exception {
		File file = File.createTempFile("batch", ".txt");
		file.deleteOnExit();
		// contact-check HB1 is repeated three times by [# 3 ... #]. Two branches sit between [| 2
		// and |], and the first waits 300 ms before its check.
		Files.writeString(file.toPath(), "[# 3\ncontact-check HB1\n#]\n"
			+ "[| 2\nwait 300\ncontact-check HB2\n|\ndomain-check b1.de\n|]\n");
		String out = run(alpha, "@" + file.getPath());
		assertEquals(3, count(out, "handle: HB1"));
		// the domain check runs while the other branch waits
		assertTrue(out.indexOf("domain name: b1.de") < out.indexOf("handle: HB2"));

		InputStream in = System.in;
		// Read from standard input through "@-". The stray #] is reported as an unknown command.
		// The [# 2 block is never closed, yet contact-check without a handle still runs twice and
		// fails twice.
		System.setIn(new ByteArrayInputStream("#]\n[# 2\ncontact-check\n".getBytes(StandardCharsets.UTF_8)));
		try {
			run(alpha, "@-");
		} finally {
			System.setIn(in);
		}
		assertTrue(err.contains("unknown command \"#]\""));
		assertEquals(2, count(err, "Handle required"));
	}
}
