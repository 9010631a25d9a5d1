package de.evdanor.rritoolkit;

import de.evdanor.rritoolkit.tcp.TcpParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import stubs.RegistryStub;

/**
 * Starts the registry stand-in from stubs/ on a free port and writes client properties for it.
 */
public class StubServer {
	private static RegistryStub shared;

	/** One stand-in shared by all tests, with the settings of stubs/registry-stub.properties. */
	public static synchronized RegistryStub get() throws Exception {
		if (shared == null)
			shared = start(new Properties());
		return shared;
	}

	/** A stand-in of its own, the given settings on top of the shipped ones. */
	public static RegistryStub start(Properties extra) throws Exception {
		Properties settings = load("stubs/registry-stub.properties");
		settings.setProperty("port", "0");
		settings.putAll(extra);
		RegistryStub stub = new RegistryStub(settings);
		stub.start();
		return stub;
	}

	/** The client properties of stubs/alpha.properties, for the given stand-in and account. */
	public static Properties clientProperties(RegistryStub stub, String user, boolean xml) throws IOException {
		Properties props = load("stubs/alpha.properties");
		props.setProperty("tcp.server.port", String.valueOf(stub.getPort()));
		props.setProperty("user", user);
		props.setProperty("password", user + "-secret");
		props.setProperty("xml", xml ? "yes" : "no");
		return props;
	}

	public static String clientFile(RegistryStub stub, String user, boolean xml) throws IOException {
		return clientFile(clientProperties(stub, user, xml));
	}

	/** Writes client properties to a temporary file and returns its path. */
	public static String clientFile(Properties props) throws IOException {
		File file = File.createTempFile("client", ".properties");
		file.deleteOnExit();
		try (OutputStream os = new FileOutputStream(file)) {
			props.store(os, null);
		}
		return file.getPath();
	}

	public static TcpParams params(RegistryStub stub) throws Exception {
		TcpParams params = new TcpParams();
		params.setupFromProperties(clientProperties(stub, "alpha", true), "tcp.");
		return params;
	}

	private static Properties load(String path) throws IOException {
		Properties props = new Properties();
		try (InputStream is = new FileInputStream(path)) {
			props.load(is);
		}
		return props;
	}
}
