/*
 * Connects a TcpChannel to a local server socket and checks that send frames the payload as a
 * 4-byte length followed by its bytes. It also checks that after 300 ms without traffic the
 * channel closes itself: the peer then reads end of stream, and a further send throws IOException.
 */
package de.evdanor.rritoolkit.tcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

public class TcpChannelTest {

	@Test
	void idleChannelIsClosedByTheMonitor() throws Exception {
		try (ServerSocket server = new ServerSocket(0);
			Socket client = new Socket("localhost", server.getLocalPort());
			Socket peer = server.accept()) {
			// The 5-second read timeout bounds how long the test waits for the channel to be
			// closed.
			peer.setSoTimeout(5000);
			TcpParams params = new TcpParams();
			params.setIdleTimeout(300);
			TcpChannel channel = new TcpChannel(params, client);
			channel.send(new byte[] { 1, 2 }, false);
			DataInputStream in = new DataInputStream(peer.getInputStream());
			assertEquals(2, in.readInt());
			byte[] data = new byte[2];
			in.readFully(data);
			assertArrayEquals(new byte[] { 1, 2 }, data);
			// the monitor closes the socket once the channel was idle for 300 ms
			assertEquals(-1, in.read());
			assertTrue(channel.isClosed());
			assertThrows(IOException.class, () -> channel.send(new byte[1], false));
		}
	}
}
