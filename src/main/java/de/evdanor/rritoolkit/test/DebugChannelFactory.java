/*
 * Wraps a ChannelFactory so that each channel it creates logs its traffic and lifecycle to
 * standard error. createChannel delegates to the wrapped factory and wraps the result in a
 * DebugChannel tagged with a running number. Each DebugChannel prints data as UTF-8 text, then
 * forwards to the real channel. I/O failures are printed and rethrown unchanged.
 */
package de.evdanor.rritoolkit.test;

import de.evdanor.rritoolkit.ChannelFactory;
import de.evdanor.rritoolkit.RegistryChannel;

import java.io.IOException;

public class DebugChannelFactory implements ChannelFactory {

	private ChannelFactory factory;
	/**
	 * Holds the last number handed out. It starts at 0, so the first channel is numbered 1, and it
	 * only advances after the wrapped factory succeeds.
	 */
	private int counter;

	public DebugChannelFactory(final ChannelFactory theFactory) {
		this.factory = theFactory;
		this.counter = 0;
	}

	@Override
	public RegistryChannel createChannel() throws IOException {
		try {
			RegistryChannel channel = this.factory.createChannel();
			return new DebugChannel(channel, ++this.counter);
		} catch (IOException e) {
			System.err.println("failed to create a new channel");
			e.printStackTrace(System.err);
			throw e;
		}
	}

	private static class DebugChannel implements RegistryChannel {

		private RegistryChannel channel;
		private int id;

		public DebugChannel(final RegistryChannel theChannel, final int theID) {
			this.channel = theChannel;
			this.id = theID;

			System.err.println("channel " + this.id + " created.");
		}

		@Override
		public void send(final byte[] data, final boolean isXml)
				throws IOException {
			try {
				System.err.println("channel " + this.id
						+ ": >>>>>> sending to registry >>>>>>");
				// The bytes are decoded only for display; the unchanged array is what gets sent.
				System.err.println(new String(data, "UTF-8"));
				System.err.println();

				this.channel.send(data, isXml);
			} catch (IOException e) {
				System.err.println("channel " + this.id + ": send failed:");
				e.printStackTrace(System.err);
				throw e;
			}
		}

		@Override
		public byte[] receive() throws IOException {
			try {
				// This is printed before the blocking receive, so a hang shows which channel
				// stalled.
				System.err.println("channel " + this.id
						+ ": waiting for the response");
				byte[] data = this.channel.receive();
				System.err.println("channel " + this.id
						+ ": <<<<<< received from registry <<<<<<");
				System.err.println(new String(data, "UTF-8"));
				System.err.println();

				return data;
			} catch (IOException e) {
				System.err.println("channel " + this.id + ": receive failed:");
				e.printStackTrace(System.err);
				throw e;
			}
		}

		@Override
		public boolean isClosed() {
			return this.channel.isClosed();
		}

		@Override
		public void close() {
			// The message follows the delegated close, so it appears only if close returned
			// normally.
			this.channel.close();
			System.err.println("channel " + this.id + ": close called");
		}
	}
}
