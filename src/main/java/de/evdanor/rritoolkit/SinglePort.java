/*
 * Sends each request over a single channel, encoding it with the codec and decoding the reply.
 * Because execute is synchronized, a send and its matching receive finish before another thread
 * can use the channel.
 */
package de.evdanor.rritoolkit;

import de.evdanor.rritoolkit.request.Request;
import de.evdanor.rritoolkit.response.Response;

import java.io.IOException;

/**
 * The <code>SinglePort</code> class implements the port interface
 * working on one single channel to the registry. Thread safety for
 * this class is achieved by synchronizing the execute method.
 *
 */
public class SinglePort implements Port {
  private RegistryChannel channel;
  private Codec codec;

  public SinglePort(ChannelFactory factory, Codec theCodec)
        throws IOException {
    channel = factory.createChannel();
    // A factory that yields no channel is reported as an IOException instead of leaving the
    // channel null.
    if (channel == null)
      throw new IOException("no more channels!");
    // A null codec falls back to a default Codec.
    codec = theCodec == null ? new Codec() : theCodec;
  }

  public SinglePort(RegistryChannel theChannel, Codec theCodec) {
    channel = theChannel;
    codec = theCodec == null ? new Codec() : theCodec;
  }

  public SinglePort(ChannelFactory factory) throws IOException {
    this(factory, new Codec());
  }

  @Override
  public synchronized Response execute(Request request) throws IOException {
    try {
      byte[] data = codec.encodeRequest(request);
      channel.send(data, codec.xmlUsed());
      data = channel.receive();
      return codec.decodeResponse(data, request);
    } catch (EncodeException e) {
      throw new IOException("failed to encode the request", e);
    } catch (ResponseParseException e) {
      throw new IOException("failed to decode the response", e);
    }
  }

  public RegistryChannel getChannel() {
    return channel;
  }
};
