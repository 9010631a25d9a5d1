/*
 * Uses the public client API against a RegistryStub server over TCP, the way a caller would:
 * logins through SinglePort and PooledPort, contact and domain requests, error classification,
 * visitors over responses, DNS entries and messages, and TCP settings. Helpers log in with the
 * "<user>-secret" password that StubServer.clientProperties also writes, and build domain data.
 * Most tests share the stub from StubServer.get(), so each test uses its own domain and contact
 * names to keep their state apart; the client-certificate test starts its own stub and closes it.
 */
package de.evdanor.rritoolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evdanor.rritoolkit.dns.AbstractDnsEntryVisitor;
import de.evdanor.rritoolkit.dns.DnsEntry;
import de.evdanor.rritoolkit.dns.DnsEntryA;
import de.evdanor.rritoolkit.dns.DnsEntryNS;
import de.evdanor.rritoolkit.message.AbstractMessageVisitor;
import de.evdanor.rritoolkit.message.ChangeProvAuthInfoMessage;
import de.evdanor.rritoolkit.message.Message;
import de.evdanor.rritoolkit.request.AuthInfo1CreateRequest;
import de.evdanor.rritoolkit.request.ContactCreateRequest;
import de.evdanor.rritoolkit.request.DomainChangeHolderRequest;
import de.evdanor.rritoolkit.request.DomainChangeProvRequest;
import de.evdanor.rritoolkit.request.DomainCheckRequest;
import de.evdanor.rritoolkit.request.DomainCreateRequest;
import de.evdanor.rritoolkit.request.DomainInfoRequest;
import de.evdanor.rritoolkit.request.DomainTransitRequest;
import de.evdanor.rritoolkit.request.LoginRequest;
import de.evdanor.rritoolkit.request.QueueReadRequest;
import de.evdanor.rritoolkit.response.AbstractResponseVisitor;
import de.evdanor.rritoolkit.response.DomainCheckResponse;
import de.evdanor.rritoolkit.response.DomainInfoResponse;
import de.evdanor.rritoolkit.response.ErrorType;
import de.evdanor.rritoolkit.response.Response;
import de.evdanor.rritoolkit.tcp.TcpChannelFactory;
import de.evdanor.rritoolkit.tcp.TcpParams;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import stubs.RegistryStub;

/**
 * The library calls that have no command, used as a caller uses them, against the registry
 * stand-in.
 */
public class LibraryTest {

	/**
	 * Returns the raw response rather than asserting, so callers can check either success or the
	 * error it carries.
	 */
	private static Response login(Port port, String user) throws IOException {
		LoginRequest login = new LoginRequest();
		login.setUser(user);
		login.setPassword(user + "-secret");
		return login.execute(port);
	}

	/**
	 * Each call opens a new SinglePort to the shared stub with the chosen encoding, and the test
	 * fails at once if the login is refused.
	 */
	private static SinglePort login(String user, boolean xml) throws Exception {
		SinglePort port = new SinglePort(new TcpChannelFactory(StubServer.params(StubServer.get())),
			new Codec(DefaultResponseFactory.getFactory(), xml));
		assertTrue(login(port, user).isSuccess());
		return port;
	}

	/**
	 * The same ContactData is added under every Role, so each role refers to the holder handle;
	 * with no entries the domain has no DNS entries.
	 */
	private static DomainData domain(String name, String holder, DnsEntry... entries) {
		DomainData domain = new DomainData();
		domain.setDomainName(name, name);
		ContactData contact = new ContactData();
		contact.setHandle(holder);
		for (DomainData.Role role : DomainData.Role.values())
			domain.addContact(role, contact);
		domain.addDnsEntries(entries);
		return domain;
	}

	/**
	 * Domains name contacts by handle, so contacts must be created before any domain that refers
	 * to them.
	 */
	private static void createContact(Port port, String handle) throws IOException {
		ContactData contact = new ContactData();
		contact.setHandle(handle);
		contact.setType(ContactData.Type.Person);
		contact.setName("Name of " + handle);
		assertTrue(new ContactCreateRequest(contact).execute(port).isSuccess());
	}

