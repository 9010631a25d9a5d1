/*
 * Holds the connection settings that TcpChannelFactory and TcpChannel read: server address and
 * port, TLS protocol, key and trust stores with their algorithms, the server name check, the
 * maximum message size, and the receive and idle timeouts. Values are set through setters, either
 * directly or from a Properties object whose keys share a common prefix. The copy constructor lets
 * the factory take a snapshot for each connection, so later changes to one instance do not reach
 * channels already created. Numeric settings default to 0, which TcpChannel treats as no size
 * limit and no idle timeout.
 */
package de.evdanor.rritoolkit.tcp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

public class TcpParams {

	private InetAddress serverAddress;
	private int serverPort;
	private String protocol, clientCertAlgorithm, trustedCertsAlgorithm;
	private String certPassword;
	private KeyStore certKeyStore, trustKeyStore;
	private boolean verifyServerName;
	private int maxReceiveSize, receiveTimeout;
	private long idleTimeout;
	
	/**
	 * Defaults are TLS with SunX509 for both key and trust managers, and server name checking is
	 * on; the port and timeouts start at 0.
	 */
	public TcpParams() {
		protocol = "TLS";
		clientCertAlgorithm = "SunX509";
		trustedCertsAlgorithm = "SunX509";
		verifyServerName = true;
	}
	
	/**
	 * Copies field by field; the KeyStore objects are shared rather than duplicated, so changes to
	 * a store's entries show in both instances.
	 */
	public TcpParams(TcpParams other) {
		serverAddress = other.serverAddress;
		serverPort = other.serverPort;
		protocol = other.protocol;
		clientCertAlgorithm = other.clientCertAlgorithm;
		trustedCertsAlgorithm = other.trustedCertsAlgorithm;
		certPassword = other.certPassword;
		certKeyStore = other.certKeyStore;
		trustKeyStore = other.trustKeyStore;
		verifyServerName = other.verifyServerName;
		maxReceiveSize = other.maxReceiveSize;
		receiveTimeout = other.receiveTimeout;
		idleTimeout = other.idleTimeout;
	}
	
	public void setServerAddress(InetAddress address) {
		serverAddress = address;
	}
	
	public InetAddress getServerAddress() {
		return serverAddress;
	}
	
	public void setServerPort(int port) {
		serverPort = port;
	}
	
	public int getServerPort() {
		return serverPort;
	}
	
	/**
	 * Upper bound in bytes for a received message; 0 or less turns off the check in
	 * TcpChannel.receive.
	 */
	public void setMaxReceiveSize(int maxSize) {
		maxReceiveSize = maxSize;
	}
	
	public int getMaxReceiveSize() {
		return maxReceiveSize;
	}
	
	/**
	 * Milliseconds passed to Socket.setSoTimeout, where 0 means reads wait indefinitely.
	 */
	public void setReceiveTimeout(int timeout) {
		receiveTimeout = timeout;
	}
	
	public int getReceiveTimeout() {
		return receiveTimeout;
	}
	
	/**
	 * Milliseconds a channel may stay unused before it is closed, where 0 turns idle closing off.
	 */
	public void setIdleTimeout(long timeout) {
		idleTimeout = timeout;
	}
	
	public long getIdleTimeout() {
		return idleTimeout;
	}
	
	public void setProtocol(String theProtocol) {
		protocol = theProtocol;
	}
	
	public String getProtocol() {
		return protocol;
	}
	
	public void setCertAlgorithm(String algorithm) {
		clientCertAlgorithm = algorithm;
	}
	
	public String getCertAlgorithm() {
		return clientCertAlgorithm;
	}
	
	public void setTrustAlgorithm(String algorithm) {
		trustedCertsAlgorithm = algorithm;
	}
	
	public String getTrustAlgorithm() {
		return trustedCertsAlgorithm;
	}
	
	private static KeyStore loadKeyStore(InputStream is, String storeType,
	String storePassword)
	throws IOException, GeneralSecurityException{
		// A null type falls back to the JVM's default key store type, and a null password is
		// passed to load as null.
		if (storeType == null)
			storeType = KeyStore.getDefaultType();
		KeyStore store = KeyStore.getInstance(storeType);
		store.load(is, storePassword == null? null: storePassword.toCharArray());
		return store;
	}
	
