/*
 * Opens TLS connections to the configured registry server and wraps each one in a TcpChannel. The
 * SSL socket factory is built on the first call from the key store, trust store, algorithms and
 * protocol current at that moment, and is reused afterwards. Each call works on its own copy of
 * the parameters. After connecting, it sets the socket options, optionally checks the server
 * certificate's common names against the server name, forces the handshake, and turns security
 * failures into IOException.
 */
package de.evdanor.rritoolkit.tcp;

import de.evdanor.rritoolkit.ChannelFactory;
import de.evdanor.rritoolkit.RegistryChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

public class TcpChannelFactory implements ChannelFactory {

	private TcpParams params;
	private SSLSocketFactory socketFactory;
	
	public TcpChannelFactory(TcpParams theParams) {
		params = theParams;
	}
	
	public RegistryChannel createChannel() throws IOException {
		try {
			SSLSocketFactory sf;
			TcpParams p;
			// The copy and the lazy factory setup share one lock, so concurrent callers build the
			// factory only once and each sees consistent parameters.
			synchronized (this) {
				p = new TcpParams(params); // clone instance to protect assigned data
				if (socketFactory == null) {
					KeyManagerFactory kmFactory = null;
					KeyStore certKeyStore = p.getCertKeyStore();
					if (certKeyStore != null) {
						kmFactory = KeyManagerFactory.getInstance(p.getCertAlgorithm());
						kmFactory.init(certKeyStore, p.getCertPassword().toCharArray());
					}
					TrustManagerFactory tmFactory = null;
					KeyStore trustKeyStore = p.getTrustKeyStore();
					if (trustKeyStore != null) {
						tmFactory = TrustManagerFactory.getInstance(p.getTrustAlgorithm());
						tmFactory.init(trustKeyStore);
					}
					SSLContext context = SSLContext.getInstance(p.getProtocol());
					// Passing null for either manager array lets the SSL context use its default
					// key or trust managers.
					context.init(
						kmFactory != null? kmFactory.getKeyManagers(): null,
						tmFactory != null? tmFactory.getTrustManagers(): null,
						null);
					socketFactory = context.getSocketFactory();
				}
				sf = socketFactory;
			}
			SSLSocket socket =
				(SSLSocket)sf.createSocket(p.getServerAddress(), p.getServerPort());
			// The receive timeout is in milliseconds, and 0 leaves reads without a timeout.
			socket.setSoTimeout(p.getReceiveTimeout());
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			// getSession inside the check already triggers the handshake, so the call below only
			// forces it when the check is turned off.
			if (p.verifyServerName())
				verifyServerName(socket);
			socket.getSession(); // do the handshake
			return new TcpChannel(p, socket);
		}
		catch (GeneralSecurityException e) {
			throw new IOException(
				"failed to create channel due to security problems. See causing exception for details", e);
		}
	}

	/**
	 * Compares only CN attributes of the peer subject, ignoring case, against the configured
	 * server name (its address text if it was configured as an address), with no name lookup.
	 * A subject that cannot be parsed counts as having no CN, and having no CN always fails.
	 */
	private void verifyServerName(SSLSocket socket)
	throws IOException, GeneralSecurityException {
		// get the list of common names from the cert
		SSLSession session = socket.getSession();
		X500Principal principal = (X500Principal)session.getPeerPrincipal();
		List<String> commonNames = new ArrayList<String>();
		try {
			// The RFC 2253 form is parsed into RDNs so that each CN attribute can be read on its
			// own, even when the subject has several.
			LdapName name = new LdapName(principal.getName(X500Principal.RFC2253));
			for (Rdn rdn : name.getRdns())
				if (rdn.getType().equals("CN")) {
					Object value = rdn.getValue();
					// CN values that are not strings, such as hex-encoded binary values, are
					// skipped.
					if (value instanceof String)
						commonNames.add((String)value);
				}
		}
		catch (InvalidNameException e) {}
		boolean failed = true;
		String hostName = null;
		if (!commonNames.isEmpty()) {
			// Port 0 is needed only to build the address; getHostString yields the name the
			// address was created with, or else its literal text.
			hostName = new InetSocketAddress(socket.getInetAddress(), 0).getHostString();
			for (String cn : commonNames)
				if (hostName.equalsIgnoreCase(cn)) {
					failed = false;
					break;
				}
		}
		if (failed) {
			if (commonNames.isEmpty())
				throw new GeneralSecurityException(
					"Server certificate does not contain a common name, which is required for host name verification");
			StringBuilder sb = new StringBuilder();
			sb.append("common name of server (");
			boolean first = true;
			for (String name : commonNames) {
				if (first) first = false;
				else sb.append(", ");
				sb.append(name);
			}
			sb.append(") does not match host name (").append(hostName).append(")");
			throw new GeneralSecurityException(sb.toString());
		}
	}
}