	@Test
	void singlePortWithDefaultCodec() throws Exception {
		// The one-argument SinglePort takes the default codec, which is XML.
		SinglePort port = new SinglePort(new TcpChannelFactory(StubServer.params(StubServer.get())));
		assertTrue(login(port, "alpha").isSuccess());
		DomainCheckResponse check = new DomainCheckRequest("free.de").execute(port);
		assertEquals(DomainData.DomainState.Free, check.getState());
	}

	@Test
	void changeHolderAndTransit() throws Exception {
		// Key-value encoding for this test.
		SinglePort port = login("alpha", false);
		createContact(port, "HL1");
		createContact(port, "HL2");
		assertTrue(new DomainCreateRequest(domain("l1.de", "HL1", new DnsEntryNS("ns1.l1.de", "192.0.2.1")))
			.execute(port).isSuccess());
		// The holder changes from HL1 to HL2; the name server is given again, this time without an
		// address.
		assertTrue(new DomainChangeHolderRequest(domain("l1.de", "HL2", new DnsEntryNS("ns1.l1.de")))
			.execute(port).isSuccess());
		DomainData data = new DomainInfoRequest("l1.de").execute(port).getDomain();
		assertEquals("HL2", data.getFirstContact(DomainData.Role.Holder).getHandle());

		// The two-argument transit keeps the DNS data: afterwards the domain has no provider and
		// still one entry. With true as the third argument on l2.de, the entries are gone.
		assertTrue(new DomainTransitRequest("l1.de", "l1.de").execute(port).isSuccess());
		data = new DomainInfoRequest("l1.de").execute(port).getDomain();
		assertNull(data.getProvider());
		assertEquals(1, data.getDnsEntries().size());
		assertTrue(new DomainCreateRequest(domain("l2.de", "HL1", new DnsEntryNS("ns1.l2.de"))).execute(port).isSuccess());
		assertTrue(new DomainTransitRequest("l2.de", "l2.de", true).execute(port).isSuccess());
		assertTrue(new DomainInfoRequest("l2.de").execute(port).getDomain().getDnsEntries().isEmpty());
		// Once l2.de has been transited, the holder change is refused; comparing with an EnumSet
		// asserts that this is the only error type.
		Response response = new DomainChangeHolderRequest(domain("l2.de", "HL2")).execute(port);
		assertEquals(EnumSet.of(ErrorType.ErrDomainMaintainedByDifferentProv), ErrorType.getErrors(response));
	}

	@Test
	void errorTypesOfFailedResponse() throws Exception {
		Response response = new DomainInfoRequest("none.de").execute(login("beta", true));
		assertEquals(EnumSet.of(ErrorType.ErrDomainDoesNotExist), ErrorType.getErrors(response));
		// Of the two candidates only ErrDomainDoesNotExist is in the response, and test returns
		// that one.
		assertSame(ErrorType.ErrDomainDoesNotExist,
			ErrorType.test(response, ErrorType.ErrDomainExists, ErrorType.ErrDomainDoesNotExist));
		assertEquals(1, ErrorType.filter(response, ErrorType.ErrDomainDoesNotExist).size());
	}

