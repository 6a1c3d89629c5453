package com.syratec.inf.ivr;

import com.syratec.ivr.common.IvrExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.WeakHashMap;

import org.jboss.logging.Logger;

/**
 * Cache of IvrExecutors keyed by weakly held {@link IvrExecutorReference} objects.
 * An entry lives as long as its reference is strongly reachable somewhere or
 * until it is removed explicitly. All access to the map is synchronized on it.
 */
public class IvrExecutorsCache {

  private final Logger log;
  private final WeakHashMap<IvrExecutorReference, IvrExecutor> cache =
      new WeakHashMap<IvrExecutorReference, IvrExecutor>();


  public IvrExecutorsCache(Logger log) {
    this.log = log;
  }


  /**
   * @param id the script id
   * @return the instance of IvrExecutor with specified {@code id} attribute
   */
  IvrExecutorReference getIvrExecutorRef(long id) {
    synchronized(cache) {
      return getIvrExecutorRefNoSync(id);
    }
  }


  IvrExecutorReference getIvrExecutorRefNoSync(long id) {
    // Linear scan by id. The caller must hold the lock on cache.
    for(IvrExecutorReference ref : cache.keySet()) {
      if(ref.getIvrExecutor().getId() == id) {
        return ref;
      }
    }
    return null;
  }


  IvrExecutorReference putIvrExecutor(IvrExecutor executor) {
    if(executor.getId() == null) {
      throw new IllegalArgumentException("Unable to put IVR executor for script without id");
    }
    IvrExecutorRefImpl ref = null;
    boolean addedNew;
    synchronized(cache) {
      // Runs under the lock so that the correction and the replacement happen together for
      // readers.
      executor.correctAutoDtmfInMenuModules();
      ref = (IvrExecutorRefImpl)getIvrExecutorRefNoSync(executor.getId());
      // An existing reference is kept and only its executor is swapped, so holders of the old
      // reference see the new executor.
      if(ref != null) {
        ref.setIvrExecutor(executor);
        addedNew = false;
      } else {
        ref = new IvrExecutorRefImpl(executor);
        addedNew = true;
      }
      cache.put(ref, executor);
    }
    int length = executor.getStrScript() != null ? executor.getStrScript().length() : 0;
    log.info("Put IVR executor id=" + executor.getId() + " to cache (new=" + addedNew + "), length=" + length);
    return ref;
  }


  /**
   * Removes IvrExecutor with specified {@code id} from cache.
   *
   * @param id the id
   * @return true if IvrExecutor with specified {@code id} was in the cache
   */
  boolean removeIvrExecutor(long id) {
    log.info("Removing IVR executor id=" + id + " from cache");
    synchronized (cache) {
      IvrExecutorReference ref = getIvrExecutorRefNoSync(id);
      if (ref == null) {
        log.info("IVR executor id=" + id + " is not in the cache");
        return false;
      }
      cache.remove(ref);
      return true;
    }
  }


  /**
   * @return an unmodifiable collection of all cached IvrExecutors
   */
  Collection<IvrExecutor> getAllCachedIvrExecutors() {
    synchronized (cache) {
      // A copy is taken under the lock, so reading it later does not touch the map.
      return Collections.unmodifiableCollection(new ArrayList<IvrExecutor>(cache.values()));
    }
  }


  private class IvrExecutorRefImpl implements IvrExecutorReference {

    private volatile IvrExecutor executor;


    IvrExecutorRefImpl(IvrExecutor executor) {
      this.executor = executor;
    }


    void setIvrExecutor(IvrExecutor newExecutor) {
      executor = newExecutor;
    }


    @Override
    public IvrExecutor getIvrExecutor() {
      if(log.isTraceEnabled()) {
        log.trace(this + "Requested IVR executor");
      }
      return executor;
    }


    @Override
    public String toString() {
      return "id=" + executor.getId();
    }


    /*
     * Hashcode and equals are defined to store this instance in the HashMap.
     * These methods use id property of CCObject to speed up searching
     * instances in the WeakHashMap.
     */

    @Override
    public int hashCode() {
      // The id must not change while the reference is a map key, or lookups by hash fail.
      return executor.getId().hashCode();
    }


    @Override
    public boolean equals(Object obj) {
      if(!(obj instanceof IvrExecutorRefImpl)) {
        return false;
      }
      return executor.getId().equals(((IvrExecutorRefImpl)obj).executor.getId());
    }
  }
}
