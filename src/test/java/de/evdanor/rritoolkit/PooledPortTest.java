package de.evdanor.rritoolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evdanor.rritoolkit.request.ContactCheckRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The pool's handling of failed sends and refused logins, on channels that answer in key-value
 * text without a network.
 */
public class PooledPortTest {
	private final List<FakeChannel> channels = new ArrayList<>();

	/** Answers every login with loginAnswer; fails the send numbered failSend (from 1). */
	private class FakeChannel implements RegistryChannel {
		private String loginAnswer;
		private int failSend, sends;
		private String answer;
		private boolean closed;

		public void send(byte[] data, boolean xml) throws IOException {
			if (++sends == failSend)
				throw new IOException("broken pipe");
			String request = new String(data, StandardCharsets.UTF_8);
			answer = request.startsWith("action: login") ? loginAnswer
				: "result: success\nhandle: H\nstatus: free\n";
		}

		public byte[] receive() {
			return answer.getBytes(StandardCharsets.UTF_8);
		}

		public boolean isClosed() {
			return closed;
		}

		public void close() {
			closed = true;
		}
	}

	private PooledPort pool(String loginAnswer, int failSend) {
		return new PooledPort(() -> {
			FakeChannel channel = new FakeChannel();
			channel.loginAnswer = loginAnswer;
			// only the first channel fails
			channel.failSend = channels.isEmpty() ? failSend : 0;
			channels.add(channel);
			return channel;
		}, new Codec(DefaultResponseFactory.getFactory(), false), "u", "p", 0, 1, 2);
	}

	@Test
	void failedSendIsRetriedOnAnotherChannel() throws Exception {
		PooledPort port = pool("result: success\n", 2);
		assertTrue(new ContactCheckRequest("H").execute(port).isSuccess());
		assertEquals(2, channels.size());
		port.shutdown();
	}

	@Test
	void refusedLoginsCloseTheChannel() {
		IOException e = assertThrows(IOException.class, () -> new ContactCheckRequest("H").execute(
			pool("result: failed\nerror: 63100064002 Given username or password is wrong\n", 0)));
		assertEquals("wrong user name or password", e.getCause().getMessage());
		assertTrue(channels.get(0).closed);

		e = assertThrows(IOException.class, () -> new ContactCheckRequest("H").execute(
			pool("result: failed\nfatalerror: 73100000005 Too many logins\n", 0)));
		assertTrue(e.getCause().getMessage().startsWith("too many channels used at registry"));
		assertTrue(channels.get(1).closed);
	}
}
