/*
 * Contract for a customer table of call recordings. It covers lookups and filtered finds with
 * matching counts, creation, and updates of status, flags and file name. It also covers deletion
 * marking and removal, the NAS copies each recording has per data center, and upload priority.
 * Methods declare different exceptions: none, DatabaseException, CreateException, or
 * NamingException with SQLException. Callers must handle each method as declared.
 */
package com.syratec.datamodel;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.rec.RecordingStatus;
import com.syratec.cc.rec.RecordingType;
import com.syratec.cc.vm.common.Selector;
import com.syratec.db.DatabaseException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

public interface RecordingTable extends CustomerTable {
	
	/**
	 * EJBException is unchecked, so listing it in a throws clause, here and on update and the
	 * other updaters, obliges no caller to catch it.
	 */
	RecordingValue findById(long recordingId) throws FinderException, EJBException;

	List<RecordingValue> fetchForExport(long campaignId, Long dataCenterId, int limit);

	List<RecordingValue> fetch(String file, int maxResult) throws EJBException;

	/**
	 * find and count take the same campaign address, type set, status set and id set; find also
	 * takes a field selector.
	 */
	List<RecordingValue> find(Address campaignAddress, EnumSet<RecordingType> types, EnumSet<RecordingStatus> status,
			Selector<RecordingField> selector, Set<Long> ids)
			throws DatabaseException;

	long count(Address campaignAddress, EnumSet<RecordingType> types, EnumSet<RecordingStatus> status, Set<Long> recordingIds) throws DatabaseException;

	long countToDelete(long jobId, long now) throws DatabaseException;

	long countToDeletePerNas(long nasId, long keepTransferFailed) throws DatabaseException;

	void update(RecordingValue record) throws EJBException;

	void create(RecordingValue record) throws CreateException;
	
	/**
	 * Overload of create that also takes a list of data center ids.
	 */
	void create(RecordingValue record, List<Long> dataCenterIds) throws CreateException;

	int markDeleted(long id) throws DatabaseException;

	void markAllDeleted(long campaignAddress) throws DatabaseException;

	int remove(Collection<Long> ids) throws DatabaseException;

	void updateFlags(long id, long flags) throws EJBException;

	void updateRecordingStatusAndFlags(long id, RecordingStatus status, long flags, boolean touchStatus) throws EJBException;

	int updateRecordingStatus(long id, RecordingStatus status) throws EJBException;

	void updateFilename(long id, String file) throws EJBException;

	Collection<Long> findIDsByCampaignId(Long campaignId) throws EJBException;

	Collection<Long> searchRecordingIDsForSending(Long jobId) throws EJBException;

	List<RecordingValue> findToDelete(Selector<RecordingField> selector, boolean onlyMetadata) throws DatabaseException;

	List<RecordingValue> findToDeleteByNas(long nasId, long batchId, long regionId) throws DatabaseException;

	List<Long> calculateBatchesToDeleteByNas(long nasId, long regionId) throws DatabaseException;

	Integer clearFNF(long id);

	Long getCurrentDataCenterId();

	/**
	 * Single-NAS and collection forms; both return int and declare no checked exception.
	 */
	int deleteFromNAS(Long recId, Long nasId);

	int deleteFromNASes(Long recId, Collection<Long> nasIds);

	Collection<Long> findNASes(Long id) throws DatabaseException;

	/**
	 * findNASes takes only a recording id, while the local and remote forms also take a data
	 * center id.
	 */
	Collection<Long> findLocalNASes(Long recId, Long dataCenterId) throws EJBException;

	Collection<Long> findRemoteNASes(Long recId, Long dataCenterId) throws EJBException;

	int addNas(long id, long nasId, Long dataCenterId, long remTransferDate, long transferDate, long size) throws NamingException, SQLException;

	Collection<Long> findIntervals(long maxIntervals) throws NamingException, SQLException;

	long keepRecordingsInRegionEnabled(long campaignId, long maxCount, Map<Long, Long> result) throws NamingException, SQLException;

	int fixDE33425InconsistencyTypeOne() throws NamingException, SQLException;

	long fixDE33425InconsistencyTypeTwo(long id, long i, long limit) throws NamingException, SQLException;

	int getUploadPriority(long id) throws NamingException, SQLException;

	/**
	 * Upload priority can be read, changed by a delta, or set outright; each returns an int.
	 */
	int incrementUploadPriority(long id, int delta) throws NamingException, SQLException;
	
	int setUploadPriority(long id, int priority) throws NamingException, SQLException;
}
