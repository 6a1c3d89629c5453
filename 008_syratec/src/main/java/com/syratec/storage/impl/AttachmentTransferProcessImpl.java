/*
 * Runs one queued attachment replication task: operation type 1 copies the attachment's file to
 * the destination NAS, and type 2 deletes it there. runInternal loads the table accessor,
 * replication record, attachment and destination data center lazily through init, marks the record
 * started, performs the operation, then marks the record completed or errored, retrying failed
 * attempts with a pause between them. Status text and timestamps set along the way feed
 * showProcess. run always ends by flagging the task done, removing it from the FileStorageService
 * and waking any DomainWatcherProcess that waits on it.
 */
package com.syratec.storage.impl;

import com.syratec.cc.interfaces.MultiChannelAttachment;
import com.syratec.datamodel.impl.MultiChannelAttachmentsTableImpl;
import com.syratec.db.DatabaseException;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.utils.DomainNasUtil;
import com.syratec.storage.interfaces.FileStorageProcess;
import com.syratec.storage.interfaces.MultiChannelAttachmentsReplicationValue;
import com.syratec.storage.interfaces.NasConnection;
import com.syratec.storage.interfaces.NasInterface;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.concurrent.Future;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class AttachmentTransferProcessImpl implements FileStorageProcess {
	private static final Logger log = Logger.getLogger(AttachmentTransferProcessImpl.class);
	private final long domainId;
	private final long attachmentReplicationId;

	private final FileStorageService fileStorageService;
	/**
	 * With the defaults, a task makes at most 10 attempts with 9 pauses of 10 s between them,
	 * about 90 s of waiting in total.
	 */
	private int maxTransferAttempts = 10;
	private long sleepBetweenTransferAttempts = 10000L;

	Future<?> future = null;
	private String executorThreadName;
	private String status;
	private long statusTs;
	private long startTs;
	private MultiChannelAttachment attachment;
	private MultiChannelAttachmentsTableImpl attachmentsTableImpl;
	private MultiChannelAttachmentsReplicationValue attachmentsReplicationValue;
	private Long dstDatacenterId = null;
	private int transferAttempt = 0;
	private Long size = null;
	private DomainWatcherProcess domainWatcherProcess = null;
	private boolean cancelled = false;
	private boolean done = false;
	/**
	 * Read once at class load; Boolean.getBoolean is true only when the system property equals
	 * "true", ignoring case.
	 */
	private static final boolean doNotDelAlongWithNases = Boolean.getBoolean("com.syratec.inf.recordings.DomainCleanupTask.doNotDelAlongWithNases");

	public AttachmentTransferProcessImpl(FileStorageService fileStorageService, long domainId, long attachmentReplicationId) {
		this.fileStorageService = fileStorageService;
		this.domainId = domainId;
		this.attachmentReplicationId = attachmentReplicationId;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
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

	/**
	 * Returns null when the NAS has no data center; an unknown NAS id surfaces as a
	 * FinderException from the lookup.
	 */
	protected Long getNasDatacenterId(Long nasId) throws FinderException {
		DataCenterLocal dataCenterLocal = LocalHomes.getNASHome(false).findByPrimaryKey(nasId).getDataCenter();
		if (dataCenterLocal == null) {
			return null;
		} else {
			return (Long) dataCenterLocal.getPrimaryKey();
		}
	}

	/**
	 * Builds the table accessor from the domain's partition, using its account id and DB info,
	 * plus the service's own data center id.
	 */
	protected MultiChannelAttachmentsTableImpl initMultiChannelAttachmentsTableImpl() throws FinderException {
		DomainLocal dl = LocalHomes.getDomainHome(false).findById(domainId);
		PartitionLocal pl = dl.getPartition();
		return new MultiChannelAttachmentsTableImpl(((Long) pl.getAccount().getPrimaryKey()).longValue(), pl.getDBInfo(), fileStorageService.getDataCenterId());
	}

	/**
	 * Overridable, so subclasses can replace the pause between attempts.
	 */
	protected void sleep(long millis) throws InterruptedException {
		Thread.sleep(millis);
	}

	/**
	 * Loads each piece only while it is still null, so values injected through the setters skip
	 * the database and later attempts reuse what an earlier attempt loaded. A missing destination
	 * NAS throws DatabaseException, which the per-attempt catch in runInternal does not handle, so
	 * the run ends without further attempts.
	 */
	private void init() throws DatabaseException, FinderException {
		if (attachmentsTableImpl == null) {
			attachmentsTableImpl = initMultiChannelAttachmentsTableImpl();
		}
		if (attachmentsReplicationValue == null) {
			attachmentsReplicationValue = attachmentsTableImpl.replicationGet(attachmentReplicationId);
		}
		if (attachmentsReplicationValue.getDstNasId() == null) {
			throw new DatabaseException("dstNasId is null");
		}
		if (attachment == null) {
			attachment = attachmentsTableImpl.findById(attachmentsReplicationValue.getAttachmentId());
		}
		if (dstDatacenterId == null) {
			dstDatacenterId = getNasDatacenterId(attachmentsReplicationValue.getDstNasId());
		}
	}

	/**
	 * Returns null for a null id, or for a NAS that is absent from the domain's retention map.
	 */
	protected Integer getRetentionByNas(Long nasId) throws FinderException, NamingException, SQLException {
		if (nasId == null) {
			return null;
		}
		return DomainNasUtil.retentionByNas(domainId).get(nasId);
	}

	private void checkPassThru() throws FinderException, DatabaseException, NamingException, SQLException {
		// if attachment was sent to NAS with minus retention i.e. attachments should be delivered immediately and do not be stored for local access
		// then register replication task to remove attachment from source nas
		Integer retention = getRetentionByNas(attachmentsReplicationValue.getSrcNasId());
		if (retention == null || retention.intValue() >= 0) {
			return;
		}
		// Queues a delete (type 2) record whose destination is the source NAS; the id that
		// replicationInsert assigns identifies the child task.
		MultiChannelAttachmentsReplicationValue v = new MultiChannelAttachmentsReplicationValue();
		v.setAttachmentId(attachmentsReplicationValue.getAttachmentId());
		v.setDstNasId(attachmentsReplicationValue.getSrcNasId());
		v.setQueuedTs(System.currentTimeMillis());
		// 2 = delete operation
		v.setOperationType(2);
		v = attachmentsTableImpl.replicationInsert(v);

		// Pre-filling the attachment, record and table lets the child's init skip those lookups;
		// the child still resolves its destination data center itself.
		AttachmentTransferProcessImpl transferProcess = new AttachmentTransferProcessImpl(fileStorageService, domainId, v.getId());
		transferProcess.setAttachment(attachment);
		transferProcess.setAttachmentsReplicationValue(v);
		transferProcess.setAttachmentsTableImpl(attachmentsTableImpl);
		fileStorageService.submitIfNotRunning(transferProcess);
	}

	private void deleteAlongWithNases() throws DatabaseException {
		if (doNotDelAlongWithNases) {
			return;
		}

		// if the attachment is stored on no local and no remote nas any more then remove its record
		if (attachmentsTableImpl.getLocalNases(attachment).isEmpty() && attachmentsTableImpl.getRemoteNases(attachment).isEmpty()) {
			attachmentsTableImpl.remove(attachment);
		}
	}

	/**
	 * Called after a failed attempt: when dropping is enabled and the record was queued before the
	 * cutoff, it deletes the record and returns true, so runInternal stops retrying.
	 */
	private boolean dropAgedErrorTask() throws DatabaseException {
		if (!FilesExchangeService.FESettings.dropAgedErrorTasks) {
			return false;
		}
		// maxAgeForErrorQuery is in hours; 24, for example, gives 86,400,000 ms, so a record
		// queued more than a day ago is past the cutoff.
		long cutoffTimestampMs = System.currentTimeMillis() - (FilesExchangeService.FESettings.maxAgeForErrorQuery * 60L * 60 * 1000);
		if (attachmentsReplicationValue.getQueuedTs() > cutoffTimestampMs) {
			return false;
		}
		// For delete tasks, removeFromNas is applied to the destination NAS before the queue
		// record is deleted.
		if (attachmentsReplicationValue.getOperationType() == 2) {
			// remove attachment from the destination nas
			attachmentsTableImpl.removeFromNas(attachment, attachmentsReplicationValue.getDstNasId());
		}
		int i = attachmentsTableImpl.replicationDelete(attachmentReplicationId);
		if (log.isDebugEnabled())
			log.debug("run() domainId=" + domainId + ", attachmentReplicationId=" + attachmentReplicationId + ", max time tasks can spend in replications queue reached, task dropped " + i);
		return true;
	}

	private void runInternal() {
		try {
			// Attempts are numbered from 1; the counter is a field so that showProcess and the log
			// lines report the current attempt.
			transferAttempt = 1;
			while (transferAttempt <= maxTransferAttempts) {
				setStatus("transfer attempt " + transferAttempt + "/" + maxTransferAttempts);
				try {
					init();
					// A result of zero or less means no row was updated, so the record is gone and
					// the task stops without retrying.
					if (attachmentsTableImpl.replicationStarted(attachmentReplicationId) <= 0) {
						log.info("run() domainId=" + domainId + ", attachmentReplicationId=" + attachmentReplicationId + " is not exists in database");
						setStatus("not exists in db");
						return;
					}
					// operation type: 1 = transfer, 2 = delete
					switch (attachmentsReplicationValue.getOperationType()) {
					case 1:
						transfer();
						break;
					case 2:
						delete();
						break;
					default:
						throw new DatabaseException("Unknown operationType == " + attachmentsReplicationValue.getOperationType());
					}
					// The boolean results of transfer and delete are not checked, so a file that
					// was already present, or already absent, still counts as completed.
					log.info("run() domainId=" + domainId + ", attachmentReplicationId=" + attachmentReplicationId + showProcess() + ", transfer completed in " + (System.currentTimeMillis() - startTs) + " ms");
					attachmentsTableImpl.replicationCompleted(attachmentReplicationId, dstDatacenterId);

					// Follow-up work runs only after the record is marked completed; an
					// IOException, FinderException, NamingException or SQLException thrown here is
					// handled by the retry path below, like a failed operation.
					switch (attachmentsReplicationValue.getOperationType()) {
					case 1:
						checkPassThru();
						break;
					case 2:
						deleteAlongWithNases();
						break;
					}

					return;
				} catch (IOException | FinderException | NamingException | SQLException e) {
					log.error("Exception in run() domainId=" + domainId + ", attachmentReplicationId=" + attachmentReplicationId + ", transferAttempt = " + transferAttempt, e);
					setStatus("Exception (transferAttempt = " + transferAttempt + ") : " + e.getMessage());
					// An aged task is dropped instead of being marked as errored, and the loop
					// ends.
					if (dropAgedErrorTask()) {
						break;
					}
					// The error is recorded before the cancel check, so a cancelled task still
					// leaves its failure in the table; cancel itself only sets the flag, which is
					// read here after a failed attempt.
					attachmentsTableImpl.replicationError(attachmentReplicationId);
					if (isCancelled()) {
						return;
					}
					// There is no pause after the last attempt, so the loop exits at once.
					if (transferAttempt < maxTransferAttempts) {
						sleep(sleepBetweenTransferAttempts);
					}
				}
				transferAttempt++;
			}
		} catch (InterruptedException ie) {
			// An interrupt during the pause ends the task without further attempts.
			log.error("InterruptedException in run() domainId=" + domainId + ", attachmentReplicationId=" + attachmentReplicationId + ", transferAttempt = " + transferAttempt, ie);
			setStatus("InterruptedException (transferAttempt = " + transferAttempt + ") : " + ie.getMessage());
		} catch (DatabaseException de) {
			// A DatabaseException from init, from an unknown operation type or from the table
			// updates ends the task without retrying.
			log.error("DatabaseException in run() domainId=" + domainId + ", attachmentReplicationId=" + attachmentReplicationId + ", transferAttempt = " + transferAttempt, de);
			setStatus("DatabaseException (transferAttempt = " + transferAttempt + ") : " + de.getMessage());
		}
	}

	@Override
	public void run() {
		// The finally block runs even on a RuntimeException, so the task is always flagged done
		// and unregistered.
		try {
			executorThreadName = Thread.currentThread().getName();
			startTs = System.currentTimeMillis();
			setStatus("initializing");
			runInternal();
		} finally {
			done = true;
			fileStorageService.remove(this);
			// The field is read once into a local, so the null check, the lock and notify all use
			// the same object; notify wakes one thread waiting on the watcher's monitor.
			DomainWatcherProcess dwp = domainWatcherProcess;
			if (dwp != null) {
				synchronized (dwp) {
					dwp.notify();
				}
			}
		}
	}

	@Override
	public Future<?> getFuture() {
		return future;
	}

	@Override
	public void setFuture(Future<?> future) {
		this.future = future;
	}

	public void setDomainWatcherProcess(DomainWatcherProcess domainWatcherProcess) {
		this.domainWatcherProcess = domainWatcherProcess;
	}

	public DomainWatcherProcess getDomainWatcherProcess() {
		return domainWatcherProcess;
	}

	public long getDomainId() {
		return domainId;
	}

	public long getAttachmentReplicationId() {
		return attachmentReplicationId;
	}

	public String getStatus() {
		return status;
	}

	protected void setStatus(String status) {
		this.status = status;
		this.statusTs = System.currentTimeMillis();
	}

	public int getMaxTransferAttempts() {
		return maxTransferAttempts;
	}

	public void setMaxTransferAttempts(int maxTransferAttempts) {
		this.maxTransferAttempts = maxTransferAttempts;
	}

	public long getSleepBetweenTransferAttempts() {
		return sleepBetweenTransferAttempts;
	}

	public void setSleepBetweenTransferAttempts(long sleepBetweenTransferAttempts) {
		this.sleepBetweenTransferAttempts = sleepBetweenTransferAttempts;
	}

	public MultiChannelAttachment getAttachment() {
		return attachment;
	}

	public void setAttachment(MultiChannelAttachment attachment) {
		this.attachment = attachment;
	}

	public MultiChannelAttachmentsTableImpl getMultiChannelAttachmentsTableImpl() {
		return attachmentsTableImpl;
	}

	public void setAttachmentsTableImpl(MultiChannelAttachmentsTableImpl attachmentsTableImpl) {
		this.attachmentsTableImpl = attachmentsTableImpl;
	}

	public MultiChannelAttachmentsReplicationValue getAttachmentsReplicationValue() {
		return attachmentsReplicationValue;
	}

	public void setAttachmentsReplicationValue(MultiChannelAttachmentsReplicationValue attachmentsReplicationValue) {
		this.attachmentsReplicationValue = attachmentsReplicationValue;
	}

	/**
	 * Returns false without deleting when the file is not on the destination; either way,
	 * runInternal treats the task as completed.
	 */
	private boolean delete() throws IOException, FinderException {
		if (log.isDebugEnabled())
			log.debug("delete() " + showProcess() + " , entering");
		setStatus("connecting to destination NAS");
		try (NasConnection dstNas = fileStorageService.getNasConnection(attachmentsReplicationValue.getDstNasId(), NasInterface.REMOTE_RW)) {
			if (!dstNas.exists(attachment.getFile())) {
				log.debug("delete() domainId=" + domainId + ", attachmentReplicationId=" + attachmentReplicationId + " file=" + attachment.getFile() + " is already in destination, return true");
				setStatus("does not exists in destination, return true");
				return false;
			}
			setStatus("deleting");
			return dstNas.delete(attachment.getFile());
		}
	}

	/**
	 * Copies into a temporary name and renames only after the output stream is closed, so the
	 * final name appears only once the whole file is written, and the exists check on a later
	 * attempt skips only a finished copy.
	 */
	private boolean transfer() throws IOException, FinderException {
		if (log.isDebugEnabled())
			log.debug("transfer() " + showProcess() + " , entering");
		setStatus("connecting to destination NAS");
		try (NasConnection dstNas = fileStorageService.getNasConnection(attachmentsReplicationValue.getDstNasId(), NasInterface.REMOTE_RW)) {
			if (dstNas.exists(attachment.getFile())) {
				log.debug("transfer() domainId=" + domainId + ", attachmentReplicationId=" + attachmentReplicationId + " file=" + attachment.getFile() + " is already in destination");
				setStatus("already in destination");
				return false;
			}
			try (RemoteBlockFile srcBlockFile = fileStorageService.getAttachment(domainId, attachment.getId(), null)) {
				size = srcBlockFile.getFileSize();
				// Parent folders are created only when the slash is past index 0: "x/y/a.bin"
				// creates "x/y", while "/a.bin" creates none.
				int lastIndexOfSlash = attachment.getFile().lastIndexOf("/");
				if (lastIndexOfSlash > 0) {
					dstNas.mkdirs(attachment.getFile().substring(0, lastIndexOfSlash));
				}
				// The suffix is a random four-digit number from 0000 to 9999, giving names such as
				// "x/y/a.bin.tmp0042".
				final String tmpFilename = attachment.getFile() + ".tmp" + String.format("%04d", (int) (Math.random() * 10000));
				try (OutputStream outputStream = dstNas.write(tmpFilename)) {
					setStatus("copy");
					if (log.isDebugEnabled())
						log.debug("transfer() " + showProcess() + ", tmpFilename = " + tmpFilename + ", starting copy");
					// getBlock returns the bytes that start at offset; the loop advances by each
					// block's length until offset reaches the size read from the source.
					for (long offset = 0; offset < size;) {
						byte[] b = srcBlockFile.getBlock(offset);
						offset += b.length;
						outputStream.write(b);
						setStatus("copy " + offset + "/" + size);
					}
				}
				setStatus("rename");
				// A false rename becomes an IOException, so runInternal retries the whole
				// transfer.
				if (!dstNas.rename(tmpFilename, attachment.getFile())) {
					throw new IOException("Can't rename " + tmpFilename + " to " + attachment.getFile());
				}
			}
		}
		setStatus("completed");
		if (log.isDebugEnabled())
			log.debug("transfer() " + showProcess() + ", transfer completed");
		return true;
	}

	/**
	 * Two tasks are equal when they share the domain id and replication id, whatever their state.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other instanceof AttachmentTransferProcessImpl) {
			AttachmentTransferProcessImpl that = ((AttachmentTransferProcessImpl) other);
			if (that.getDomainId() != getDomainId()) {
				return false;
			}
			if (that.getAttachmentReplicationId() != getAttachmentReplicationId()) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Builds a one-line summary in which optional parts appear only once set; elapsed times are
	 * whole seconds by integer division, so 12,345 ms shows as "12 sec ago".
	 */
	@Override
	public String showProcess() {
		long ts = System.currentTimeMillis();
		return (AttachmentTransferProcessImpl.class.getSimpleName() +
				" (" + executorThreadName + ")" +
				" [" + getStatus() + "]" +
				" domainId=" + domainId +
				", attachmentReplicationId=" + attachmentReplicationId +
				(attachmentsReplicationValue != null ? ", dstNasId=" + attachmentsReplicationValue.getDstNasId() : "") +
				(attachment != null ? ", attachmentId=" + attachment.getId() + ", file=" + attachment.getFile() : "") +
				(size != null ? ", size=" + size : "") +
				", attempt " + transferAttempt + "/" + maxTransferAttempts +
				(startTs > 0 ? ", started " + (ts - startTs) / 1000 + " sec ago" : "") +
				(statusTs > 0 ? ", last status changed " + (ts - statusTs) / 1000 + " sec ago" : ""));
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
