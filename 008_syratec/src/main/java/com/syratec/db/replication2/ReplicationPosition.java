package com.syratec.db.replication2;

import java.io.Serializable;

/**
 * Interface without any methods just to separate direct interaction with 
 * replication positions from wrong handling them
 * 
 * See its usage in {@link ReplicationProvider} interface comments for specific details
 *
 */
public interface ReplicationPosition extends Serializable {

}
