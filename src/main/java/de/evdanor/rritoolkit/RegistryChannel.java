package de.evdanor.rritoolkit;

import java.io.IOException;

/**
 * The <code>RegistryChannel</code> class represents a low level
 * communication channel to a RRI registry.
 *
 */
public interface RegistryChannel {
  /**
   * Send some data over the channel to the registry.
   * @param data The data to send
   * @param xml <code>true</code> if the data is XML encoded.
   * @throws IOException Send failed
   */
  void send(byte[] data, boolean xml) throws IOException;

  /**
   * Request data from registry and return received data. This
   * method should block until the information has been fetched
   * from the registry.
   * @return The data from the registry.
   * @throws IOException Receive failed
   */
  byte[] receive() throws IOException;

  /**
   * @return Whether the channel has been closed by the remote
   *         registry or by <code>close()</code>.
   */
  boolean isClosed();

  /**
   * Close the channel.
   */
  void close();
}
