package com.syratec.filerepl;

import java.util.Collection;
import java.util.List;

/**
 * getReplicationData may return null, and getRecordingNASes may return null meaning no
 * replication. Callers must check both. The replicate methods return the count of deleted plus
 * queued files.
 */
public interface FileUpdatesRegistry {

	/**
	 * Update file replication status for domain: destNasId should be marked as
	 * have this file, if replication status for all sources NASes are updated.
	 */
	public ReplicationResult onFileUpdated(String fileName, long domainId, ReplicableFileType fileType, long destNasId);

	/**
	 * Update file replication status for domain.
	 */
	public ReplicationResult onFileUpdated(String fileName, long domainId, ReplicableFileType fileType);
	
	
	/**
	 * Update file replication status for domain.
	 */
	public ReplicationResult onFileDeleted(String fileName, long domainId, ReplicableFileType fileType);

	/**
	 * Get all replication candidates. 
	 * 
	 * @return replication data or null if no replication needed
	 * @see {@link com.syratec.filerepl.ReplicationData}
	 */
	public Collection<ReplicationData> getReplicationData();

	/**
	 * @return list of NasId, where files should be replicated TO. Note the order of recipients does not corresponds
	 * to the priorities.
	 */
	public List<Long> getDestinationNASes(Long domainId, ReplicableFileType type);

	/**
	 * @return List of NasIds which contains (or might contain) recordings for domain. NULL if has not to be replicated. 
	 */
	public List<Long> getRecordingNASes(Long domainId);
	
	/**
	 * actions that should be applied when Region is changed.  
	 */
	public void keepRecordingsInRegionChanged();
	
	/**
	 * @return true if new replication is scheduled
	 */
	public boolean fixFileNas(String fileName, long domainId, ReplicableFileType fileType);

	/**
	 * Replicate files between NASes. Replication could be done via file
	 * deletion, if possible and transfer, if needed.
	 * 
	 * @return deleted and queued files
	 */

	public long replicateFileNas(Long srcNas);

	/**
	 * Replicate files between all NASes.
	 * 
	 * @return deleted and queued files
	 */
	public long replicateFileNases();

	void onDomainAttributeGlobalChanged();

}
