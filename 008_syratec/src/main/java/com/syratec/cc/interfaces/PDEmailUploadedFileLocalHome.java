/*
 * Declares the home for uploaded email file entities: creation in a partition from a full value,
 * finders by partition, name, id or flags, an id-keyed update, a per-partition storage size and a
 * bulk remove by partition. Apart from create, findValuesByFlags and removeByPartitionId, each
 * method declares FinderException.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface PDEmailUploadedFileLocalHome
	extends EntityHome<Long> {

	PDEmailUploadedFileLocal create(Long partitionId, PDEmailUploadedFileFullValue value)
		throws CreateException;

	Collection<PDEmailUploadedFileValue> findValuesByFlags(Long domainId, Long flags);

	PDEmailUploadedFileLocal findById(Long PartitionId, Long id)
		throws FinderException;

	Collection<PDEmailUploadedFileLocal> findAllByPartition(Long PartitionId)
		throws FinderException;

	PDEmailUploadedFileLocal findByName(Long partitionId, String name)
		throws FinderException;

	PDEmailUploadedFileLocal findByPrimaryKey(Long id)
		throws FinderException;

	void update(Long id, PDEmailUploadedFileFullValue value)
		throws FinderException;

	Integer getStorageSize(Long partitionId)
		throws FinderException;

	void removeByPartitionId(Long partitionId);

}
