/*
 * Sends and receives length-prefixed messages over an already connected socket and, when an idle
 * timeout is set, closes sockets that sit unused. Each channel with a timeout is kept in a shared
 * set sorted by close time. Send and receive take the channel out of the set before their I/O and
 * put it back afterwards with a fresh deadline. A single daemon thread, started for the first such
 * channel, waits on that set and closes the earliest channel once its deadline has passed. The set
 * also serves as the lock that guards deadlines and the monitor's waiting.
 */
package de.evdanor.rritoolkit.tcp;

import de.evdanor.rritoolkit.RegistryChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.SortedSet;
import java.util.TreeSet;

public class TcpChannel implements RegistryChannel, Comparable<TcpChannel> {

	private TcpParams params;
	private Socket socket;
	private final DataInputStream inStream;
	private final DataOutputStream outStream;
	private boolean closed;
	private long idleTimeout, idleCloseTime;
	private int instanceID;
	
	public TcpChannel(TcpParams theParams, Socket theSocket)
	throws IOException {
		params = theParams;
		socket = theSocket;
		inStream = new DataInputStream(socket.getInputStream());
		outStream = new DataOutputStream(socket.getOutputStream());
		closed = false;
		// The class lock keeps IDs unique across threads, and compareTo relies on them to break
		// ties.
		synchronized (getClass()) {
			instanceID = ++connectionCount;
		}
		idleTimeout = params.getIdleTimeout();
		if (idleTimeout > 0) {
			checkMonitor();
			setCloseTime(System.currentTimeMillis() + idleTimeout);
		}
	}
	
	private static synchronized void checkMonitor() {
		if (monitor == null) {
			 monitor = new IdleMonitor();
			 Thread t = new Thread(monitor, "TCP Channel Idle Monitor");
			 t.setDaemon(true);
			 t.start();
		}
	}

	private static class IdleMonitor implements Runnable {

		public void run() {
			while (true) {
				 TcpChannel tc = null;
				 synchronized (pendingClose) {
					 if (pendingClose.isEmpty()) {
						 try {
							 pendingClose.wait();
						 }
						 catch (InterruptedException iExc) {
							 return; // thread interrupted -> stop
						 }
					 }
					 else {
						 // The first element has the earliest deadline. If it is not yet due, the
						 // thread waits that long, or less if setCloseTime notifies it of an
						 // earlier deadline.
						 tc = pendingClose.first();
						 long now = System.currentTimeMillis();
						 long diff = tc.idleCloseTime - now;
						 if (diff <= 0) {
							 tc.closed = true;
							 TcpChannel.pendingClose.remove(tc);
						 }
						 else {
							 tc = null;
							 try {
								 TcpChannel.pendingClose.wait(diff);
							 }
							 catch (InterruptedException iExc) {
								 return; // thread interrupted -> stop
							 }
						 }
					 }
				 }
				 if (tc != null) {
					 try {
						 // The socket is closed outside the lock, so a slow close does not block
						 // channels that are updating their deadlines.
						 tc.socket.close();
					 }
					 catch (IOException e) {}
				 }
			}
		}
	}
	
	private static int connectionCount;
	private static final SortedSet<TcpChannel> pendingClose = new TreeSet<TcpChannel>();
	private static IdleMonitor monitor;
	
	private void setCloseTime(long closeTime) {
		synchronized (pendingClose) {
			// Zero means no deadline. The entry is removed before the time changes because the
			// TreeSet locates it through compareTo and could not find it under the new time.
			boolean hasCloseTime = closeTime != 0;
			boolean hadCloseTime = idleCloseTime != 0;
			if (!hasCloseTime && !hadCloseTime)
				return; // no change
			if (hadCloseTime)
				pendingClose.remove(this);
			idleCloseTime = closeTime;
			if (hasCloseTime) {
				pendingClose.add(this);
				if (pendingClose.first() == this) {
					// this connection will be closed first
					// -> need to notify monitor thread
					pendingClose.notify();
				}
			}
		}
	}
	
	/**
	 * Orders by deadline, then by instance ID, and never returns 0 for two distinct channels, so
	 * the set keeps channels whose deadlines coincide.
	 */
	public int compareTo(TcpChannel obj) {
		if (obj == this)
			return 0;
		if (obj.idleCloseTime == idleCloseTime)
			return instanceID < obj.instanceID? -1: 1;
		return idleCloseTime < obj.idleCloseTime? -1: 1;
	}

	public void send(byte[] data, boolean isXml) throws IOException {
		synchronized (outStream) {
			// Taking the channel out of the set first means the monitor cannot close the socket
			// during the write; the closed check that follows catches a close that already
			// happened.
			if (idleTimeout != 0)
				setCloseTime(0L);
			if (closed)
				throw new IOException("channel already closed");
			try {
				// Each frame is a four-byte big-endian length followed by that many bytes.
				outStream.writeInt(data.length);
				outStream.write(data);
				outStream.flush();
			}
			finally {
				if (idleTimeout != 0)
					setCloseTime(System.currentTimeMillis() + idleTimeout);
			}
		}
	}

	public byte[] receive() throws IOException {
		synchronized (inStream) {
			if (idleTimeout != 0)
				setCloseTime(0L);
			if (closed)
				throw new EOFException("channel already closed");
			try {
				int length = inStream.readInt();
				int maxLength = params.getMaxReceiveSize();
				// A maximum of zero or less means no limit. With a maximum of 1000, a length of
				// 1500 is rejected before any buffer is allocated.
				if (length < 0 || (maxLength > 0 && length > maxLength))
					throw new IOException(
						"message length too small or larger than the configured" +
						" length of " + maxLength + " bytes");
				byte[] data = new byte[length];
				inStream.readFully(data);
				return data;
			}
			finally {
				if (idleTimeout != 0)
					setCloseTime(System.currentTimeMillis() + idleTimeout);
			}
		}
	}

	private static final long MIN_REMAIN_TIME = 2000L;
	
	public boolean isClosed() {
		synchronized (pendingClose) {
			if (closed)
				return true;
			if (socket.isClosed()) {
				closed = true;
				return true;
			}
			// A channel with less than two seconds left before its idle close is already reported
			// as closed, so callers do not start a request it might not finish.
			return idleTimeout != 0 &&
					idleCloseTime - System.currentTimeMillis() < MIN_REMAIN_TIME;
		}
	}

	public void close() {
		if (idleTimeout != 0)
			setCloseTime(0L);
		if (!closed) {
			closed = true;
			try {socket.close();}catch(IOException e){}
		}
	}
}