	@Test
	void visitorsThroughAccept() throws Exception {
		// alpha uses XML and beta uses text, so the provider change crosses both encodings.
		SinglePort alpha = login("alpha", true), beta = login("beta", false);
		createContact(alpha, "HV1");
		createContact(beta, "HV2");
		new DomainCreateRequest(domain("v1.de", "HV1", new DnsEntryA("www.v1.de", "192.0.2.5"), new DnsEntryNS("ns.v1.de")))
			.execute(alpha);
		// The auth info set by alpha is what beta sends in its provider change, which the later
		// checks rely on: the info response and the queue message alpha reads. These calls'
		// results are not asserted themselves.
		new AuthInfo1CreateRequest("v1.de", "v1.de", "secret").execute(alpha);
		DomainData moved = domain("v1.de", "HV2", new DnsEntryNS("ns.v1.de"));
		moved.setChangeProvAuthInfo("secret");
		new DomainChangeProvRequest(moved).execute(beta);

		// visited collects values in order: the response at index 0, the name-server name at 1,
		// the new provider at 2.
		List<Object> visited = new ArrayList<>();
		new DomainInfoRequest("v1.de").execute(alpha).accept(new AbstractResponseVisitor() {
			@Override
			public void visit(DomainInfoResponse response) {
				visited.add(response);
			}
		});
		assertTrue(visited.get(0) instanceof DomainInfoResponse);
		for (DnsEntry entry : ((DomainInfoResponse) visited.get(0)).getDomain().getDnsEntries())
			entry.accept(new AbstractDnsEntryVisitor() {
				@Override
				public void visit(DnsEntryNS entry) {
					visited.add(entry.getNameserverName());
				}
			});
		assertEquals("ns.v1.de", visited.get(1));
		// The read asks for the ChangeProvAuthInfo message type, and the visitor expects beta's
		// provider name in it.
		Message message = new QueueReadRequest(Message.Type.ChangeProvAuthInfo).execute(alpha).getMessage();
		message.accept(new AbstractMessageVisitor() {
			@Override
			public void visit(ChangeProvAuthInfoMessage msg) {
				visited.add(msg.getNewProvider());
			}
		});
		assertEquals("PROV-BETA", visited.get(2));
	}

	@Test
	void idleTimeoutMaxReceiveSizeAndClientCertificate() throws Exception {
		// The pool's channel supplier records every channel it opens, so the test can see that the
		// first channel was closed and that a later one replaced it.
		RegistryStub stub = StubServer.get();
		TcpParams params = StubServer.params(stub);
		params.setIdleTimeout(2300);
		List<RegistryChannel> channels = new ArrayList<>();
		TcpChannelFactory tcp = new TcpChannelFactory(params);
		PooledPort pool = new PooledPort(() -> {
			RegistryChannel channel = tcp.createChannel();
			channels.add(channel);
			return channel;
		}, null, "alpha", "alpha-secret", 1, 1, 2);
		assertTrue(new DomainCheckRequest("i1.de").execute(pool).isSuccess());
		Thread.sleep(500);
		// The test expects the idle timeout to have closed the first channel after the sleep; the
		// next request must then succeed on a different channel.
		assertTrue(channels.get(0).isClosed());
		assertTrue(new DomainCheckRequest("i1.de").execute(pool).isSuccess());
		assertNotSame(channels.get(0), channels.get(channels.size() - 1));
		pool.shutdown();

		params = StubServer.params(stub);
		// The login answer is longer than 40 bytes, so receiving it fails with an IOException
		// naming the limit.
		params.setMaxReceiveSize(40);
		SinglePort port = new SinglePort(new TcpChannelFactory(params));
		IOException e = assertThrows(IOException.class, () -> login(port, "alpha"));
		assertTrue(e.getMessage().contains("larger than the configured length of 40 bytes"));

		// the name check takes the configured server name, not a reverse lookup of its address
		TcpParams byAddress = StubServer.params(stub);
		byAddress.setServerAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
		e = assertThrows(IOException.class, () -> login(new SinglePort(new TcpChannelFactory(byAddress)), "alpha"));
		assertTrue(e.getCause().getMessage().endsWith("does not match host name (127.0.0.1)"));

		// A separate stub that needs a client certificate: without a key store the login fails,
		// and with the PKCS12 key store and its password it succeeds.
		Properties settings = new Properties();
		settings.setProperty("client.auth", "need");
		RegistryStub certStub = StubServer.start(settings);
		TcpChannelFactory noCert = new TcpChannelFactory(StubServer.params(certStub));
		assertThrows(IOException.class, () -> login(new SinglePort(noCert), "alpha"));
		params = StubServer.params(certStub);
		params.setCertKeyStore(new File("stubs/registry-stub.p12"), "PKCS12", "stubpass");
		params.setCertPassword("stubpass");
		assertTrue(login(new SinglePort(new TcpChannelFactory(params)), "alpha").isSuccess());
		// This stub is not the shared one, so the test closes it itself.
		certStub.close();
	}
}
