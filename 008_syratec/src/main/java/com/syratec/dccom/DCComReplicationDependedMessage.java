package com.syratec.dccom;

import com.syratec.db.replication.ReplicationException;
import com.syratec.db.replication.ReplicationTimeoutException;
import com.syratec.db.replication2.ReplicationPosition;
import com.syratec.db.replication2.ReplicationUtils;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.PropUtil;

import java.io.Serializable;

import javax.naming.NamingException;

/**
 * <pre>
 * Some DCComProvider messages are used to process server side changes after commit. If receiving server is has
 * replication lag times by N secs, it will likely receive and process messages earlier, then see DB changes.
 *
 * This message class helps to capture database replication position required to process message and wait if needed.
 * </pre>
 */
public class DCComReplicationDependedMessage implements Serializable {
  private static final long serialVersionUID = 725690728030172008L;

  /**
   * Default wait is 30 seconds.
   */
  private static int REPLICATION_WAIT_TIMEOUT_MS = PropUtil.getSystemPropertyInt("com.syratec.dccom.replicationWaitTimeoutMs", 30 * 1000);

  private ReplicationPosition replicationPosition;

  /**
   * Captures the current position on the read-write datasource when the message is created, so
   * create it after the related commit.
   */
  public DCComReplicationDependedMessage() {
    init();
  }

  /**
   * constructor to use when the replication position of a related commit is already known, otherwise default
   * constructor has to be used
   * */
  public DCComReplicationDependedMessage(ReplicationPositionProvider replicationPositionProvider) {
    init(replicationPositionProvider);
  }

  protected void init() {
    init(() -> ReplicationUtils.getProvider().getReplicationPosition(DBCon.getAppDS(true)));
  }

  /**
   * Failures are rethrown unchecked, so a message cannot be built without a position.
   */
  protected void init(ReplicationPositionProvider replicationPositionProvider) {
    try {
      replicationPosition = replicationPositionProvider.get();
    } catch (ReplicationException e) {
      throw new RuntimeException(e);
    } catch (NamingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Blocks until the read-only datasource has the captured position; throws
   * ReplicationTimeoutException on timeout.
   */
  public void waitForReplication() throws ReplicationException {
    try {
      if (!ReplicationUtils.getProvider().waitPosition(DBCon.getAppDS(false), replicationPosition,
              REPLICATION_WAIT_TIMEOUT_MS)) {
        throw new ReplicationTimeoutException();
      }
    } catch (NamingException e) {
      throw new ReplicationException(e);
    }
  }

  public ReplicationPosition getReplicationPosition() {
    return replicationPosition;
  }
}