	private static KeyStore loadKeyStore(File file, String storeType,
	String storePassword)
	throws IOException, GeneralSecurityException{
		// try-with-resources closes the file stream even when loading fails.
		try (InputStream is = new FileInputStream(file)) {
			return loadKeyStore(is, storeType, storePassword);
		}
	}
	
	public void setCertKeyStore(KeyStore keyStore) {
		certKeyStore = keyStore;
	}
	
	public void setCertKeyStore(InputStream is, String storeType,
	String storePassword)
	throws IOException, GeneralSecurityException{
		certKeyStore = loadKeyStore(is, storeType, storePassword);
	}
	
	public void setCertKeyStore(File file, String storeType,
	String storePassword)
	throws IOException, GeneralSecurityException{
		certKeyStore = loadKeyStore(file, storeType, storePassword);
	}
	
	public KeyStore getCertKeyStore() {
		return certKeyStore;
	}
	
	/**
	 * Password for the private keys in the certificate key store, used when the key manager
	 * factory is initialised.
	 */
	public void setCertPassword(String password) {
		certPassword = password;
	}
	
	public String getCertPassword() {
		return certPassword;
	}
	
	public void setTrustKeyStore(KeyStore keyStore) {
		trustKeyStore = keyStore;
	}

	public void setTrustKeyStore(InputStream is, String storeType,
	String storePassword)
	throws IOException, GeneralSecurityException{
		trustKeyStore = loadKeyStore(is, storeType, storePassword);
	}
	
	public void setTrustKeyStore(File file, String storeType,
	String storePassword)
	throws IOException, GeneralSecurityException{
		trustKeyStore = loadKeyStore(file, storeType, storePassword);
	}
	
	public KeyStore getTrustKeyStore() {
		return trustKeyStore;
	}
	
	public void setVerifyServerName(boolean verify) {
		verifyServerName = verify;
	}
	
	public boolean verifyServerName() {
		return verifyServerName;
	}
	
	public void setupFromProperties(Properties props, String prefix)
	throws IOException, GeneralSecurityException, NumberFormatException {
		// Each key is the prefix followed by a fixed name, so with prefix "rri." the port is read
		// from "rri.server.port". The host is resolved here, so a lookup failure surfaces as an
		// IOException from this method.
		setServerAddress(InetAddress.getByName(props.getProperty(prefix + "server.name")));
		// A missing or non-numeric port throws NumberFormatException.
		setServerPort(Integer.parseInt(props.getProperty(prefix + "server.port")));
		String temp = props.getProperty(prefix + "protocol");
		if (temp != null)
			setProtocol(temp);
		temp = props.getProperty(prefix + "cert.algorithm");
		if (temp != null)
			setCertAlgorithm(temp);
		temp = props.getProperty(prefix + "cert.keystore.path");
		if (temp != null) {
			String type = props.getProperty(prefix + "cert.keystore.type");
			String password = props.getProperty(prefix + "cert.keystore.password");
			setCertKeyStore(new File(temp), type, password);
		}
		// Unlike the other optional keys, the certificate password is always assigned, so an
		// absent key resets it to null.
		setCertPassword(props.getProperty(prefix + "cert.password"));
		temp = props.getProperty(prefix + "trust.keystore.path");
		if (temp != null) {
			String type = props.getProperty(prefix + "trust.keystore.type");
			String password = props.getProperty(prefix + "trust.keystore.password");
			setTrustKeyStore(new File(temp), type, password);
		}
		temp = props.getProperty(prefix + "trust.verifyname");
		if (temp != null) {
			temp = temp.toLowerCase();
			// Any value other than yes or true, in any letter case, turns the check off.
			setVerifyServerName(temp.equals("yes") || temp.equals("true"));
		}
		// No key is read for the maximum receive size, so it keeps its current value.
		temp = props.getProperty(prefix + "timeout.receive");
		if (temp != null)
			setReceiveTimeout(Integer.parseInt(temp));
		temp = props.getProperty(prefix + "timeout.idle");
		if (temp != null)
			setIdleTimeout(Long.parseLong(temp));
	}
}
