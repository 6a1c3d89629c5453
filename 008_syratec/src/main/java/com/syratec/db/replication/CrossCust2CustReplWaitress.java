package com.syratec.db.replication;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DBOdsReplPropsFullValue;

import javax.ejb.FinderException;

/**
 * Looks up ODS replication properties by replication id through the local home; a lookup failure
 * is rethrown as ReplicationException.
 */
public abstract class CrossCust2CustReplWaitress extends ReplicationWaitress {
	
	protected DBOdsReplPropsFullValue getDBOdsReplPropsByReplId(Long replId) throws ReplicationException {
		try {
			return LocalHomes.getDBOdsReplPropsHome(false).findByReplId(replId).getDBOdsReplPropsFullValue();
		} catch (FinderException e) {
			throw new ReplicationException(e);
		}
	}

}
