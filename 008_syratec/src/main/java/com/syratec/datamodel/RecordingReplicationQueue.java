/*
 * Contract for a customer table of recording replication tasks, addressed by ids, recording ids
 * and NAS ids. Its methods fall into two groups by declared exceptions. Record-level operations
 * throw DatabaseException. A queue-style group, named like java.util.Queue's add, offer, remove,
 * poll, element and peek, plus get, update and requeue, throws NamingException and SQLException.
 */
package com.syratec.datamodel;

import com.syratec.db.DatabaseException;
import com.syratec.storage.interfaces.RecordingReplicationValue;

import java.sql.SQLException;
import java.util.List;

import javax.ejb.ObjectNotFoundException;
import javax.naming.NamingException;

public interface RecordingReplicationQueue extends CustomerTable {

	RecordingReplicationValue addDeleteTask(long id, long id2, long id3) throws DatabaseException;

	int cleanup() throws DatabaseException;

	int commitTransfer(long id, Long nasId) throws DatabaseException;

	int delete(RecordingReplicationValue record) throws DatabaseException;

	int deleteById(long id) throws DatabaseException;

	/**
	 * deletePending is the only method here that declares no checked exception.
	 */
	int deletePending(Long id);

	boolean exists(Long recordingId, Long nasId) throws DatabaseException;

	RecordingReplicationValue findById(Long id) throws DatabaseException, ObjectNotFoundException;

	List<RecordingReplicationValue> findByRecordingId(Long recordingId) throws DatabaseException;

	int touchErrorCount(long copyId) throws DatabaseException;

	int touchTransferStarted(long copyId) throws DatabaseException;

	long add(RecordingReplicationValue value) throws NamingException, SQLException;

	long offer(RecordingReplicationValue value) throws NamingException, SQLException;
	
	RecordingReplicationValue remove() throws NamingException, SQLException;
	
	RecordingReplicationValue poll() throws NamingException, SQLException;
	
	RecordingReplicationValue element() throws NamingException, SQLException;
	
	RecordingReplicationValue peek() throws NamingException, SQLException;

	/**
	 * Overloads delete(RecordingReplicationValue), but by its exceptions it belongs to the queue
	 * group.
	 */
	int delete(long id) throws NamingException, SQLException;

	RecordingReplicationValue get(long id) throws NamingException, SQLException;

	int update(RecordingReplicationValue value) throws NamingException, SQLException;

	int requeue(RecordingReplicationValue value) throws NamingException, SQLException;
}
