/*
 * Runs as a background task for one attachment in one domain and fans its replication records out
 * into transfer processes. It loads the attachment and its replication records through a table
 * object built from the domain's partition. A record that already names a destination NAS is
 * handed to the file storage service as an AttachmentTransferProcessImpl. A record with only a
 * source NAS gets one new record per matching backup NAS, and each new record gets its own
 * transfer process. Status text and timestamps are kept for showProcess, and the task removes
 * itself from the service when run ends.
 */
package com.syratec.storage.impl;

import com.syratec.cc.interfaces.MultiChannelAttachment;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.impl.MultiChannelAttachmentsTableImpl;
import com.syratec.filerepl.interfaces.NASFileReplicationLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.storage.interfaces.FileStorageProcess;
import com.syratec.storage.interfaces.MultiChannelAttachmentsReplicationValue;

import java.util.ArrayList;
import java.util.concurrent.Future;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class OnAttachmentSubmittedImpl implements FileStorageProcess {

	private static final Logger log = Logger.getLogger(OnAttachmentSubmittedImpl.class);
	private final long domainId;

	private final long attachmentId;

	private final FileStorageService fileStorageService;

	/**
	 * Stored by setFuture and returned by getFuture.
	 */
	Future<?> future = null;

	/**
	 * Captured at the start of run, so showProcess prints null before the task has run.
	 */
	private String executorThreadName;

	private String status;

	/**
	 * Millisecond timestamp that stays zero until setStatus first runs; showProcess omits the
	 * "last status changed" part while it is zero.
	 */
	private long statusTs;

	private long startTs;

	/**
	 * Filled in by run and passed as the same instance to every transfer process it submits.
	 */
	private MultiChannelAttachment attachment;

	private MultiChannelAttachmentsTableImpl attachmentsTableImpl;

	private boolean cancelled = false;

	private boolean done = false;

	public OnAttachmentSubmittedImpl(
		FileStorageService fileStorageService,
		long domainId,
		long attachmentId
	) {
		this.fileStorageService = fileStorageService;
		this.domainId = domainId;
		this.attachmentId = attachmentId;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// Only records the request for isCancelled and always returns false.
		cancelled = true;
		return false;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Long> getDstNASes(Long srcNasId) throws FinderException {
		ArrayList<Long> result = new ArrayList<>();

		Transaction tx = TransactionUtils.beginJoinableTransaction();
		try {
			DomainLocal dl = LocalHomes.getDomainHome(false).findById(domainId);

			// Collect backup NASes of enabled replications whose primary is the source NAS
			for (Object o : dl.getFileReplications())
				if (o instanceof NASFileReplicationLocal) {
					NASFileReplicationLocal fr = (NASFileReplicationLocal) o;
					// Uses equals on the Long so boxed ids are compared by value, not by
					// reference.
					if (fr.getEnabled() && srcNasId.equals(fr.getPrimaryNAS().getId()))
						result.add(fr.getBackupNAS().getId());
				}
		} finally {
			tx.end();
		}

		return result;
	}

	@Override
	public void run() {
		executorThreadName = Thread.currentThread().getName();
		startTs = System.currentTimeMillis();
		setStatus("initializing");

		try {
			setStatus("reading attachment info");

			DomainLocal dl = LocalHomes.getDomainHome(false).findById(domainId);
			PartitionLocal pl = dl.getPartition();

			// Built from the partition's account id and DB info plus the service's data center id.
			attachmentsTableImpl = new MultiChannelAttachmentsTableImpl(
				pl.getAccount().getId(),
				pl.getDBInfo(),
				fileStorageService.getDataCenterId()
			);

			attachment = attachmentsTableImpl.findById(attachmentId);

			for (MultiChannelAttachmentsReplicationValue value : attachmentsTableImpl.replicationSelectForAttachment(attachmentId)) {
				if (value.getDstNasId() != null) {
					// Submit transfer process for already allocated destination
					AttachmentTransferProcessImpl transferProcess = new AttachmentTransferProcessImpl(fileStorageService, domainId, value.getId());
					transferProcess.setAttachment(attachment);
					transferProcess.setAttachmentsReplicationValue(value);
					transferProcess.setAttachmentsTableImpl(attachmentsTableImpl);
					fileStorageService.submitIfNotRunning(transferProcess);
				} else {
					Long srcNasId = value.getSrcNasId();
					if (srcNasId != null) {
						// If this yields no backup NAS, nothing is inserted, but the source-only
						// record is still deleted after the loop.
						for (Long dstNasId : getDstNASes(srcNasId)) {
							// Allocate dstNAS and create replication task
							MultiChannelAttachmentsReplicationValue v = new MultiChannelAttachmentsReplicationValue();
							v.setAttachmentId(attachmentId);
							v.setSrcNasId(srcNasId);
							v.setDstNasId(dstNasId);
							v.setQueuedTs(value.getQueuedTs());
							v.setOperationType(value.getOperationType());

							// The returned value is used from here on because its id keys the new
							// transfer process.
							v = attachmentsTableImpl.replicationInsert(v);

							AttachmentTransferProcessImpl transferProcess = new AttachmentTransferProcessImpl(fileStorageService, domainId, v.getId());
							transferProcess.setAttachment(attachment);
							transferProcess.setAttachmentsReplicationValue(v);
							transferProcess.setAttachmentsTableImpl(attachmentsTableImpl);
							fileStorageService.submitIfNotRunning(transferProcess);
						}

						// Delete the replication record without destination NAS
						attachmentsTableImpl.replicationDelete(value.getId());
					}
				}
			}
		} catch (Exception e) {
			// Any exception skips the remaining replication records. The status keeps the
			// exception message.
			log.error("run() domainId=" + domainId + ", attachmentId=" + attachmentId + " Exception while initializing from database", e);
			setStatus("Exception while initializing from database : " + e.getMessage());
		}

		// Reached on both the success and the failure path, so the task is always marked done and
		// removed.
		done = true;
		fileStorageService.remove(this);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		// Identity is domainId plus attachmentId, which matches hashCode.
		if (other instanceof OnAttachmentSubmittedImpl) {
			OnAttachmentSubmittedImpl that = (OnAttachmentSubmittedImpl) other;

			if (that.getDomainId() != getDomainId()) {
				return false;
			}

			if (that.getAttachmentId() != getAttachmentId()) {
				return false;
			}

			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Example: domainId 1 and attachmentId 2 give 31*1+2 = 33.
		return 31 * Long.hashCode(domainId) + Long.hashCode(attachmentId);
	}

	@Override
	public Future<?> getFuture() {
		return future;
	}

	@Override
	public void setFuture(Future<?> future) {
		this.future = future;
	}

	public long getDomainId() {
		return domainId;
	}

	public long getAttachmentId() {
		return attachmentId;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Also refreshes statusTs, and logs the full process line at debug level.
	 */
	protected void setStatus(String status) {
		this.status = status;
		this.statusTs = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(showProcess());
		}
	}

	@Override
	public String showProcess() {
		long ts = System.currentTimeMillis();
		// Elapsed times use integer division, so 1999 ms shows as "1 sec ago".
		return OnAttachmentSubmittedImpl.class.getSimpleName() +
			" (" + executorThreadName + ")" +
			" [" + getStatus() + "]" +
			" domainId=" + domainId +
			", attachmentId=" + attachmentId +
			(attachment != null ? ", filename=" + attachment.getFile() : "") +
			(startTs > 0 ? ", started " + (ts - startTs) / 1000 + " sec ago" : "") +
			(statusTs > 0 ? ", last status changed " + (ts - statusTs) / 1000 + " sec ago" : "");
	}

}
