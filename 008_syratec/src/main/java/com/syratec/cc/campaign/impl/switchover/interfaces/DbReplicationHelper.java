package com.syratec.cc.campaign.impl.switchover.interfaces;

/**
 * The interface defines a way for organizing exchange between two replicating domain DBs.
 */
public interface DbReplicationHelper {
    /**
     * Provides a value which describes current state of a given "replicated DB".
     * <p>
     * The binlog position is guaranteed to imply that a remote party has flushed a write stream for the given binlog position. 
     * <p>
     * The returned value should be serialized and stored.  
     * @throws RuntimeException If binlog position can not obtained
     * @return a value which describes current state of a given "replicated DB"
     */
    DbReplicationPosition getCurrentReplicationPosition();
    
    /**
     * Blocks executing thread until the current replication of "replicated DB" is replicated on the current DB.
     * <p>
     * The current replication can differ from the provided replication position.
     * @throws RuntimeException If waiting for provided BinlogPosition has failed  
     * @param replicationPosition a value which describes state of a given "replicated DB" which will be waited to receive current DB
     */
    void waitForReplicationPosition(DbReplicationPosition replicationPosition);
    
    /**
     * Provides empty replication position.
     * Typically returned value can be used in {@link DbReplicationHelper#waitForReplicationPosition} 
     * <p>
     * The returned value can differ getCurrentPosition().  
     * @return the value which describes empty binlog position 
     */
    DbReplicationPosition getEmptyReplicationPosition();


    /**
     * Shutdown all resources which are used by instance 
     */
    void shutdown();
}
