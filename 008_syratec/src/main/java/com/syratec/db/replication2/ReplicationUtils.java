package com.syratec.db.replication2;

import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication2.impl.ReplicationProviderImpl;
import com.syratec.inf.interfaces.DBCon;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Utility class with some functionality to help work with replication service
 */
public class ReplicationUtils {
  
  /**
   * Setting this system property to "true" makes waitMainDBRWToROReplication return true without
   * waiting.
   */
  public static final String PROP_DISABLE_WAIT_RW_TO_RO_REPL = "com.syratec.db.replication2.disableWaitRWToRORepl";

  /**
   * Log for this class
   */
  private static final Logger log = Logger.getLogger(ReplicationUtils.class);
  
  /**
   * One shared instance is handed out to all callers by getProvider.
   */
  private static ReplicationProvider provider = new ReplicationProviderImpl();
  
  /**
   * Get declared replication provider (by default standard implementation)
   * @return
   */
  public static ReplicationProvider getProvider() {
    return provider;
  }
  
  /**
   * <pre>
   * Deadlocks suspicious: this method should not be called inside of already active transaction. 
                           In such case an error is logged and false is returned
   * Wait for current app_rw -> app_ro replication with some reasonable timeout.
   * 
   * By request method can be completely disabled by System.setProperty("com.syratec.db.replication2.disableWaitRWToRORepl", "true")
   * </pre>
   *
   * @param timeoutMs wait for replication no longer than N milliseconds
   * @return true - if everything is ok, false - if timeout
   * @throws ReplicationException in case of errors
   */
  public static boolean waitMainDBRWToROReplication(int timeoutMs) throws ReplicationException {
    // The disable switch is checked first, so a disabled wait succeeds even inside a transaction.
    if ("true".equals(System.getProperty(PROP_DISABLE_WAIT_RW_TO_RO_REPL))) {
      return true;
    }
    // Inside a transaction the marker row written below is not visible to the read-only side until
    // commit, so waiting here could only run to the timeout; the new Exception is logged for its
    // stack trace.
    if (TransactionUtils.isInTransaction()) {
      log.error("can not wait replication till transaction commited:", new Exception());
      return false;
    } else {
      ReplicationProvider provider = getProvider();
      try {
        // The position is written through the read-write datasource and then polled for on the
        // read-only one.
        ReplicationPosition pos = provider.getReplicationPosition(DBCon.getAppDS(true));
        return provider.waitPosition(DBCon.getAppDS(false), pos, timeoutMs);
      } catch (NamingException e) {
        throw new ReplicationException(e);
      }
    }
  }
  
  /**
   * Just calls {@link #waitMainDBRWToROReplication(int)} with default global timeout.
   * @return true - if everything is ok, false - if timeout or error
   */
  public static boolean waitMainDBRWToROReplication() {
    // Default timeout is 30 seconds (30 * 1000 ms).
    return waitMainDBRWToROReplicationNoException(30 * 1000);
  }

  /**
   * Wraps the wait so any exception is logged and turned into false.
   */
  public static boolean waitMainDBRWToROReplicationNoException(int timeoutMs) {
    try {
      return waitMainDBRWToROReplication(timeoutMs);
    } catch (Exception e) {
      log.warn("Exception when waiting replication", e);
      return false;
    }
  }
  
  private ReplicationUtils() {}
}
