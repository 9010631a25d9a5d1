/*
 * Stand-in for the registry server, which no machine here has. It is not part of the library: it
 * lets the client and the tests run against a registry that keeps real state in memory.
 *
 * It speaks what the client writes and reads: TLS, each message a 4-byte big-endian length and
 * the payload, XML (payload starting with "<") or key-value text, answered in the same encoding.
 * Accounts, port and key come from a properties file:
 *
 *   java stubs/RegistryStub.java stubs/registry-stub.properties
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class RegistryStub {

	private static final String NS_GLOBAL = "http://registry.denic.de/global/1.0";
	private static final String NS_DOMAIN = "http://registry.denic.de/domain/1.0";
	private static final String NS_CONTACT = "http://registry.denic.de/contact/1.0";
	private static final String NS_DNS_ENTRY = "http://registry.denic.de/dnsentry/1.0";
	private static final String NS_MESSAGE = "http://registry.denic.de/msg/1.0";
	private static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Contact fields in the order they are answered, by their XML names; the text keys are the
	 * same names in lower case. Address, postalCode, city and countryCode sit in the postal element.
	 */
	private static final String[] contactFields = {
		"handle", "type", "name", "organisation", "address", "postalCode", "city", "countryCode",
		"phone", "fax", "email", "sip", "remarks"
	};
	private static final String[] roles = { "holder", "admin-c", "tech-c", "zone-c" };
	private static final Pattern nsEntryPattern = Pattern.compile("(\\S+)\\s+IN\\s+(\\S+)\\s+(.+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern linePattern = Pattern.compile("\\s*([^:\\s]+)\\s*:\\s*(.*?)\\s*");

	private final Properties settings;
	private final SSLServerSocket serverSocket;
	private final SecureRandom random = new SecureRandom();

	// the registry's state, guarded by this
	private final Map<String, Map<String, List<String>>> contacts = new HashMap<>();
	private final Map<String, String> contactOwners = new HashMap<>();
	private final Map<String, Date> contactChanged = new HashMap<>();
	private final Map<String, Domain> domains = new HashMap<>();
	private final Map<String, List<QueueMessage>> queues = new HashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private long counter;

	private static class Domain {
		String name, ace, provider;
		Map<String, List<String>> data = new LinkedHashMap<>();
		String authInfo1Hash, authInfo2;
		Date authInfo1Expire, authInfo2Expire, changed;
	}

	private static class QueueMessage {
		String id, type, domain, ace, oldProvider, newProvider;
		Date created;
	}

	/** One request, its keys as the text form names them, whatever its encoding. */
	private static class Request {
		String action;
		boolean xml;
		Map<String, List<String>> keys = new LinkedHashMap<>();

		String get(String key) {
			List<String> values = keys.get(key);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		void add(String key, String value) {
			keys.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
	}

	/** The answer: result messages and, at most, one kind of data. */
	private static class Reply {
		List<String> codes = new ArrayList<>();
		List<String> texts = new ArrayList<>();
		String kind;
		Object data;
		String status;
		int count;
		boolean endSession;

		Reply fail(String code, String text) {
			codes.add(code);
			texts.add(text);
			return this;
		}

		Reply data(String theKind, Object theData) {
			kind = theKind;
			data = theData;
			return this;
		}
	}

	public RegistryStub(Properties theSettings) throws IOException, GeneralSecurityException {
		settings = theSettings;
		char[] password = settings.getProperty("keystore.password").toCharArray();
		KeyStore keyStore = KeyStore.getInstance(settings.getProperty("keystore.type", "PKCS12"));
		try (InputStream is = new FileInputStream(settings.getProperty("keystore.path"))) {
			keyStore.load(is, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		// client certificates are checked against the same key store
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		serverSocket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(
			Integer.parseInt(settings.getProperty("port", "0")));
		String clientAuth = settings.getProperty("client.auth", "none");
		serverSocket.setWantClientAuth(clientAuth.equals("want"));
		if (clientAuth.equals("need"))
			serverSocket.setNeedClientAuth(true);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Serves in a background thread, for tests. */
	public void start() {
		Thread t = new Thread(this::serve, "registry stand-in");
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	public void serve() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread t = new Thread(() -> session(socket), "registry stand-in session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** One connection is one session. */
	private void session(Socket socket) {
		String[] login = new String[2]; // user and provider once logged in
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			for (;;) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				String payload = new String(data, StandardCharsets.UTF_8);
				Request req = new Request();
				Reply reply;
				try {
					parse(payload, req);
					reply = handle(req, login);
				} catch (Exception e) {
					reply = new Reply().fail(req.xml ? "83000000004" : "63000000006", "request could not be read: " + e.getMessage());
				}
				byte[] answer = (req.xml ? toXml(req, reply) : toText(req, reply)).getBytes(StandardCharsets.UTF_8);
				out.writeInt(answer.length);
				out.write(answer);
				out.flush();
				if (reply.endSession)
					break;
			}
		} catch (IOException e) {
			// the client went away, which ends the session
		} finally {
			endSession(login);
		}
	}

	private synchronized void endSession(String[] login) {
		if (login[0] != null)
			sessions.merge(login[0], -1, Integer::sum);
		login[0] = null;
	}

	// ---- reading requests

	private static void parse(String payload, Request req) throws Exception {
		req.xml = payload.stripLeading().startsWith("<");
		if (!req.xml) {
			for (String line : payload.split("\r?\n")) {
				if (line.isBlank())
					continue;
				Matcher m = linePattern.matcher(line);
				if (!m.matches())
					throw new IOException("malformed line \"" + line + "\"");
				req.add(m.group(1).toLowerCase(), m.group(2));
			}
			String action = req.get("action");
			if (action != null && req.keys.containsKey("handle") && !req.keys.containsKey("domain"))
				action = "contact-" + action;
			req.action = action;
			return;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element root = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(payload))).getDocumentElement();
		for (Element el : children(root)) {
			String local = el.getLocalName();
			if (NS_GLOBAL.equals(el.getNamespaceURI()) && local.equals("ctid")) {
				req.add("ctid", el.getTextContent());
				continue;
			}
			if (NS_CONTACT.equals(el.getNamespaceURI()))
				req.action = "contact-" + local;
			else if (NS_MESSAGE.equals(el.getNamespaceURI()) && local.equals("delete"))
				req.action = "queue-delete";
			else
				req.action = local.replaceAll("AuthInfo(\\d)", "-authinfo$1");
			for (int i = 0; i < el.getAttributes().getLength(); i++) {
				Node attr = el.getAttributes().item(i);
				String name = attr.getNodeName().toLowerCase();
				req.add(name.equals("hash") ? "authinfohash" : name.equals("expire") ? "authinfoexpire" : name, attr.getNodeValue());
			}
			readXmlKeys(el, NS_DOMAIN.equals(el.getNamespaceURI()), req);
		}
	}

	private static void readXmlKeys(Element parent, boolean domain, Request req) {
		for (Element el : children(parent)) {
			String local = el.getLocalName();
			String text = el.getTextContent().trim();
			if (local.equals("dnsentry")) {
				readDnsEntry(el, req);
			} else if (local.equals("postal")) {
				readXmlKeys(el, domain, req);
			} else if (local.equals("contact")) {
				req.add(el.getAttribute("role"), text);
			} else if (local.equals("handle") && domain) {
				req.add("domain", text);
			} else if (local.equals("ace")) {
				req.add("domain-ace", text);
			} else {
				req.add(local.toLowerCase(), text);
				if (el.getAttribute("disclose").equals("true"))
					req.add("disclose", local.toLowerCase());
			}
		}
	}

	/** DNS entries are kept in their text form: nserver, nsentry and dnskey lines. */
	private static void readDnsEntry(Element el, Request req) {
		String type = el.getAttributeNS(NS_XSI, "type");
		type = type.substring(type.indexOf(':') + 1);
		String owner = text(el, "owner");
		Element rdata = children(el).stream().filter(e -> e.getLocalName().equals("rdata")).findFirst().get();
		if (type.equals("NS")) {
			String name = text(rdata, "nameserver");
			List<String> ips = new ArrayList<>();
			for (Element e : children(rdata))
				if (e.getLocalName().startsWith("address"))
					ips.add(e.getTextContent().trim());
			if (ips.isEmpty())
				req.add("nserver", name);
			for (String ip : ips)
				req.add("nserver", name + " " + ip);
		} else if (type.equals("MX")) {
			req.add("nsentry", owner + " IN MX " + text(rdata, "preference") + " " + text(rdata, "exchange"));
		} else if (type.equals("DNSKEY")) {
			req.add("dnskey", text(rdata, "flags") + " " + text(rdata, "protocol") + " " + text(rdata, "algorithm") + " " + text(rdata, "publicKey"));
		} else {
			req.add("nsentry", owner + " IN " + type + " " + text(rdata, "address"));
		}
	}

	private static List<Element> children(Node node) {
		List<Element> list = new ArrayList<>();
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	private static String text(Element parent, String local) {
		for (Element el : children(parent))
			if (el.getLocalName().equals(local))
				return el.getTextContent().trim();
		return null;
	}

	// ---- the registry's rules

	private synchronized Reply handle(Request req, String[] login) throws Exception {
		Reply reply = new Reply();
		String action = req.action == null ? "" : req.action;
		if (action.equals("login")) {
			endSession(login);
			String user = req.get("user");
			String password = user == null ? null : settings.getProperty("account." + user + ".password");
			if (password == null || !password.equals(req.get("password")))
				return reply.fail("63100064002", "Given username or password is wrong");
			int max = Integer.parseInt(settings.getProperty("account." + user + ".sessions", "10"));
			if (sessions.getOrDefault(user, 0) >= max)
				return reply.fail("73100000005", "Too many logins for user " + user);
			sessions.merge(user, 1, Integer::sum);
			login[0] = user;
			login[1] = settings.getProperty("account." + user + ".provider", user);
			return reply;
		}
		if (login[0] == null)
			return reply.fail("83000000010", "Not logged in");
		String provider = login[1];
		if (action.equals("logout")) {
			endSession(login);
			reply.endSession = true;
			return reply;
		}
		if (action.startsWith("contact-"))
			return handleContact(action.substring(8), req, provider, reply);
		if (action.equals("queue-read") || action.equals("queue-delete"))
			return handleQueue(action, req, provider, reply);
		String name = req.get("domain");
		if (name == null)
			return reply.fail("63000042010", "Domain key is missing");
		Domain domain = domains.get(name.toLowerCase());
		if (action.equals("check")) {
			reply.status = domain == null ? "free" : "connect";
			Domain checked = domain;
			if (checked == null) {
				checked = new Domain();
				checked.name = name;
				checked.ace = req.get("domain-ace");
			}
			return reply.data("domain-check", checked);
		}
		if (action.equals("create")) {
			if (domain != null)
				return reply.fail("63310062004", "Domain " + name + " already exists");
			domain = new Domain();
			domain.name = name;
			domain.ace = req.get("domain-ace") == null ? name : req.get("domain-ace");
			if (!setDomainData(domain, req, reply))
				return reply;
			domain.provider = provider;
			domains.put(name.toLowerCase(), domain);
			return reply;
		}
		if (domain == null)
			return reply.fail("63300062009", "Requested domain does not exist");
		if (action.equals("info"))
			return reply.data("domain-info", domain);
		if (action.equals("chprov"))
			return changeProvider(domain, req, provider, reply);
		if (!provider.equals(domain.provider))
			return reply.fail("63300022003", "Domain is maintained by a different provider");
		switch (action) {
		case "update":
		case "chholder":
			setDomainData(domain, req, reply);
			return reply;
		case "delete":
			domains.remove(name.toLowerCase());
			queue(provider, "domainDelete", domain, null);
			return reply;
		case "transit":
			domain.provider = null;
			if ("true".equals(req.get("disconnect")))
				domain.data.keySet().removeAll(List.of("nserver", "nsentry", "dnskey"));
			domain.changed = new Date();
			return reply;
		case "migrate-descr":
			if (!contacts.containsKey(req.get("holder")))
				return reply.fail("53000060009", "Requested contact(s) do not exist");
			domain.data.put("holder", List.of(req.get("holder")));
			domain.changed = new Date();
			return reply;
		case "create-authinfo1":
			if (req.get("authinfohash") == null)
				return reply.fail("63391048502", "Domain-AuthInfo-Hash missing");
			domain.authInfo1Hash = req.get("authinfohash");
			domain.authInfo1Expire = req.get("authinfoexpire") != null ? day(req.get("authinfoexpire"))
				: new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
			return reply.data("authinfo1", domain);
		case "delete-authinfo1":
			if (domain.authInfo1Hash == null)
				return reply.fail("63392068709", "Domain-AuthInfo1 does not exist");
			domain.authInfo1Hash = null;
			domain.authInfo1Expire = null;
			return reply;
		case "create-authinfo2":
			byte[] bytes = new byte[8];
			random.nextBytes(bytes);
			domain.authInfo2 = String.format("%016x", new BigInteger(1, bytes));
			domain.authInfo2Expire = new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
			// AuthInfo2 is only printed to standard output here, whereas the registry sends it to
			// the domain holder by post.
			System.out.println("auth info 2 of " + domain.name + ", sent by letter to its holder: " + domain.authInfo2);
			queue(provider, "authInfo2Notify", domain, null);
			return reply;
		default:
			return reply.fail("63000060102", "Value of field Action is inadmissible");
		}
	}

	private Reply changeProvider(Domain domain, Request req, String provider, Reply reply) throws Exception {
		String authInfo = req.get("authinfo");
		boolean matches = authInfo != null && ((domain.authInfo1Hash != null
			&& domain.authInfo1Hash.equalsIgnoreCase(hash(authInfo))) || authInfo.equals(domain.authInfo2));
		if (!matches)
			return reply.fail("63370088701", "AuthInfo does not match that in the database");
		if (!setDomainData(domain, req, reply))
			return reply;
		String oldProvider = domain.provider;
		domain.provider = provider;
		domain.authInfo1Hash = null;
		domain.authInfo1Expire = null;
		domain.authInfo2 = null;
		domain.authInfo2Expire = null;
		if (oldProvider != null)
			queue(oldProvider, "chprovAuthInfo", domain, new String[] { oldProvider, provider });
		return reply;
	}

	/** Takes contacts and DNS entries from the request; every contact must exist. */
	private boolean setDomainData(Domain domain, Request req, Reply reply) {
		for (String role : roles)
			for (String handle : req.keys.getOrDefault(role, List.of()))
				if (!contacts.containsKey(handle)) {
					reply.fail("53000060009", "Requested contact(s) do not exist: " + handle);
					return false;
				}
		domain.data.clear();
		for (String key : new String[] { "holder", "admin-c", "tech-c", "zone-c", "nserver", "nsentry", "dnskey" })
			if (req.keys.containsKey(key))
				domain.data.put(key, new ArrayList<>(req.keys.get(key)));
		domain.changed = new Date();
		return true;
	}

	private Reply handleContact(String action, Request req, String provider, Reply reply) {
		String handle = req.get("handle");
		Map<String, List<String>> contact = contacts.get(handle);
		if (action.equals("check")) {
			reply.status = contact == null ? "free" : "exist";
			return reply.data("contact-check", handle);
		}
		if (action.equals("create") && contact != null)
			return reply.fail("63000000007", "Contact " + handle + " already exists");
		if (!action.equals("create") && contact == null)
			return reply.fail("53000060009", "Requested contact(s) do not exist");
		if (action.equals("info"))
			return reply.data("contact-info", handle);
		if (action.equals("update") && !provider.equals(contactOwners.get(handle)))
			return reply.fail("63200020603", "Contact is maintained by a different provider");
		if (!action.equals("create") && !action.equals("update"))
			return reply.fail("63000060102", "Value of field Action is inadmissible");
		contact = new LinkedHashMap<>();
		for (String field : contactFields) {
			List<String> values = req.keys.get(field.toLowerCase());
			if (values != null)
				contact.put(field.toLowerCase(), values);
		}
		Set<String> disclose = new LinkedHashSet<>();
		for (String value : req.keys.getOrDefault("disclose", List.of()))
			for (String token : value.toLowerCase().split("[\\s,]+"))
				if (!token.isEmpty())
					disclose.add(token);
		contact.put("disclose", new ArrayList<>(disclose));
		contacts.put(handle, contact);
		contactOwners.put(handle, provider);
		contactChanged.put(handle, new Date());
		return reply;
	}

	private Reply handleQueue(String action, Request req, String provider, Reply reply) {
		List<QueueMessage> queue = queues.computeIfAbsent(provider, p -> new ArrayList<>());
		if (action.equals("queue-delete")) {
			if (!queue.removeIf(m -> m.id.equals(req.get("msgid"))))
				return reply.fail("63650063609", "No message to be read found in queue");
			return reply;
		}
		reply.count = queue.size();
		String type = req.get("msgtype");
		for (QueueMessage m : queue)
			if (type == null || m.type.equalsIgnoreCase(type))
				return reply.data("queue", m);
		return reply.data("queue", null);
	}

	private void queue(String provider, String type, Domain domain, String[] providers) {
		QueueMessage m = new QueueMessage();
		m.id = String.valueOf(++counter);
		m.type = type;
		m.domain = domain.name;
		m.ace = domain.ace;
		m.created = new Date();
		if (providers != null) {
			m.oldProvider = providers[0];
			m.newProvider = providers[1];
		}
		queues.computeIfAbsent(provider, p -> new ArrayList<>()).add(m);
	}

	private static String hash(String authInfo) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(authInfo.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest)
			sb.append(String.format("%02X", b));
		return sb.toString();
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		df.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		return df;
	}

	/** A day as yyyymmdd, at midnight in the registry's time zone. */
	private static Date day(String text) throws ParseException {
		return format("yyyyMMdd").parse(text);
	}

	private static String dateTime(Date date) {
		return format("yyyy-MM-dd'T'HH:mm:ssXXX").format(date);
	}

	// ---- writing answers

	private synchronized String toText(Request req, Reply reply) {
		StringBuilder sb = new StringBuilder();
		line(sb, "result", result(reply));
		line(sb, "stid", String.valueOf(++counter));
		line(sb, "ctid", req.get("ctid"));
		for (int i = 0; i < reply.codes.size(); i++)
			line(sb, level(reply.codes.get(i)), reply.codes.get(i) + " " + reply.texts.get(i));
		if ("contact-check".equals(reply.kind)) {
			line(sb, "handle", (String) reply.data);
			line(sb, "status", reply.status);
		} else if ("contact-info".equals(reply.kind)) {
			contactText(sb, (String) reply.data);
		} else if ("domain-check".equals(reply.kind)) {
			Domain d = (Domain) reply.data;
			line(sb, "domain", d.name);
			line(sb, "domain-ace", d.ace);
			line(sb, "status", reply.status);
		} else if ("domain-info".equals(reply.kind)) {
			Domain d = (Domain) reply.data;
			line(sb, "domain", d.name);
			line(sb, "domain-ace", d.ace);
			line(sb, "status", "connect");
			line(sb, "regaccid", d.provider);
			for (String key : new String[] { "nserver", "nsentry", "dnskey" })
				for (String value : d.data.getOrDefault(key, List.of()))
					line(sb, key, value);
			line(sb, "changed", dateTime(d.changed));
			line(sb, "authinfo1", d.authInfo1Expire == null ? null : dateTime(d.authInfo1Expire));
			line(sb, "authinfo2", d.authInfo2Expire == null ? null : dateTime(d.authInfo2Expire));
			for (String role : roles)
				for (String handle : d.data.getOrDefault(role, List.of())) {
					sb.append('[').append(role).append("]\n");
					contactText(sb, handle);
				}
		} else if ("authinfo1".equals(reply.kind)) {
			line(sb, "authinfoexpire", format("yyyy-MM-dd'T'HH:mmXXX").format(((Domain) reply.data).authInfo1Expire));
		} else if ("queue".equals(reply.kind)) {
			line(sb, "msgcnt", String.valueOf(reply.count));
			QueueMessage m = (QueueMessage) reply.data;
			if (m != null) {
				line(sb, "msgid", m.id);
				line(sb, "msgtype", m.type);
				line(sb, "msgtime", dateTime(m.created));
				line(sb, "domain", m.domain);
				line(sb, "domain-ace", m.ace);
				line(sb, "chprov-from", m.oldProvider);
				line(sb, "chprov-to", m.newProvider);
			}
		}
		return sb.toString();
	}

	private void contactText(StringBuilder sb, String handle) {
		Map<String, List<String>> contact = contacts.get(handle);
		line(sb, "handle", handle);
		for (String field : contactFields)
			if (!field.equals("handle"))
				for (String value : contact.getOrDefault(field.toLowerCase(), List.of()))
					line(sb, field.toLowerCase(), value);
		if (!contact.get("disclose").isEmpty())
			line(sb, "disclose", String.join(", ", contact.get("disclose")));
		line(sb, "changed", dateTime(contactChanged.get(handle)));
	}

	private static void line(StringBuilder sb, String key, String value) {
		if (value != null)
			sb.append(key).append(": ").append(value).append('\n');
	}

	private static String result(Reply reply) {
		char worst = '0';
		for (String code : reply.codes)
			worst = (char) Math.max(worst, code.charAt(0));
		return worst >= '7' ? "exception" : worst >= '5' ? "failed" : "success";
	}

	private static String level(String code) {
		return new String[] { "info", "info", "info", "warning", "warning", "error", "error", "fatalerror", "fatalerror" }[code.charAt(0) - '0'];
	}

	private synchronized String toXml(Request req, Reply reply) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<registry-response xmlns=\"").append(NS_GLOBAL)
			.append("\" xmlns:tr=\"http://registry.denic.de/transaction/1.0\" xmlns:contact=\"").append(NS_CONTACT)
			.append("\" xmlns:domain=\"").append(NS_DOMAIN).append("\" xmlns:dnsentry=\"").append(NS_DNS_ENTRY)
			.append("\" xmlns:msg=\"").append(NS_MESSAGE).append("\" xmlns:xsi=\"").append(NS_XSI).append("\">\n<tr:transaction>\n");
		element(sb, "tr:stid", String.valueOf(++counter));
		element(sb, "tr:ctid", req.get("ctid"));
		element(sb, "tr:result", result(reply));
		for (int i = 0; i < reply.codes.size(); i++) {
			sb.append("<tr:message level=\"").append(level(reply.codes.get(i))).append("\" code=\"")
				.append(reply.codes.get(i)).append("\">");
			element(sb, "tr:text", reply.texts.get(i));
			sb.append("</tr:message>\n");
		}
		if (reply.kind != null) {
			sb.append("<tr:data>\n");
			if (reply.kind.equals("contact-check")) {
				sb.append("<contact:checkData>");
				element(sb, "contact:handle", (String) reply.data);
				element(sb, "contact:status", reply.status);
				sb.append("</contact:checkData>\n");
			} else if (reply.kind.equals("contact-info")) {
				sb.append("<contact:infoData>");
				contactXml(sb, (String) reply.data);
				sb.append("</contact:infoData>\n");
			} else if (reply.kind.equals("domain-check")) {
				Domain d = (Domain) reply.data;
				sb.append("<domain:checkData>");
				element(sb, "domain:handle", d.name);
				element(sb, "domain:ace", d.ace);
				element(sb, "domain:status", reply.status);
				sb.append("</domain:checkData>\n");
			} else if (reply.kind.equals("domain-info")) {
				domainXml(sb, (Domain) reply.data);
			} else if (reply.kind.equals("authinfo1")) {
				sb.append("<domain:createAuthInfo1Data>");
				element(sb, "domain:expire", dateTime(((Domain) reply.data).authInfo1Expire));
				sb.append("</domain:createAuthInfo1Data>\n");
			} else if (reply.kind.equals("queue")) {
				QueueMessage m = (QueueMessage) reply.data;
				sb.append("<msg:message msgcnt=\"").append(reply.count).append('"');
				if (m != null) {
					sb.append(" msgid=\"").append(m.id).append("\" msgtime=\"").append(dateTime(m.created)).append("\">");
					sb.append("<msg:").append(m.type).append("><msg:domain>");
					element(sb, "msg:handle", m.domain);
					element(sb, "msg:ace", m.ace);
					sb.append("</msg:domain>");
					element(sb, "msg:old", m.oldProvider);
					element(sb, "msg:new", m.newProvider);
					sb.append("</msg:").append(m.type).append("></msg:message>\n");
				} else {
					sb.append("/>\n");
				}
			}
			sb.append("</tr:data>\n");
		}
		return sb.append("</tr:transaction>\n</registry-response>\n").toString();
	}

	private void domainXml(StringBuilder sb, Domain d) {
		sb.append("<domain:infoData>");
		element(sb, "domain:handle", d.name);
		element(sb, "domain:ace", d.ace);
		element(sb, "domain:status", "connect");
		element(sb, "domain:regAccId", d.provider);
		for (String role : roles)
			for (String handle : d.data.getOrDefault(role, List.of())) {
				sb.append("<domain:contact role=\"").append(role).append("\">");
				contactXml(sb, handle);
				sb.append("</domain:contact>");
			}
		Map<String, List<String>> nameServers = new LinkedHashMap<>();
		for (String line : d.data.getOrDefault("nserver", List.of())) {
			String[] parts = line.trim().split("\\s+");
			List<String> ips = nameServers.computeIfAbsent(parts[0], n -> new ArrayList<>());
			if (parts.length > 1)
				ips.add(parts[1]);
		}
		for (Map.Entry<String, List<String>> e : nameServers.entrySet()) {
			dnsEntryStart(sb, "NS", d.ace);
			element(sb, "dnsentry:nameserver", e.getKey());
			for (String ip : e.getValue())
				element(sb, ip.contains(":") ? "dnsentry:addressV6" : "dnsentry:address", ip);
			sb.append("</dnsentry:rdata></dnsentry:dnsentry>");
		}
		for (String line : d.data.getOrDefault("nsentry", List.of())) {
			Matcher m = nsEntryPattern.matcher(line);
			if (!m.matches())
				continue;
			String type = m.group(2).toUpperCase();
			dnsEntryStart(sb, type, m.group(1));
			if (type.equals("MX")) {
				String[] parts = m.group(3).trim().split("\\s+");
				element(sb, "dnsentry:preference", parts[0]);
				element(sb, "dnsentry:exchange", parts[parts.length - 1]);
			} else {
				element(sb, "dnsentry:address", m.group(3).trim());
			}
			sb.append("</dnsentry:rdata></dnsentry:dnsentry>");
		}
		for (String line : d.data.getOrDefault("dnskey", List.of())) {
			String[] parts = line.trim().split("\\s+");
			dnsEntryStart(sb, "DNSKEY", d.ace);
			Iterator<String> names = List.of("flags", "protocol", "algorithm", "publicKey").iterator();
			for (int i = 0; i < parts.length && names.hasNext(); i++)
				element(sb, "dnsentry:" + names.next(), parts[i]);
			sb.append("</dnsentry:rdata></dnsentry:dnsentry>");
		}
		element(sb, "domain:changed", dateTime(d.changed));
		element(sb, "domain:authInfo1", d.authInfo1Expire == null ? null : dateTime(d.authInfo1Expire));
		element(sb, "domain:authInfo2", d.authInfo2Expire == null ? null : dateTime(d.authInfo2Expire));
		sb.append("</domain:infoData>\n");
	}

	private static void dnsEntryStart(StringBuilder sb, String type, String owner) {
		sb.append("<dnsentry:dnsentry xsi:type=\"dnsentry:").append(type).append("\">");
		element(sb, "dnsentry:owner", owner);
		sb.append("<dnsentry:rdata>");
	}

	private void contactXml(StringBuilder sb, String handle) {
		Map<String, List<String>> contact = contacts.get(handle);
		List<String> disclose = contact.get("disclose");
		element(sb, "contact:handle", handle);
		for (int i = 1; i < contactFields.length; i++) {
			String field = contactFields[i];
			if (field.equals("address"))
				sb.append("<contact:postal>");
			for (String value : contact.getOrDefault(field.toLowerCase(), List.of())) {
				sb.append("<contact:").append(field).append(" disclose=\"")
					.append(disclose.contains(field.toLowerCase())).append("\">");
				sb.append(escape(value)).append("</contact:").append(field).append('>');
			}
			if (field.equals("countryCode"))
				sb.append("</contact:postal>");
		}
		element(sb, "contact:changed", dateTime(contactChanged.get(handle)));
	}

	private static void element(StringBuilder sb, String name, String text) {
		if (text != null)
			sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		try (InputStream is = new FileInputStream(args.length > 0 ? args[0] : "stubs/registry-stub.properties")) {
			settings.load(is);
		}
		RegistryStub stub = new RegistryStub(settings);
		System.out.println("registry stand-in listening on port " + stub.getPort());
		stub.serve();
	}
}
