/*
 * Declares storage for file replication queue items: lookup by relative path, or by path and
 * target NAS id, plus queue-style insert and removal, and id-based get, update, delete and
 * requeue. Every method can fail with a naming lookup or SQL exception.
 */
package com.syratec.datamodel;

import com.syratec.filerepl.ReplicationQueueItem;

import java.sql.SQLException;
import java.util.List;

import javax.naming.NamingException;

public interface FileReplicationQueueTable extends CustomerTable {

    long addRequestItem(ReplicationQueueItem queueItem) throws NamingException, SQLException;
    List<ReplicationQueueItem> findByRelativePath(String path) throws NamingException, SQLException;
    List<ReplicationQueueItem> findByPathAndToNas(String path, long toNas) throws NamingException, SQLException;
    long add(ReplicationQueueItem replicationQueueItem) throws NamingException, SQLException;
    /**
     * add/offer, remove/poll and element/peek reuse the java.util.Queue method names. How each one
     * behaves on an empty queue is left to the implementation.
     */
    long offer(ReplicationQueueItem replicationQueueItem) throws NamingException, SQLException;
    ReplicationQueueItem remove() throws NamingException, SQLException;
    ReplicationQueueItem poll() throws NamingException, SQLException;
    ReplicationQueueItem element() throws NamingException, SQLException;
    ReplicationQueueItem peek() throws NamingException, SQLException;
    int delete(long id) throws NamingException, SQLException;
    int delete(ReplicationQueueItem replicationQueueItem) throws NamingException, SQLException;
    ReplicationQueueItem get(long id) throws NamingException, SQLException;
    int update(ReplicationQueueItem replicationQueueItem) throws NamingException, SQLException;
    int requeue(ReplicationQueueItem replicationQueueItem) throws NamingException, SQLException;
}
