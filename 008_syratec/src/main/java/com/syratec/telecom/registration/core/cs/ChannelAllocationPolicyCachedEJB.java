/*
 * Caches the inbound reservation of each billing group of this domain host. The cache is read from
 * the database inside one joinable transaction, and lookups for unknown groups fall back to a
 * settable default. The constructor loads the cache once, and update() reloads it later by
 * swapping in a newly built map, so a lookup sees either the whole old set or the whole new one. A
 * lock serializes database reads, and the public methods other than entries() synchronize on the
 * instance.
 */
package com.syratec.telecom.registration.core.cs;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.DomainHostBillingGroupLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.EJBUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class ChannelAllocationPolicyCachedEJB implements
    ChannelAllocationPolicy {

  Logger log = Logger.getLogger(ChannelAllocationPolicyCachedEJB.class);

  /**
   * Replaced as a whole on each reload, never changed in place.
   */
  private Map<String, Float> values = new HashMap<String, Float>();

  private ReentrantLock dbReadLock = new ReentrantLock();

  /**
   * Returned for groups absent from the map or mapped to null.
   */
  private float defaultValue = 0.f;

  /**
   * Naming and finder failures become IllegalArgumentException; any other failure arrives as the
   * RuntimeException thrown by updateFromDB.
   */
  public ChannelAllocationPolicyCachedEJB() throws IllegalArgumentException {
    try {
      updateFromDB();
    } catch (FinderException e) {
      throw new IllegalArgumentException("Can't get data from DB.", e);
    } catch (NamingException e) {
      throw new IllegalArgumentException("Can't get data from DB.", e);
    }
  }

  private void updateFromDBUnderTx() throws Exception {
    Map<String, Float> newValues = new HashMap<String, Float>();
    DomainHostLocal dhLocal = EJBUtils.getThisDomainHost(false);
    Collection<?> billingGroups = dhLocal.getDomainHostBillingGroups();
    for (Object bilGrpObj : billingGroups) {
      DomainHostBillingGroupLocal billGroup = (DomainHostBillingGroupLocal) bilGrpObj;
      newValues.put(billGroup.getBillingGroupName(),
          billGroup.getInboundReservation());
    }
    // Publishing the finished map in one assignment keeps readers from seeing a partly filled one;
    // a duplicate group name keeps the last value read.
    values = newValues;
  }

  private void updateFromDB() throws NamingException, FinderException {
    dbReadLock.lock();
    try {
      final Transaction t = TransactionUtils.beginJoinableTransaction();
      try {
        updateFromDBUnderTx();
        t.commit();
      } finally {
        // Runs even when the read or the commit throws, so the transaction is always ended.
        t.end();
      }
    } catch (Exception e) {
      if (e instanceof NamingException) {
        throw (NamingException) e;
      } else if (e instanceof FinderException) {
        throw (FinderException) e;
      }
      log.warn("Unexpected exception", e);
      throw new RuntimeException("Can't update from DB", e);
    } finally {
      dbReadLock.unlock();
    }
  }

  @Override
  public synchronized float getInboundReservationPercents(
      String billingGroupName) {
    // Example: with default 5 and a map holding only "A" -> 0.2, "A" returns 0.2 and "B" returns
    // 5.
    Float value = values.get(billingGroupName);
    if (value == null) {
      return defaultValue;
    }
    return value;
  }

  @Override
  public synchronized void update() {
    try {
      log.info("About to update data");
      updateFromDB();
      log.info("Updated: " + values);
    } catch (Exception e) {
      log.error("Can't update reservation limits!!!", e);
    }
  }

  @Override
  public synchronized void setDefaultValue(float value) {
    if (value < 0.f || value > 100.f) {
      throw new IllegalArgumentException("Allowed values are in [0.,100.f]");
    }
    this.defaultValue = value;
  }

  @Override
  public synchronized float getDefaultValue() {
    return this.defaultValue;
  }

  @Override
  public synchronized String toString() {
    final StringBuilder builder = new StringBuilder();
    for (Map.Entry<String, Float> entry : values.entrySet()) {
      builder.append(entry.getKey()).append(" - ").append(entry.getValue() * 100.f)
          .append("% \n");
    }
    builder.append("=======================\n");
    builder.append("Default: ").append(defaultValue * 100.f).append("%");
    return builder.toString();
  }

  @Override
  public Map<String, Float> entries() {
    // Wraps the map current at call time; a later update replaces the reference, so this view
    // keeps showing the older values.
    return Collections.unmodifiableMap(values);
  }

}
