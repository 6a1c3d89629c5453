/*
 * Creates credentials entities from an FTCredentials object within a domain and finds them by
 * primary key or, returned as a plain FTCredentials object, by id and domain together.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.inf.fileTransfer.common.FTCredentials;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface FileTransferCredentialsLocalHome extends EntityHome<Long> {

	FileTransferCredentialsLocal create(Long domainId, FTCredentials ftCredentials) throws CreateException;
	FileTransferCredentialsLocal findByPrimaryKey(Long primaryKey)
			throws FinderException;

	FTCredentials findById(Long id, Long domain) throws FinderException;

}
