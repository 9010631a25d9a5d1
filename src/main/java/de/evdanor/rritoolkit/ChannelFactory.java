package de.evdanor.rritoolkit;

import java.io.IOException;

/**
 * The <code>ChannelFactory</code> interface is implemented by classes
 * that open new channels to a registry, for use by the ports.
 *
 */
public interface ChannelFactory {
  /**
   * Open a new channel to the registry.
   * @return The new channel.
   * @throws IOException The channel could not be opened.
   */
  RegistryChannel createChannel() throws IOException;
};
