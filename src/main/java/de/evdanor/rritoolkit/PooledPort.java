package de.evdanor.rritoolkit;

import de.evdanor.rritoolkit.request.LoginRequest;
import de.evdanor.rritoolkit.request.LogoutRequest;
import de.evdanor.rritoolkit.request.Request;
import de.evdanor.rritoolkit.response.ErrorType;
import de.evdanor.rritoolkit.response.Response;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The <code>PooledPort</code> class implements the port interface.
 * It acquires a pool of channels to distribute the sent requests
 * among these channels. In case a channel has been broken because
 * of an remote side close or disconnect, the channel is discarded from
 * the pool. <code>PooledPort</code> allows the three parameters
 * <code>allocateChannels</code>, <code>minChannels</code> and
 * <code>maxChannels</code> to be defined on construction time of the object.
 * The default channel pool used by <code>PooledPort</code> automatically
 * allocates and releases channels to reach the configured settings.
 *
 *  - keep more than minChannels idle channels when releasing channels
 *  - automatically release channels until allocateChannels are reached
 *  - automatically allocate channels if a request tries to acquire a channel
 *    if the number of available channels is 0 and the number of channels
 *    has not reached maxChannels yet
 *
 * A port needs to perform a login to become usable. This login is held for
 * all channels until the whole port is closed.
 *
 * In order to shut down the port and its channel pool,
 * the {@link #shutdown()} method of the class needs to be called. This needs
 * to be done before the application is shut down to prevent dangling internal
 * threads. The operation returns as soon as all channels have been closed.
 */
public class PooledPort implements Port {
  /**
   * <code>Codec</code> used to encode requests and decode the according
   * responses. Note that this codec needs to be thread safe!
   */
  private Codec codec;

  /**
   * <code>ChannelFactory</code> used to create new channels from.
   */
  private ChannelFactory factory;

  /**
   * See class description.
   */
  private int allocateChannels;

  /**
   * See class description.
   */
  private int minChannels;

  /**
   * See class description.
   */
  private int maxChannels;

  /**
   * User name used for this port.
   */
  private String userName;

  /**
   * Password used for this port.
   */
  private String password;

  /**
   * This objects is used to synchronize all access to channel
   * lists of the channel pool.
   */
  private final Object syncObject;

  /**
   * Currently allocated channel count. This does not reflect the
   * number of channels in <code>available</code>; channels that are
   * currently in use also count towards the allocated channels.
   */
  private int channelCount;

  /**
   * Currently available pool of channels. See class description for
   * details on channel allocation and release.
   */
  private Queue<RegistryChannel> available;

  /**
   * Queue of threads waiting for a channel, each represented by a
   * <code>WaitEntry</code> used to synchronize the operation.
   * See inner class {@link WaitEntry}
   */
  private Queue<WaitEntry> waiting;

  /**
   * Pool manager object.
   */
  private PoolManager manager;

  /**
   * Pool manager thread, used to perform actual work in
   * the pool manager.
   */
  private Thread managerThread;

  /**
   * Guarded by syncObject. It is set once by shutdown() and read by acquireChannel() and the
   * manager loop.
   */
  private boolean shutdown;

  /**
   * While the methods of this class are thread safe per object,
   * the passed <code>Codec</code> must be thread safe.
   */
  public PooledPort(ChannelFactory theFactory, Codec theCodec,
      String theUserName, String thePassword,
      int allocate, int min, int max) {
    factory = theFactory;
    if (theCodec == null) {
      // A null codec is replaced by a default one built on DefaultResponseFactory.
      codec = new Codec(DefaultResponseFactory.getFactory(), true);
    } else {
      codec = theCodec;
    }
    userName = theUserName;
    password = thePassword;
    allocateChannels = allocate;
    minChannels = min;
    maxChannels = max;
    channelCount = 0;
    available = new LinkedList<RegistryChannel>();
    waiting = new LinkedList<WaitEntry>();
    syncObject = new Object();
    manager = new PoolManager();
    // The manager thread starts with the port. As a daemon it never keeps the JVM alive, so only
    // shutdown() logs out and closes the idle channels.
    managerThread = new Thread(manager, "RRIToolkit Pool Manager");
    managerThread.setDaemon(true);
    managerThread.start();
  }

  /**
   * This only uncounts the channel; it never closes it. It also wakes the manager, since waiters
   * block on their own WaitEntry, not on syncObject.
   */
  private void discardChannel(RegistryChannel channel) {
    boolean waiterWakeAllowed;
    synchronized (syncObject) {
      // Only when the pool was at maxChannels can a waiter have been blocked by the limit.
      // Dropping below it lets the manager allocate for that waiter.
      waiterWakeAllowed = (channelCount == maxChannels);
      channelCount--;
      if (waiterWakeAllowed && !waiting.isEmpty())
        syncObject.notify();
    }
  }

  /**
   * A closed channel is uncounted instead of pooled. An open one goes straight to the oldest
   * waiter, bypassing the available queue.
   */
  private void returnChannel(RegistryChannel channel) {
    if (channel.isClosed()) {
      discardChannel(channel);
      return;
    }
    synchronized (syncObject) {
      if (shutdown) {
        // The manager no longer serves the pool, so the channel is logged out and closed here.
        manager.releaseChannel(channel);
        return;
      }
      if (waiting.isEmpty()) {
        available.add(channel);
        // This wakes the manager so it can reconsider releasing idle channels.
        syncObject.notify();
      } else {
        WaitEntry we = waiting.remove();
        synchronized (we) {
          we.wakeUp(channel);
        }
      }
    }
  }

  /**
   * Closed channels found in the pool are dropped. If none is left, the caller registers a
   * WaitEntry and blocks outside the pool lock.
   */
  private RegistryChannel acquireChannel() throws IOException {
    WaitEntry we;

    synchronized (syncObject) {
      if (shutdown)
        throw new IOException("port has been shut down");
      while (!available.isEmpty()) {
        RegistryChannel channel = available.remove();
        if (!channel.isClosed())
          return channel;
        discardChannel(channel);
      }
      we = new WaitEntry();
      waiting.add(we);
      // This wakes the manager so it can allocate a channel for the new waiter.
      syncObject.notify();
    }
    try {
      return we.waitForChannel();
    } catch (IOException e) {
      // An interrupted waiter leaves the queue; a channel handed to it meanwhile goes back.
      synchronized (syncObject) {
        waiting.remove(we);
      }
      if (we.channel != null)
        returnChannel(we.channel);
      throw e;
    }
  }

  /**
   * Send failures become WriteException so the caller knows the request never left and can retry
   * on another channel. Receive, encode and decode failures become plain IOException and are not
   * retried.
   */
  private Response execute(RegistryChannel channel, Request request)
      throws IOException {
    try {
      byte[] data = codec.encodeRequest(request);
      try {
        channel.send(data, codec.xmlUsed());
      } catch (IOException e) {
        throw new WriteException(
            "failed to send request to registry", e);
      }
      data = channel.receive();
      return codec.decodeResponse(data, request);
    } catch (EncodeException e) {
      throw new IOException("failed to encode the request", e);
    } catch (ResponseParseException e) {
      throw new IOException("failed to decode the response", e);
    }
  }

  /**
   * A second call returns at once. The first wakes the manager, which closes idle channels and
   * fails all waiters, then joins it. An interrupt ends the join early and stays set.
   */
  public void shutdown() {
    synchronized (syncObject) {
      if (shutdown) {
        return;
      }
      shutdown = true;
      syncObject.notify();
    }
    try {
      managerThread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Only a failed send causes a retry on a freshly acquired channel. On success or any other
   * exception, finally hands the channel back.
   */
  @Override
  public Response execute(Request request) throws IOException {
    RegistryChannel channel = null;
    try {
      for (;;) {
        channel = acquireChannel();
        try {
          return execute(channel, request);
        } catch (WriteException e) {
          /*
           * If the request could not be sent over the channel, close and
           * discard the channel and acquire a new one.
           */
          channel.close();
          discardChannel(channel);
          // Cleared so finally does not return a channel that has already been discarded.
          channel = null;
        }
      }
    } finally {
      if (channel != null)
        returnChannel(channel);
    }
  }

  /**
   * This <code>Runnable</code> runs the pool manager daemon thread. The
   * daemon can be shut down by setting the variable <code>shutdown</code> to
   * <code>true</code> (Note: wake up the thread on
   * <code>syncObject</code> after that). As soon as the daemon has caught
   * the shutdown condition, it closes all available channels. Threads that
   * are still waiting for a channel are woken up with an
   * <code>IOException</code>.
   */
  private class PoolManager implements Runnable {

    /**
     * This variable marks the next time the release mechanism is
     * triggered. It is set after a channel was released to prevent
     * all channels being released at once. The variable is accessed
     * exclusively from the thread body of <code>PoolManager</code>.
     */
    private long nextRelease;

    /**
     * This variable marks the next time a channel creation trial is
     * triggered. It is set after an error on channel creation to
     * prevent heavy load on assumed temporary problems on the remote
     * side.
     */
    private long nextAllocate;

    /**
     * All periods are in milliseconds: 20 s between releases, 60 s idle recheck, 10 s backoff
     * after a too-many-logins refusal.
     */
    private static final long RELEASE_PERIOD = 20000;
    private static final long CHECK_POOL_PERIOD = 60000;
    private static final long CREATE_REPEAT_WAIT = 10000;

    /**
     * This method is called to install a new channel into the channel
     * pool. It creates a channel from the factory and initiates the
     * login at the remote registry.
     * @return <code>true</code> if the whole operation has been performed,
     * even if the channel creation failed or any other problem occurred that
     * is likely to be resolved by repetition. <code>false</code> is returned
     * if the channel creation failed or any other problem occurred that most
     * likely can not be resolved by repetition.
     */
    private boolean createChannel() {
      RegistryChannel channel = null;
      try {
        // A channel is counted only once its login succeeds, so failed attempts never touch
        // channelCount.
        channel = factory.createChannel();
        LoginRequest req = new LoginRequest();
        req.setUser(userName);
        req.setPassword(password);
        Response resp = execute(channel, req);
        if (!resp.isSuccess()) {
          switch (ErrorType.test(resp,
              ErrorType.FatalTooManyLogins,
              ErrorType.FatalNotLoggedIn,
              ErrorType.ErrUserOrPasswordWrong)) {
          case FatalTooManyLogins:
            boolean noChannels;
            synchronized (syncObject) {
              // If this pool owns no channel, waiting cannot free a login, so the refusal is
              // treated as fatal.
              noChannels = (channelCount == 0);
            }
            channel.close();
            if (noChannels)
              throw new IOException("too many channels used at registry, " +
                  "but none have been allocated by this pool");
            nextAllocate = System.currentTimeMillis() +
                CREATE_REPEAT_WAIT;
            /*
             * Stop here and retry later; the pool keeps working with the
             * channels allocated so far.
             */
            return true;
          case FatalNotLoggedIn:
          case ErrUserOrPasswordWrong:
            channel.close();
            throw new IOException("wrong user name or password");
          default:
            channel.close();
            throw new IOException("login failed");
          }
        } else {
          synchronized (syncObject) {
            channelCount++;
          }
          // The new channel goes to the oldest waiter if there is one, otherwise into the pool.
          returnChannel(channel);
        }
        return true;
      } catch (IOException e) {
        // A refused login has closed the channel already.
        if (channel != null && !channel.isClosed())
          channel.close();
        // Only the oldest waiter is failed with the error. With no waiter it is just printed.
        WaitEntry we;
        synchronized (syncObject) {
          we = waiting.poll();
        }
        if (we != null) {
          we.wakeUp(e);
        } else {
          e.printStackTrace(System.err);
        }
        return false;
      }
    }

    /**
     * The caller has already uncounted the channel. Logout errors are printed, and the channel is
     * closed all the same.
     */
    private void releaseChannel(RegistryChannel channel) {
      try {
        if (!channel.isClosed()) {
          execute(channel, new LogoutRequest());
          channel.close();
        }
      } catch (IOException e) {
        channel.close();
        e.printStackTrace(System.err);
      }
    }

    public void run() {
      // Pre-allocation up to allocateChannels continues only while the last createChannel()
      // returned true. Allocation for waiters happens regardless.
      boolean preallocate = true;

      for (;;) {
        RegistryChannel releaseChannel = null;
        boolean release, allocate;
        synchronized (syncObject) {
          if (shutdown)
            break;

          /*
           * Remove all channels which have been closed from the list
           * so they will not be used.
           * Determine whether a channel should or could be allocated
           * or released now (this is a quick top level check, the
           * operations themselves might still impose further delays).
           */
          {
            Iterator<RegistryChannel> i = available.iterator();
            while (i.hasNext()) {
              if (i.next().isClosed()) {
                i.remove();
                channelCount--;
              }
            }
          }
          // Example: with allocate=2, min=1 and 4 channels of which 2 are idle, one is released.
          release = (channelCount > allocateChannels) &&
              (available.size() > minChannels);
          // Allocation takes priority over release in the same round.
          allocate = (!waiting.isEmpty() && channelCount < maxChannels) ||
              (preallocate && channelCount < allocateChannels);
          if (allocate)
            release = false;

          /*
           * Determine the next point in time when this thread
           * should perform a task.
           */
          long waitTo = 0;
          long now = System.currentTimeMillis();
          /*
           * In case the allocate decision has been made, consider
           * the nextAllocate variable.
           */
          if (allocate && nextAllocate > now)
            waitTo = nextAllocate;
          if (release && nextRelease > now)
            waitTo = nextRelease;
          /*
           * In case of any delay, do nothing.
           */
          if (waitTo != 0) {
            // A pending backoff suppresses all work this round. The thread just sleeps until
            // waitTo.
            allocate = false;
            release = false;
          }
          /*
           * Nothing to do now, check the pool again later.
           */
          if (waitTo == 0 && !allocate && !release)
            waitTo = CHECK_POOL_PERIOD + now;

          if (waitTo > 0) {
            try {
              // waitTo is always later than now here, so the timeout is positive and never means
              // "wait forever". notify() from other methods ends the sleep early.
              syncObject.wait(waitTo - now);
            } catch (InterruptedException e) {
            }
          } else if (release) {
            // The channel is uncounted under the lock, but the logout round trip below runs
            // outside it.
            releaseChannel = available.remove();
            channelCount--;
          }
        }
        if (allocate) {
          // The login runs outside the lock because it is a network round trip.
          preallocate = createChannel();
        } else if (release) {
          releaseChannel(releaseChannel);
          nextRelease = System.currentTimeMillis() + RELEASE_PERIOD;
        }
      }
      /*
       * Close all channels that are currently available.
       */
      synchronized (syncObject) {
        // Idle channels are logged out while the lock is held. Every waiter is then failed with an
        // IOException.
        Iterator<RegistryChannel> i = available.iterator();
        while (i.hasNext()) {
          releaseChannel(i.next());
        }
        available.clear();
        Iterator<WaitEntry> j = waiting.iterator();
        while (j.hasNext()) {
          j.next().wakeUp(new IOException("port has been shut down"));
        }
        waiting.clear();
      }
    }
  }

  /**
   * Marks failures that happened while sending, so execute(Request) can retry on another channel.
   */
  private static class WriteException extends IOException {
    public WriteException(String msg, IOException cause) {
      super(msg);
      initCause(cause);
    }

    public WriteException(String msg) {
      this(msg, null);
    }
  }

  /**
   * One-shot handoff of either a channel or an error to a single blocked caller.
   */
  private static class WaitEntry {
    private RegistryChannel channel;
    private IOException ioException;
    /**
     * Set before notify(), so a wakeUp that runs before waitForChannel() starts waiting is not
     * lost.
     */
    private boolean dataSet;

    public RegistryChannel waitForChannel() throws IOException {
      synchronized (this) {
        while (!dataSet) {
          try {
            this.wait();
          } catch (InterruptedException e) {
            throw new IOException("wait interrupted");
          }
        }
      }
      if (ioException != null)
        throw new IOException("failed to acquire channel", ioException);
      return channel;
    }

    public void wakeUp(RegistryChannel theChannel) {
      synchronized (this) {
        channel = theChannel;
        dataSet = true;
        notify();
      }
    }

    public void wakeUp(IOException exception) {
      synchronized (this) {
        ioException = exception;
        dataSet = true;
        notify();
      }
    }
  }
};
