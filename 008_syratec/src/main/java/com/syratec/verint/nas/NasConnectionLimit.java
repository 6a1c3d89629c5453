/*
 * Caps how many NAS connections may be open at once for each NAS id, using one counting semaphore
 * per id that is created on first use with LIMIT permits (default 100). A caller first calls
 * tryAcquire, which waits up to TIMEOUT seconds (default 30) and turns a timeout or an interrupt
 * into an IOException. The permit is later given back either by release or by closing the
 * connection returned from wrap, which shares that same semaphore. Limiting applies only when the
 * enabled system property is true, which isDisabled reports.
 */
package com.syratec.verint.nas;

import com.syratec.inf.interfaces.PropUtil;
import com.syratec.storage.interfaces.NasConnection;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.log4j.Logger;

public enum NasConnectionLimit {
  INST;

  private static final Logger LOG = Logger.getLogger(NasConnectionLimit.class);

  private static final String PREFIX = "com.syratec.verint.nas.NasConnectionLimit.";

  private static final long TIMEOUT = PropUtil.getSystemPropertyLong(PREFIX + "timeout", 30L);
  private static final boolean ENABLED = PropUtil.getSystemPropertyBoolean(PREFIX + "enabled", false);
  private static final int LIMIT = PropUtil.getSystemPropertyInt(PREFIX + "limit", 100);

  /**
   * Shared by all callers; computeIfAbsent puts at most one semaphore in it per id, so every
   * caller for an id counts against the same permits.
   */
  protected static final ConcurrentHashMap<Long, Semaphore> nasSemophores = new ConcurrentHashMap<>();

  /**
   * setCreateSemFunc replaces this factory, but only ids not yet in the map pick up the new one.
   */
  private static Function<Long, Semaphore> createSemFunc = k -> new Semaphore(LIMIT);

  protected static void setCreateSemFunc(Function<Long, Semaphore> func) {
    createSemFunc = func;
  }

  /**
   * Wait and try to acquire a permit from the NAS connection semaphore.
   * Create if not exists.
   *
   * @param nasId
   * @throws IOException NAS connection semaphore is not available within timeout
   */
  public void tryAcquire(long nasId) throws IOException {
    Semaphore semaphore = nasSemophores.computeIfAbsent(nasId, createSemFunc);
    try {
      if (!semaphore.tryAcquire(TIMEOUT, TimeUnit.SECONDS)) {
        String msg = String.format("Cannot get permition for nas connection nasId=%d during %d sec timeout", nasId, TIMEOUT);
        LOG.error(msg);
        throw new IOException(msg);
      }
    } catch (InterruptedException e) {
      LOG.error("tryAcquire interrupted for nasId=" + nasId, e);
      Thread.currentThread().interrupt(); // restore the interrupt flag
      throw new IOException(e);
    }
  }

  /**
   * Release NAS connection permit
   *
   * @param nasId
   */
  public void release(long nasId) {
    // tryAcquire must already have run for this id, because the semaphore is looked up with get
    // and is never created here.
    nasSemophores.get(nasId).release();
  }

  public NasConnection wrap(long nasId, NasConnection nc) {
    // Uses the semaphore from tryAcquire, so closing the proxy returns the permit that this call
    // took.
    return new NasConnectionLimitProxy(nc, nasSemophores.get(nasId));
  }

  boolean isDisabled() {
    return !ENABLED;
  }

}
