/*
 * Manages a partition's email templates and attachments: stored records through the local home,
 * file bodies under a "user/emails" NAS directory, and file-change entries in the replication
 * registry. Creating or replacing a file has two phases. createEmailUploadedFile or
 * updateEmailUploadedFile checks size limits and name conflicts, reserves the name and size in an
 * in-memory list, and returns a FileUploader. That uploader's execute then writes the record,
 * drops any replaced file, publishes the value and registers the new file, while uploadFailed or
 * unreferenced drop the reservation. Listeners receive created, changed and removed events, and
 * the dependency manager lock guards record lookups.
 */
package com.syratec.cc.conf.disposition;

import com.syratec.cc.conf.interfaces.AsyncObjectsManagerImpl;
import com.syratec.cc.conf.interfaces.ConfigurationObjectTypes;
import com.syratec.cc.conf.interfaces.ObjectChangesListener;
import com.syratec.cc.conf.interfaces.ObjectsManager;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.MaxStorageSizeException;
import com.syratec.cc.interfaces.ObjectAlreadyExistException;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.interfaces.ObjectInUseException;
import com.syratec.cc.interfaces.PDEmailUploadedFileAttributes;
import com.syratec.cc.interfaces.PDEmailUploadedFileFullValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocal;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocalHome;
import com.syratec.cc.interfaces.PDEmailUploadedFileUtil;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.filerepl.FileUpdatesRegistry;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.inf.interfaces.AbstractUploadFile;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.util.FileUtils;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.NASFile;
import com.syratec.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public class EmailUploadedFileManager implements ObjectsManager<ConfigurationObjectTypes, PDEmailUploadedFileFullValue> {
	private CallCenterService ccs;
	private static final String EMAILS = "emails";
	/**
	 * Cached emails directory; getEmailsDir rebuilds it whenever it is null or was built for
	 * another NAS id.
	 */
	private NASFile emails_dir = null;
	private final Logger log;
	private Long partitionId;
	private final PDEmailUploadedFileLocalHome eufLH;

	/**
	 * Forwards the ON_CREATED, ON_CHANGED and ON_REMOVED events raised in this class to listeners
	 * added through addListener.
	 */
	private AsyncObjectsManagerImpl<ConfigurationObjectTypes, PDEmailUploadedFileFullValue> notificationMgr = new AsyncObjectsManagerImpl<ConfigurationObjectTypes, PDEmailUploadedFileFullValue>();

	/**
	 * Read from the prompt manager on every call, so every path built here follows the NAS id
	 * current at that moment.
	 */
	private final Long getNasId() {
		return ccs.getPromptManager().getNasId();
	}

	private final File getFile(String filename) {
		return this.getNASFile(filename).getFile();
	}

	private final String getAbsoluteFilename(String filename) {
		return this.getNASFile(filename).toString();
	}

	/**
	 * Runs the filename through the NAS file utility's relative-path conversion and pairs it with
	 * the current NAS id; getFile and getAbsoluteFilename are both built on this.
	 */
	private final NASFile getNASFile(String filename) {
		return (new NASFile(getNasId(), FileUtils.getNasFileUtil().getRelativePath(new File(filename))));
	}

	private final NASFile getEmailsDir() {
		// Comparing the cached NAS id with the current one makes a change of NAS move the emails
		// directory with it instead of keeping a stale path.
		if (emails_dir == null || false == emails_dir.nasId.equals(ccs.getPromptManager().getNasId())) {
			emails_dir = new NASFile(getNasId(), "user" + File.separator + EMAILS);
		}
		return emails_dir;
	}

	private final void ensureEmailsDirExists() {
		NASFile emailsDir = getEmailsDir();
		// mkdirs returns true only when it created something, so an existing directory produces no
		// log line.
		if (emailsDir.mkdirs()) {
			log.info("some directories (including parent directories) were created for the emails directory "
					+ emailsDir.getFile().toString());
		}
	}

	private final NASFile getEmailPath(String template_filename) {
		return new NASFile(getEmailsDir(), template_filename);
	}

	/**
	 * One pending upload: the value being written and the value it replaces, which is null for a
	 * create.
	 */
	private static class UpdatedFileValues {
		private PDEmailUploadedFileFullValue newValue;
		private PDEmailUploadedFileFullValue oldValue;

		public UpdatedFileValues(PDEmailUploadedFileFullValue newValue, PDEmailUploadedFileFullValue oldValue) {
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		/**
		 * Net storage change of the pending upload, e.g. replacing a 3000-byte file with 5000
		 * bytes gives 2000, a 5000-byte create gives 5000, and shrinking gives a negative delta.
		 */
		public int getSizeDelta() {
			int newSize = newValue.getSize();
			int oldSize = (oldValue == null) ? 0 : oldValue.getSize();
			return newSize - oldSize;
		}

		public PDEmailUploadedFileFullValue getNewValue() {
			return newValue;
		}

		public PDEmailUploadedFileFullValue getOldValue() {
			return oldValue;
		}

		/**
		 * Matching either name means a pending replacement blocks both the old and the new name
		 * from being reserved again.
		 */
		public boolean containsName(String name) {
			return (oldValue != null && oldValue.getName().equals(name)) || (newValue.getName().equals(name));
		}
	}

	/**
	 * Guarded by synchronizing on the list itself; uploadedFilesSize is the running sum of the
	 * deltas of its entries, added on reservation and subtracted on removal.
	 */
	private List<UpdatedFileValues> uploadedFiles = new ArrayList<UpdatedFileValues>();
	private volatile int uploadedFilesSize = 0;
	/**
	 * Per-id read/write lock paired with the number of callers that have taken or are waiting on
	 * it; the map is only touched while the dependency lock at level 8 is held.
	 */
	private Map<Long, Pair<ReadWriteLock, Long>> locks = new HashMap<Long, Pair<ReadWriteLock, Long>>();

	public void lockUploadedFile(long id, boolean exclusive) {
		Lock individualLock = null;
		// The dependency lock protects only the map and is released before blocking on the id's
		// lock, so a holder of that id lock can still get in to unlock.
		Releasable lock = ccs.getDependManager().lock(ObjectType.EMAIL_UPLOADED_FILE, 8);
		try {
			Pair<ReadWriteLock, Long> lockInfo = locks.get(id);
			if (lockInfo == null) {
				// Pairs are replaced rather than changed: the first caller creates the lock with
				// count 1, and later callers store a new pair with the count raised by one.
				lockInfo = Pair.make((ReadWriteLock) new ReentrantReadWriteLock(), 1L);
			} else {
				lockInfo = Pair.make(lockInfo.first, lockInfo.second + 1L);
			}
			locks.put(id, lockInfo);
			individualLock = (exclusive) ? lockInfo.first.writeLock() : lockInfo.first.readLock();
		} finally {
			lock.release();
		}
		individualLock.lock();
	}

	public void unlockUploadedFile(long id, boolean exclusive) {
		Lock individualLock = null;
		Releasable lock = ccs.getDependManager().lock(ObjectType.EMAIL_UPLOADED_FILE, 8);
		try {
			Pair<ReadWriteLock, Long> lockInfo = locks.get(id);
			if (lockInfo != null) {
				// A count of 1 means this is the last caller, so the entry is dropped and the next
				// lockUploadedFile creates a fresh lock. The exclusive flag must match the one
				// passed to lockUploadedFile, because the matching read or write view is the one
				// unlocked.
				if (lockInfo.second == 1L) {
					locks.remove(id);
				} else {
					locks.put(id, Pair.make(lockInfo.first, lockInfo.second - 1L));
				}
				individualLock = (exclusive) ? lockInfo.first.writeLock() : lockInfo.first.readLock();
				individualLock.unlock();
			} else {
				// An unknown id is only logged; the new Exception supplies a stack trace of the
				// caller.
				log.error("Can't unlock UploadedFile for ID " + id, new Exception());
			}
		} finally {
			lock.release();
		}
	}

	/**
	 * Commits a finished upload. Whether the reservation carries an old value decides between
	 * creating a record and replacing one, and the reservation is dropped on every exit.
	 */
	private PDEmailUploadedFileValue onUploadCompleted(PDEmailUploadedFileFullValue uploadedFileValue) throws ObjectAlreadyExistException, ObjectDoesNotExistException,
			CreateException {
		try {
			// Only reservations made by updateEmailUploadedFile carry an old value; creates were
			// reserved with null.
			PDEmailUploadedFileFullValue oldValue = getUpdatedItemOldValue(uploadedFileValue.getName());
			FileUpdatesRegistry fileUpdatesRegistry = getFileUpdatesRegistry();
			if (oldValue == null) {
				// Create path: the name is checked against stored records under the dependency
				// lock, and a FinderException means the name is free, so creation happens inside
				// the catch.
				Releasable lock = ccs.getDependManager().lock(ObjectType.EMAIL_UPLOADED_FILE, 8);
				try {
					PDEmailUploadedFileLocal uploadedFile = findEmailUploadedFile(uploadedFileValue.getName());
					long id = uploadedFile.getId();
					log.info("Cannot create " + uploadedFileValue.getName() + ", email Template/Attachment already exists. Id = " + id);
					throw new ObjectAlreadyExistException(uploadedFileValue.getName() + " already exists in partition " + ccs.getPartitionName(), id);
				} catch (FinderException fe) {
					PDEmailUploadedFileLocal local = eufLH.create(partitionId, uploadedFileValue);
					// The generated key is copied back so the notification, the published value
					// and the registry entry all carry the new id.
					uploadedFileValue.setId(local.getPrimaryKey());
					notificationMgr.notify(ObjectChangesListener.Action.ON_CREATED, ConfigurationObjectTypes.EMAIL_UPLOADED_FILE, uploadedFileValue);
					if (log.isDebugEnabled()) {
						log.debug("Email Uploaded File " + uploadedFileValue.getName() + " created.");
					}
				} finally {
					lock.release();
				}
			} else {
				// Replace path: the id's write lock is held while the record is switched to the
				// new filename and the old file is deleted.
				lockUploadedFile(oldValue.getId(), true);
				try {
					eufLH.update(partitionId, uploadedFileValue);
					notificationMgr.notify(ObjectChangesListener.Action.ON_CHANGED, ConfigurationObjectTypes.EMAIL_UPLOADED_FILE, uploadedFileValue);
					// The old file is removed only after the record points at the new file;
					// failures to remove it are just logged below, so the update stands.
					ccs.getMediaFileService().removeFile(getAbsoluteFilename(oldValue.getFilename()), "User replace data for PDEmailUploadedFile - " + oldValue.getName());
					// remove uploaded file path from update registry
					NASFile removedNasFile = getNASFile(oldValue.getFilename());
					fileUpdatesRegistry.onFileDeleted(removedNasFile.relativePath, removedNasFile.nasId, getReplicableFileType());
					if (log.isDebugEnabled()) {
						log.debug("Email Uploaded File " + uploadedFileValue.getName() + " updated.");
					}
				} catch (FinderException fe) {
					log.error("Can't update uploaded file " + oldValue.getName(), fe);
					throw new ObjectDoesNotExistException("Can't update " + oldValue.getName());
				} catch (FileNotFoundException fnfe) {
					log.info("Can't remove old file for UploadedFile " + oldValue.getName(), fnfe);
				} catch (RemoteException re) {
					log.info("Can't remove old file for UploadedFile " + oldValue.getName(), re);
				} finally {
					unlockUploadedFile(oldValue.getId(), true);
				}
			}
			// Both paths publish a reduced value of id, name, size and flags to the objects
			// manager.
			PDEmailUploadedFileValue emailUploadedFileValue = new PDEmailUploadedFileValue(uploadedFileValue.getId(), uploadedFileValue.getName(), uploadedFileValue.getSize(), uploadedFileValue.getFlags());
			ccs.getObjectsManager().update(com.syratec.cc.objects.ObjectType.EMAIL_UPLOADED, emailUploadedFileValue);
			// add new file path to update registry
			NASFile newNasFile = getNASFile(uploadedFileValue.getFilename());
			// The new file is registered with its length on disk at commit time.
			fileUpdatesRegistry.onFileUpdated(newNasFile.relativePath, newNasFile.nasId.longValue(), getReplicableFileType(), newNasFile.getFile().length());
			return emailUploadedFileValue;
		} finally {
			// Runs even when the commit throws, so a failed commit never leaves its name or size
			// reserved.
			removeUploadedValue(uploadedFileValue);
		}
	}

	private void onUploadFailed(PDEmailUploadedFileFullValue uploadedFileValue) {
		removeUploadedValue(uploadedFileValue);
	}

	/**
	 * Matches by identity, not equals, so only the exact reserved object is released; no match is
	 * a no-op, which lets execute, uploadFailed and unreferenced all call it safely after one
	 * another.
	 */
	private void removeUploadedValue(PDEmailUploadedFileFullValue uploadedFileValue) {
		synchronized (uploadedFiles) {
			for (UpdatedFileValues value : uploadedFiles) {
				if (value.getNewValue() == uploadedFileValue) {
					uploadedFilesSize -= value.getSizeDelta();
					uploadedFiles.remove(value);
					return;
				}
			}
		}
	}

	/**
	 * Remote uploader bound to one reserved value and its target NAS file; execute commits the
	 * upload, while uploadFailed and unreferenced release it.
	 */
	private class FileUploader extends AbstractUploadFile {
		private final PDEmailUploadedFileFullValue value;
		private final NASFile file;
		/**
		 * Set at the start of execute so that a later uploadFailed or unreferenced does not treat
		 * a committing or committed upload as failed.
		 */
		private volatile boolean uploadCompleted = false;

		private FileUploader(PDEmailUploadedFileFullValue value, NASFile file) throws RemoteException {
			super(ccs.getSocketType());
			this.value = value;
			this.file = file;
		}

		@Override
		protected String generateFilename() throws CreateException {
			// Same NASFile whose relativePath was stored as the value's filename, so the record
			// and the written file agree.
			return file.toString();
		}

		@Override
		protected Logger getLogger() {
			return log;
		}

		@Override
		protected Long getPartitionId() throws CreateException {
			return partitionId;
		}

		@Override
		public Serializable execute() throws ParseException, RemoteException {
			try {
				this.uploadCompleted = true;
				return onUploadCompleted(value);
			} catch (ObjectDoesNotExistException e) {
				throw new RemoteException("Cannot complete creating object " + value.getName());
			} catch (ObjectAlreadyExistException e) {
				throw new RemoteException("Cannot complete creating object " + value.getName());
			} catch (CreateException ce) {
				throw new RemoteException("Cannot complete creating object " + value.getName());
			} catch (RuntimeException re) {
				throw new RemoteException("Cannot complete creating object " + value.getName());
			} finally {
				removeUploadedValue(value);
			}
		}

		@Override
		public void uploadFailed() throws RemoteException {
			try {
				// Once execute has started, the base class failure handling is skipped, though the
				// finally still drops the reservation.
				if (uploadCompleted) {
					return;
				}
				super.uploadFailed();
				onUploadFailed(value);
			} catch (RemoteException re) {
				getLogger().error("Error when execute unreferenced ", re);
				return;
			} finally {
				removeUploadedValue(value);
			}
		}

		@Override
		public void unreferenced() {
			try {
				uploadFailed();
			} catch (RemoteException re) {
				getLogger().error("Error when execute unreferenced ", re);
				return;
			} finally {
				removeUploadedValue(value);
			}
		}

		/**
		 * Write obj as instance of remote interface(RMI-IIOP)
		 */
		private Object writeReplace() throws ObjectStreamException {
			return getRemoteStub();
		}
	}

	/**
	 * The logger is a child of the service's logger named with this class's simple name; the
	 * partition id and local home are fixed for the life of the manager.
	 */
	public EmailUploadedFileManager(CallCenterService ccs) {
		this.ccs = ccs;
		this.log = Logger.getLogger(ccs.getLogger().getName(), this.getClass().getSimpleName());
		partitionId = ccs.getPartitionId();
		eufLH = PDEmailUploadedFileUtil.getLocalHome(ccs.getPartitionId());
	}

	/**
	 * Lookup by the type's flags under the dependency lock at level 1, the level download also
	 * uses, against 8 for uploads and 10 for removal.
	 */
	public Collection<PDEmailUploadedFileValue> getEmailUploadedFiles(PDEmailUploadedFileAttributes.Type type) {
		if (log.isDebugEnabled())
			log.debug("Attempting to getEmailUploadedFiles for type " + type);

		Releasable lock = ccs.getDependManager().lock(ObjectType.EMAIL_UPLOADED_FILE, 1);
		Collection<PDEmailUploadedFileValue> emailUploadedFiles;
		try {
			emailUploadedFiles = eufLH.findValuesByFlags(partitionId, type.getFlags());
		} finally {
			lock.release();
		}

		if (log.isDebugEnabled())
			log.debug("Got " + emailUploadedFiles.size() + " email " + type + "(S)");

		return emailUploadedFiles;
	}

	/**
	 * Both finders are scoped to this partition and throw FinderException when nothing matches.
	 */
	private PDEmailUploadedFileLocal findEmailUploadedFile(String name) throws FinderException {
		return eufLH.findByName(partitionId, name);
	}

	private PDEmailUploadedFileLocal findEmailUploadedFile(Long id) throws FinderException {
		return eufLH.findById(partitionId, id);
	}

	/**
	 * Caller must hold the uploadedFiles monitor; returns the first entry that matches either its
	 * old or new name.
	 */
	private UpdatedFileValues getUpdatedFileValues(String name) {
		for (UpdatedFileValues value : uploadedFiles) {
			if (value.containsName(name)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Same search as getUpdatedFileValues, reduced to a yes/no answer; it also requires the
	 * monitor.
	 */
	private boolean doesNameUsed(String name) {
		for (UpdatedFileValues value : uploadedFiles) {
			if (value.containsName(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null both when nothing is reserved under the name and when the reservation is a
	 * create.
	 */
	private PDEmailUploadedFileFullValue getUpdatedItemOldValue(String uploadedFileName) {
		PDEmailUploadedFileFullValue value;
		synchronized (uploadedFiles) {
			UpdatedFileValues updatedFileValues = getUpdatedFileValues(uploadedFileName);
			value = (updatedFileValues == null) ? null : updatedFileValues.getOldValue();
		}
		return value;
	}

	/**
	 * Since the new value copies the old one, both names are equal, so a second concurrent update
	 * of the same file is rejected here.
	 */
	private void addUpdatedFilename(PDEmailUploadedFileFullValue newUploadedFileValue, PDEmailUploadedFileFullValue oldUploadedFileValue) throws ObjectAlreadyExistException {
		synchronized (uploadedFiles) {
			if (doesNameUsed(newUploadedFileValue.getName())) {
				throw new ObjectAlreadyExistException("Already start update for " + newUploadedFileValue.getName());
			}
			UpdatedFileValues updatedFileValues = new UpdatedFileValues(newUploadedFileValue, oldUploadedFileValue);
			uploadedFiles.add(updatedFileValues);
			uploadedFilesSize += updatedFileValues.getSizeDelta();
		}
	}

	/**
	 * Rejects a name already pending as a create or as either side of a replacement.
	 */
	private void addUploadedFilename(PDEmailUploadedFileFullValue uploadedFileValue) throws ObjectAlreadyExistException {
		synchronized (uploadedFiles) {
			if (doesNameUsed(uploadedFileValue.getName())) {
				throw new ObjectAlreadyExistException(uploadedFileValue.getName() + " already exists in partition " + ccs.getPartitionName());
			}
			UpdatedFileValues updatedFileValues = new UpdatedFileValues(uploadedFileValue, null);
			uploadedFiles.add(updatedFileValues);
			uploadedFilesSize += updatedFileValues.getSizeDelta();
		}
	}

	public UploadFile updateEmailUploadedFile(Long uploadedFileId, int newDataSize) throws MaxStorageSizeException, ObjectDoesNotExistException, RemoteException {
		if (log.isDebugEnabled())
			log.debug("Attempting to updateEmailUploadedFile " + uploadedFileId);

		// A null or non-positive id is rejected before any lookup.
		if (uploadedFileId == null || uploadedFileId <= 0) {
			throw new IllegalArgumentException("Unknown id " + uploadedFileId);
		}
		UploadFile fileUploader = null;
		PDEmailUploadedFileFullValue newValue = null;
		try {
			PDEmailUploadedFileFullValue oldValue = null;
			Releasable lock = ccs.getDependManager().lock(ObjectType.EMAIL_UPLOADED_FILE, 8);
			try {
				try {
					PDEmailUploadedFileLocal fileLocal = findEmailUploadedFile(uploadedFileId);
					oldValue = fileLocal.getPDEmailUploadedFileFullValue();
				} catch (FinderException onfe) {
					log.info("Cannot update " + uploadedFileId + ", file does not exist");
					throw new ObjectDoesNotExistException("Object with id " + uploadedFileId + " does not exist in partition " + ccs.getPartitionName());
				}
				// The stored flags decide the type, and the type's maximum applies to the new
				// size.
				PDEmailUploadedFileAttributes.Type type = PDEmailUploadedFileAttributes.Type.getTypeByFlags(oldValue.getFlags());
				if (newDataSize > type.getMaxSize()) {
					throw new IllegalArgumentException("Max size for data is " + type.getMaxSize());
				}
				// The copy keeps the id, name and flags; only the size and, further down, the
				// filename change.
				newValue = new PDEmailUploadedFileFullValue(oldValue);
				newValue.setSize(newDataSize);
				addUpdatedFilename(newValue, oldValue);
				// Committed total plus all pending deltas, including this one. With the 104857600
				// limit, committed 104000000 plus a delta of 900000 gives 104900000 and throws,
				// while exactly 104857600 is still allowed.
				int currentStorageSize = getEmailUploadedFileStorageSize() + uploadedFilesSize;
				// total storage limit of 100 MB
				if (104857600 < currentStorageSize) {
					throw new MaxStorageSizeException("Max Storage size reached.");
				}
			} finally {
				lock.release();
			}
			// The partition id plus a GUID gives a fresh file, so the old file stays in place
			// until the commit deletes it.
			NASFile file = getEmailPath(partitionId + "_" + GUIDGenerator.getSingleton().createGUID());
			newValue.setFilename(file.relativePath);
			fileUploader = new FileUploader(newValue, file);
		} catch (ObjectAlreadyExistException oae) {
			log.error("Can not update Email Uploaded File", oae);
			throw new RemoteException(oae.getMessage());
		} catch (RemoteException re) {
			log.error("Can not update Email Uploaded File", re);
			throw re;
		} catch (RuntimeException re) {
			log.error("Can not update Email Uploaded File", re);
			throw re;
		} finally {
			// The reservation is kept only when an uploader was handed out. The uploader then
			// becomes responsible for releasing it. Removal is by identity, so it does nothing when
			// the reservation was never taken.
			if (fileUploader == null) {
				removeUploadedValue(newValue);
			}
		}
		return fileUploader;
	}

	public UploadFile createEmailUploadedFile(String uploadedFileName, PDEmailUploadedFileAttributes.Type type, int dataSize) throws MaxStorageSizeException,
			ObjectAlreadyExistException, RemoteException {
		if (log.isDebugEnabled())
			log.debug("Attempting to createEmailUploadedFile " + uploadedFileName);

		// Blank names are rejected; type must be non-null, since getMaxSize is called on it.
		if (uploadedFileName == null || uploadedFileName.trim().length() == 0) {
			throw new IllegalArgumentException("Name can not be blank.");
		}
		if (dataSize > type.getMaxSize()) {
			throw new IllegalArgumentException("Max size for data is " + type.getMaxSize());
		}
		UploadFile fileUploader = null;
		PDEmailUploadedFileFullValue value = new PDEmailUploadedFileFullValue();
		value.setName(uploadedFileName);
		value.setSize(dataSize);
		value.setFlags(type.getFlags());
		// The name is reserved before the lock is taken, so two concurrent creates of one name are
		// told apart here without touching the store.
		addUploadedFilename(value);
		try {
			Releasable lock = ccs.getDependManager().lock(ObjectType.EMAIL_UPLOADED_FILE, 8);
			try {
				// Same limit arithmetic as in updateEmailUploadedFile; this create's size is
				// already counted in uploadedFilesSize.
				int currentStorageSize = getEmailUploadedFileStorageSize() + uploadedFilesSize;
				// total storage limit of 100 MB
				if (104857600 < currentStorageSize) {
					throw new MaxStorageSizeException("Max Storage size reached.");
				}
				try {
					// A stored record with this name is a conflict; the exception leaves through
					// the finally, which drops the reservation.
					PDEmailUploadedFileLocal uploadedfile = findEmailUploadedFile(uploadedFileName);
					long id = uploadedfile.getId();
					log.info("Cannot create " + uploadedFileName + ", file already exists. Id = " + id);
					throw new ObjectAlreadyExistException(uploadedFileName + " already exists in partition " + ccs.getPartitionName(), id);
				} catch (FinderException fe) {
					// this is valid case - no such file
				}
			} finally {
				lock.release();
			}
			// The directory is created only on this path, before the target file's path is built.
			ensureEmailsDirExists();

			NASFile file = getEmailPath(partitionId + "_" + GUIDGenerator.getSingleton().createGUID());
			value.setFilename(file.relativePath);
			fileUploader = new FileUploader(value, file);
		} catch (RemoteException re) {
			log.error("Can not create Email Uploaded File", re);
			throw re;
		} catch (RuntimeException re) {
			log.error("Can not create Email Uploaded File", re);
			throw re;
		} finally {
			// Same ownership rule as in updateEmailUploadedFile: the reservation survives only
			// when an uploader is returned.
			if (fileUploader == null) {
				removeUploadedValue(value);
			}
		}
		return fileUploader;
	}

	public RemoteBlockFile downloadEmailUploadedFile(Long uploadedFileId) throws FinderException, RemoteException, FileNotFoundException {
		if (log.isDebugEnabled())
			log.debug("Attempting downloadEmailUploadedFile - " + uploadedFileId);

		String filename = null;
		// Only the filename lookup runs under the lock; the file itself is fetched after the lock
		// is released.
		Releasable lock = ccs.getDependManager().lock(ObjectType.EMAIL_UPLOADED_FILE, 1);
		try {
			PDEmailUploadedFileLocal emailUploadedFilenameLocal = findEmailUploadedFile(uploadedFileId);
			filename = emailUploadedFilenameLocal.getFilename();
		} catch (FinderException fe) {
			log.info("Error while downloading email uploaded file " + uploadedFileId);
			throw fe;
		} finally {
			lock.release();
		}
		try {
			return ccs.getMediaFileService().getFile(getNASFile(filename), (byte) 0, partitionId, ccs.getSocketType());
		} catch (Exception ex) {
			log.error("Fail to download email uploaded file " + uploadedFileId, ex);
			throw new FinderException("Fail to download email uploaded file " + uploadedFileId);
		}
	}

	public void removeEmailUploadedFile(long uploadedFileId, RoledId roledId) throws FinderException, RemoveException, ObjectInUseException {
		if (log.isDebugEnabled())
			log.debug("Attempting to removeEmailUploadedFile " + uploadedFileId + ", user=" + roledId);

		// The level 10 lock is held for the whole removal, including the file deletion and the
		// registry update.
		Releasable lock = ccs.getDependManager().lock(ObjectType.EMAIL_UPLOADED_FILE, 10);
		try {
			PDEmailUploadedFileLocal emailUploadedFileLocal = findEmailUploadedFile(Long.valueOf(uploadedFileId));
			PDEmailUploadedFileAttributes.Type type = PDEmailUploadedFileAttributes.Type.getTypeByFlags(emailUploadedFileLocal.getFlags());
			Collection<Long> dispositions;
			// Each type has its own in-use check; referring dispositions block removal, and their
			// ids travel in the ObjectInUseException.
			switch (type) {
			case ATTACHMENT:
				dispositions = emailUploadedFileLocal.findPDDispositionsWithAttachment();
				if (dispositions != null && dispositions.size() > 0) {
					throw new ObjectInUseException("Used by dispositions email attachments", dispositions);
				}
				break;
			case TEMPLATE:
				dispositions = emailUploadedFileLocal.findPDDispositionsWithTemplate();
				if (dispositions != null && dispositions.size() > 0) {
					throw new ObjectInUseException("Used by dispositions email template", dispositions);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown type of uploaded file " + type);
			}
			PDEmailUploadedFileFullValue value = emailUploadedFileLocal.getPDEmailUploadedFileFullValue();
			// Order is record removal, listener notice, file deletion, objects manager removal,
			// then registry entry. If the file deletion throws, the later steps are skipped,
			// although the record is already gone and listeners were already told.
			emailUploadedFileLocal.remove();
			notificationMgr.notify(ObjectChangesListener.Action.ON_REMOVED, ConfigurationObjectTypes.EMAIL_UPLOADED_FILE, value);
			ccs.getMediaFileService().removeFile(getAbsoluteFilename(value.getFilename()), "User remove PDEmailUploadedFile - " + value.getName());
			ccs.getObjectsManager().remove(com.syratec.cc.objects.ObjectType.EMAIL_UPLOADED, value.getId(), roledId);
			NASFile nasFile = getNASFile(value.getFilename());
			FileUpdatesRegistry fileUpdatesRegistry = getFileUpdatesRegistry();
			fileUpdatesRegistry.onFileDeleted(nasFile.relativePath, nasFile.nasId, getReplicableFileType());
		} catch (FinderException fe) {
			log.info("Error while removing email uploaded file " + uploadedFileId, fe);
			throw fe;
		} catch (FileNotFoundException fnfe) {
			log.info("Error while removing email uploaded file " + uploadedFileId, fnfe);
			throw new RemoveException(fnfe.getMessage());
		} catch (RemoteException re) {
			log.info("Error while removing email uploaded file " + uploadedFileId, re);
			throw new RemoveException(re.getMessage());
		} finally {
			lock.release();

		}
		// Logged only when every step succeeded.
		log.info("Removed email uploaded file " + uploadedFileId);
	}

	/**
	 * The size summed by the store for this partition; a FinderException or a null result yields
	 * 0, so a failed query counts as empty storage in the limit checks.
	 */
	public int getEmailUploadedFileStorageSize() {
		if (log.isDebugEnabled())
			log.debug("Attempting to getEmailUploadedFileStorageSize ");

		Integer currentStorageSize = null;
		try {
			currentStorageSize = eufLH.getStorageSize(partitionId);
		} catch (FinderException fe) {
			if (log.isDebugEnabled()) {
				log.debug("Cann not get size of storage: ", fe);
			}
		}

		if (log.isDebugEnabled())
			log.debug("Email Uploaded File Storage Size - " + currentStorageSize);

		return currentStorageSize == null ? 0 : currentStorageSize;
	}

	@Override
	public boolean addListener(ObjectChangesListener<ConfigurationObjectTypes, PDEmailUploadedFileFullValue> listener) {
		return notificationMgr.addListener(listener);
	}

	@Override
	public boolean removeListener(ObjectChangesListener<ConfigurationObjectTypes, PDEmailUploadedFileFullValue> listener) {
		return notificationMgr.removeListener(listener);
	}

	/**
	 * Fetched fresh on each call from the replication service for the local domain.
	 */
	private FileUpdatesRegistry getFileUpdatesRegistry() {
		return ccs.getFileReplicationService().getReplicationSession(ccs.getDomainLocal());
	}

	/**
	 * Every registry entry made by this class uses this one file type.
	 */
	private static ReplicableFileType getReplicableFileType() {
		return ReplicableFileType.EMAIL_UPLOADED_FILE;
	}
}
