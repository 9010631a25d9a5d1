/*
 * Tests how PooledPort handles failed sends, refused logins and an interrupted waiter, using
 * FakeChannel objects that answer with fixed key-value text and no network. The pool's supplier
 * records each channel in channels in creation order, and only the first channel created gets a
 * failing send number. The release and sending latches are shared between the test thread and a
 * channel, to hold one request inside send while another thread competes for the pool.
 */
package de.evdanor.rritoolkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.evdanor.rritoolkit.request.ContactCheckRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * The pool's handling of failed sends and refused logins, on channels that answer in key-value
 * text without a network.
 */
public class PooledPortTest {
	/**
	 * Tests index into this list, so each pool in failedLoginsCloseTheChannel adds exactly one
	 * channel after the earlier ones.
	 */
	private final List<FakeChannel> channels = new ArrayList<>();
	/** When set, requests other than the login count down sending and wait for it. */
	private CountDownLatch release;
	/**
	 * Counted down by the first non-login send once release is set, which tells the test that the
	 * channel is busy.
	 */
	private final CountDownLatch sending = new CountDownLatch(1);

	/** Answers every login with loginAnswer; fails the send numbered failSend (from 1). */
	private class FakeChannel implements RegistryChannel {
		private String loginAnswer;
		private int failSend, sends;
		private String answer;
		private boolean closed;

		public void send(byte[] data, boolean xml) throws IOException {
			// sends counts every send, the login included, and is 1 on the first call, so a
			// failSend of 0 never fires. For example, with failSend 2 the login (send 1) passes
			// and the first request (send 2) throws.
			if (++sends == failSend)
				throw new IOException("broken pipe");
			// A login is recognised by the key-value text that the codec writes for it, which
			// starts with "action: login".
			boolean login = new String(data, StandardCharsets.UTF_8).startsWith("action: login");
			if (release != null && !login) {
				sending.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			// The answer is kept for the next receive; every non-login request gets the same
			// success answer, whatever it asked.
			answer = login ? loginAnswer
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
		// With failSend 2 the request's send fails on the first channel after its login, and the
		// pool has to open a second channel for the request to succeed.
		PooledPort port = pool("result: success\n", 2);
		assertTrue(new ContactCheckRequest("H").execute(port).isSuccess());
		assertEquals(2, channels.size());
		port.shutdown();
	}

	@Test
	void failedLoginsCloseTheChannel() {
		// With failSend 1 the login send itself fails; the pool wraps that in an IOException whose
		// cause gives the send failure, and closes the channel.
		IOException e = assertThrows(IOException.class, () -> new ContactCheckRequest("H").execute(
			pool("result: success\n", 1)));
		assertEquals("failed to send request to registry", e.getCause().getMessage());
		assertTrue(channels.get(0).closed);

		e = assertThrows(IOException.class, () -> new ContactCheckRequest("H").execute(
			pool("result: failed\nerror: 63100064002 Given username or password is wrong\n", 0)));
		assertEquals("wrong user name or password", e.getCause().getMessage());
		assertTrue(channels.get(1).closed);

		e = assertThrows(IOException.class, () -> new ContactCheckRequest("H").execute(
			pool("result: failed\nfatalerror: 73100000005 Too many logins\n", 0)));
		assertTrue(e.getCause().getMessage().startsWith("too many channels used at registry"));
		assertTrue(channels.get(2).closed);
	}

	@Test
	void interruptedWaiterLeavesTheChannelToOthers() throws Exception {
		// This supplier does not add channels to the list, and none of its channels has a failing
		// send.
		PooledPort port = new PooledPort(() -> {
			FakeChannel channel = new FakeChannel();
			channel.loginAnswer = "result: success\n";
			return channel;
		}, new Codec(DefaultResponseFactory.getFactory(), false), "u", "p", 0, 1, 1);
		// Set before busy starts, so busy's request signals sending and then blocks inside send
		// while holding the channel.
		release = new CountDownLatch(1);
		Thread busy = new Thread(() -> {
			try {
				new ContactCheckRequest("H").execute(port);
			} catch (IOException e) {
			}
		});
		busy.start();
		sending.await();
		List<IOException> failures = new ArrayList<>();
		Thread waiter = new Thread(() -> {
			try {
				new ContactCheckRequest("H").execute(port);
			} catch (IOException e) {
				failures.add(e);
			}
		});
		waiter.start();
		// the only channel is busy, so the waiter waits for it
		while (waiter.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		waiter.interrupt();
		waiter.join();
		// failures is read only after join, which makes the waiter's write to it visible here.
		assertEquals("wait interrupted", failures.get(0).getMessage());
		release.countDown();
		busy.join();
		// release is already at zero, so this request's send returns at once; it must finish
		// within five seconds, which it can do only if the interrupted waiter left the channel
		// free.
		assertTimeoutPreemptively(Duration.ofSeconds(5),
			() -> assertTrue(new ContactCheckRequest("H").execute(port).isSuccess()));
		port.shutdown();
	}
}
