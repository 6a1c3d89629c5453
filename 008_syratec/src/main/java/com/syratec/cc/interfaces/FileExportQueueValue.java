/*
 * Serializable carrier for one queued file export transfer: the rule and FTP destination it
 * belongs to, the remote target, timing of queueing, transfer and retry, error tracking, and the
 * recording ids it covers. Plain accessors read and write each field with no checks, so strings
 * and the collection may be null and unset longs stay 0. Equality, hashing and the text form all
 * take in every one of the seventeen fields, so two values match only when every field matches.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Collection;

public class FileExportQueueValue implements Serializable {
	
	/**
	 * Fixes the serialization identity; changing it makes streams written with the old value fail
	 * to deserialize into this class.
	 */
	private static final long serialVersionUID = 20181119142801L;
	
	private long id;
	private long fileExportRuleId;
	private long ftpDestinationId;
	private int fileType;
	private String remoteFile;
	private String remoteUrl;
	private long remoteSize;
	private long nextAttemptTs;
	private long queuedTs;
	private long transferStartedTs;
	private long transferFinishedTs;
	private long lastErrorTs;
	private String lastErrorMessage;
	private long errorCount;
	private long deadline;
	private long runId;
	/**
	 * Held as the caller's own collection: the setter stores and the getter returns the same
	 * reference, so later changes to it also change equals and hashCode results.
	 */
	private Collection<Long> recordingIds;


	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public long getFileExportRuleId() {
		return fileExportRuleId;
	}


	public void setFileExportRuleId(long fileExportRuleId) {
		this.fileExportRuleId = fileExportRuleId;
	}


	public long getFtpDestinationId() {
		return ftpDestinationId;
	}


	public void setFtpDestinationId(long ftpDestinationId) {
		this.ftpDestinationId = ftpDestinationId;
	}


	public int getFileType() {
		return fileType;
	}


	public void setFileType(int fileType) {
		this.fileType = fileType;
	}


	public String getRemoteFile() {
		return remoteFile;
	}


	public void setRemoteFile(String remoteFile) {
		this.remoteFile = remoteFile;
	}


	public String getRemoteUrl() {
		return remoteUrl;
	}


	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}


	public long getRemoteSize() {
		return remoteSize;
	}


	public void setRemoteSize(long remoteSize) {
		this.remoteSize = remoteSize;
	}


	public long getNextAttemptTs() {
		return nextAttemptTs;
	}


	public void setNextAttemptTs(long nextAttemptTs) {
		this.nextAttemptTs = nextAttemptTs;
	}


	public long getQueuedTs() {
		return queuedTs;
	}


	public void setQueuedTs(long queuedTs) {
		this.queuedTs = queuedTs;
	}


	public long getTransferStartedTs() {
		return transferStartedTs;
	}


	public void setTransferStartedTs(long transferStartedTs) {
		this.transferStartedTs = transferStartedTs;
	}


	public long getTransferFinishedTs() {
		return transferFinishedTs;
	}


	public void setTransferFinishedTs(long transferFinishedTs) {
		this.transferFinishedTs = transferFinishedTs;
	}


	public long getLastErrorTs() {
		return lastErrorTs;
	}


	public void setLastErrorTs(long lastErrorTs) {
		this.lastErrorTs = lastErrorTs;
	}


	public String getLastErrorMessage() {
		return lastErrorMessage;
	}


	public void setLastErrorMessage(String lastErrorMessage) {
		this.lastErrorMessage = lastErrorMessage;
	}


	public long getErrorCount() {
		return errorCount;
	}


	public void setErrorCount(long errorCount) {
		this.errorCount = errorCount;
	}
	
	public long getDeadline() {
		return deadline;
	}


	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	
	public long getRunId() {
		return runId;
	}


	public void setRunId(long runId) {
		this.runId = runId;
	}


	public Collection<Long> getRecordingIds() {
		return recordingIds;
	}


	public void setRecordingIds(Collection<Long> recordingIds) {
		this.recordingIds = recordingIds;
	}


	/**
	 * Folds every field into one int with the usual multiply-by-31 chain starting at 1; fields
	 * equal under equals give equal hashes, so the value can key hash collections, but setting a
	 * field after insertion strands the entry in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long is reduced to an int by xoring its upper 32 bits into the lower ones, e.g.
		// 0x100000002 becomes 2 xor 1 = 3.
		result = prime * result + (int) (deadline ^ (deadline >>> 32));
		result = prime * result + (int) (errorCount ^ (errorCount >>> 32));
		result = prime * result + (int) (fileExportRuleId ^ (fileExportRuleId >>> 32));
		result = prime * result + (int) (ftpDestinationId ^ (ftpDestinationId >>> 32));
		result = prime * result + fileType;
		result = prime * result + (int) (id ^ (id >>> 32));
		// Null strings and collections contribute 0, in step with equals, which treats two nulls
		// as equal.
		result = prime * result + ((lastErrorMessage == null) ? 0 : lastErrorMessage.hashCode());
		result = prime * result + (int) (lastErrorTs ^ (lastErrorTs >>> 32));
		result = prime * result + (int) (nextAttemptTs ^ (nextAttemptTs >>> 32));
		result = prime * result + (int) (queuedTs ^ (queuedTs >>> 32));
		result = prime * result + ((recordingIds == null) ? 0 : recordingIds.hashCode());
		result = prime * result + ((remoteFile == null) ? 0 : remoteFile.hashCode());
		result = prime * result + (int) (remoteSize ^ (remoteSize >>> 32));
		result = prime * result + ((remoteUrl == null) ? 0 : remoteUrl.hashCode());
		result = prime * result + (int) (transferFinishedTs ^ (transferFinishedTs >>> 32));
		result = prime * result + (int) (transferStartedTs ^ (transferStartedTs >>> 32));
		result = prime * result + (int) (runId ^ (runId >>> 5));
		return result;
	}


	/**
	 * Matches only objects of exactly this class, not subclasses, then compares primitives with !=
	 * and references null-safely, returning false at the first difference.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileExportQueueValue other = (FileExportQueueValue) obj;
		if (deadline != other.deadline)
			return false;
		if (errorCount != other.errorCount)
			return false;
		if (fileExportRuleId != other.fileExportRuleId)
			return false;
		if (ftpDestinationId != other.ftpDestinationId)
			return false;
		if (fileType != other.fileType)
			return false;
		if (id != other.id)
			return false;
		if (lastErrorMessage == null) {
			if (other.lastErrorMessage != null)
				return false;
		} else if (!lastErrorMessage.equals(other.lastErrorMessage))
			return false;
		if (lastErrorTs != other.lastErrorTs)
			return false;
		if (nextAttemptTs != other.nextAttemptTs)
			return false;
		if (queuedTs != other.queuedTs)
			return false;
		// Collection equality follows the held collections' own equals, so a list and a set with
		// the same ids do not compare equal.
		if (recordingIds == null) {
			if (other.recordingIds != null)
				return false;
		} else if (!recordingIds.equals(other.recordingIds))
			return false;
		if (remoteFile == null) {
			if (other.remoteFile != null)
				return false;
		} else if (!remoteFile.equals(other.remoteFile))
			return false;
		if (remoteSize != other.remoteSize)
			return false;
		if (remoteUrl == null) {
			if (other.remoteUrl != null)
				return false;
		} else if (!remoteUrl.equals(other.remoteUrl))
			return false;
		if (transferStartedTs != other.transferStartedTs)
			return false;
		if (transferFinishedTs != other.transferFinishedTs)
			return false;
		if (runId != other.runId)
			return false;
		return true;
	}


	/**
	 * Lists every field, including the whole recordingIds collection and the last error message,
	 * so the output grows with the collection size.
	 */
	@Override
	public String toString() {
		return "FileExportQueueValue [id=" + id + ", fileExportRuleId=" + fileExportRuleId + ", ftpDestinationId="
				+ ftpDestinationId + ", fileType=" + fileType + ", remoteFile=" + remoteFile + ", remoteUrl=" + remoteUrl
				+ ", remoteSize=" + remoteSize + ", nextAttemptTs=" + nextAttemptTs + ", queuedTs=" + queuedTs
				+ ", transferStartedTs=" + transferStartedTs + ", transferFinishedTs=" + transferFinishedTs
				+ ", lastErrorTs=" + lastErrorTs + ", lastErrorMessage=" + lastErrorMessage + ", errorCount="
				+ errorCount + ", deadline=" + deadline + ", runId=" + runId + ", recordingIds=" + recordingIds + "]";
	}	
}
