/*
 * Manages a domain's custom resource records and the files stored for them on a NAS. Most record
 * access goes through the CustomResource local home while holding a CUST_RESOURCE lock from the
 * dependency manager, which a finally block releases. File paths join a per-domain base directory,
 * a type-dependent subdirectory and the stored filename, and are resolved against the NAS id
 * cached in localNasId. Uploads happen in two phases: uploadCustomResource picks a GUID-named
 * target file and returns a SafeUploadFileEx, whose execute writes the record after the data is
 * committed. File deletions and updates are reported to the file replication session, and once
 * init has registered the manager as a DCCom listener, domain NAS changes cause the cached NAS id
 * to be re-read.
 */
package com.syratec.cc.custresources;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.CustomResourceLocal;
import com.syratec.cc.interfaces.CustomResourceLocalHome;
import com.syratec.cc.interfaces.CustomResourceUtil;
import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.cc.interfaces.UnknownResourceTypeException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.filerepl.ReplicableFileType;
import com.syratec.inf.DomainUpdateMessage;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.interfaces.UploadFileParams;
import com.syratec.inf.media.SafeUploadFileImpl;
import com.syratec.util.FileUtils;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.NASFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.transaction.xa.XAException;

import org.jboss.logging.Logger;

public class CCCustomResourcesMgr implements DCComMessageListener {

    /**
     * Also forms the second segment of BASE_DIRECTORY.
     */
    public static final String RESOURCES = "resources";

    /**
     * Relative root of all domain directories; on a system whose separator is '/', it is
     * "user/resources".
     */
    private static final String BASE_DIRECTORY = "user" + File.separator + RESOURCES;
    /**
     * Delay in seconds applied to deferred NAS removals requested through
     * removeCustomResource(name, true).
     */
    private static final int FILE_REMOVAL_DELAY = 60;

    private final CallCenterService ccs;
    private final String domainDirectory;
    private final Logger log;
    private final Long domainId;
    /**
     * Not final: readNasId replaces it whenever a domain update reports changed NASes, so paths
     * resolved at different times may use different NAS ids.
     */
    private Long localNasId;
    /**
     * Single-thread scheduler for delayed file removals; its tasks run off the caller's thread and
     * after the caller's lock has been released.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public CCCustomResourcesMgr(CallCenterService ccs) throws Exception {
        this.ccs = ccs;
        // The logger is set first because readNasId, called last, logs through it.
        log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());
        domainId = ccs.getDomainId();
        // domainId must be assigned before the directory is derived from it.
        domainDirectory = getDomainBaseDirectory(domainId);
        // The constructor does not register for DCCom messages; NAS changes are tracked only after
        // init is called.
        readNasId();
    }

    public static String getDomainBaseDirectory(Long domainId) {
        // For domainId 42 on a '/' system this yields "user/resources/D42/"; the trailing
        // separator lets getResourceDirectory append the type subdirectory directly.
        return BASE_DIRECTORY + File.separator + "D" + domainId + File.separator;
    }

    /**
     * Maps a resource type to its subdirectory under the domain directory; most types use only the
     * type's name, while language-pack diffs add a level taken from the resource name.
     */
    public static String getResourceSubdir(CustomResourceValue.Type type, String name) throws UnknownResourceTypeException {
        switch (type) {
            case IMAGE:
            case STYLESHEET:
            case EVENT_SOUND:
            case ALPHANUM:
            case GRAMMAR:
                return type.getName();

            case ADP_LANG_PACK_DIFF:
            case SF_LANG_PACK_DIFF: {
                // Takes the part of the name before the first '/': name "7.1/fr.zip" gives "7.1",
                // so the subdirectory becomes the type name, a separator, then "7.1". A name
                // without '/' makes indexOf return -1 and substring throw
                // StringIndexOutOfBoundsException.
                String version = name.substring(0, name.indexOf('/'));
                return type.getName() + File.separator + version;
            }

            default:
                // Any other type raises UnknownResourceTypeException, which the file-deleting
                // callers catch and log.
                throw new UnknownResourceTypeException("Unexpected resource type: " + type);
        }
    }

    /**
     * Registers for DCCom messages so onDCComMessage can refresh the NAS id; shutdown removes the
     * registration.
     */
    public void init() {
        ccs.getDCComProvider().addListener(this);
    }

    public void shutdown() {
        ccs.getDCComProvider().removeListener(this);
    }

    /**
     * Chooses the NAS holding this domain's resources. A host that is backup for the domain uses
     * the backup data center's resources NAS, and any other host uses the domain's own. Each falls
     * back to the matching prompts NAS, and NASFile.defaultNas is used when both are null.
     */
    private void readNasId() throws Exception {
        NASLocal resourcesNAS = null;
        if (ccs.getHAStatusBean().isHostBackupForDomain(ccs.getDomainLocal(), EJBUtils.getThisDomainHost(false))) {
            resourcesNAS = ccs.getDomainLocal().getBackupDataCenterResourcesNas();
            if (resourcesNAS == null) {
                resourcesNAS = ccs.getDomainLocal().getBackupDataCenterPromptsNas();
            }
        } else {
            resourcesNAS = ccs.getDomainLocal().getResourcesNas();
            if (resourcesNAS == null) {
                resourcesNAS = ccs.getDomainLocal().getPromptsNas();
            }
        }
        // localNasId is assigned only here, after every lookup has succeeded, so an exception from
        // a lookup leaves the previous id in place.
        localNasId = resourcesNAS != null ? resourcesNAS.getId() : NASFile.defaultNas;
        log.info("readNasId: nasId=" + localNasId);
    }

    public CustomResourceValue createCustomResource(CustomResourceValue value) throws CreateException {
        log.info("createCustomResource: " + value);
        // The lock is held during the home lookup and creation; the finally block releases it even
        // when create throws.
        Releasable lock = ccs.getDependManager().lock(ObjectType.CUST_RESOURCE, 8);
        try {
            CustomResourceLocalHome localHome = CustomResourceUtil.getLocalHome(ccs.getPartitionId());
            // Returns the value read back from the new entity, not the argument passed in.
            return localHome.create(ccs.getDomainId(), value).getCustomResourceValue();
        } finally {
            lock.release();
        }
    }

    /**
     * Deletes the file through the media file service using the full NAS path, then reports the
     * deletion to replication with the domain-relative path and the current NAS id. Errors are
     * logged and swallowed; if removeFile throws, the replication notice is skipped.
     */
    private void removeFileFromNAS(String name, String resourceFileName, String shortResourceFileName) {
        log.info("removeFileFromNAS: " + resourceFileName);
        try {
            ccs.getMediaFileService().removeFile(resourceFileName, "CustomResource has been deleted: " + name);
            ccs.getFileReplicationService().getReplicationSession(ccs.getDomainLocal()).onFileDeleted(shortResourceFileName, getNasId(), ReplicableFileType.CUSTOM_RESOURCE);
        } catch (FileNotFoundException e) {
            log.error("FileNotFoundException while deleting custom resource file", e);
        } catch (RemoteException e) {
            log.error("RemoteException while deleting custom resource file", e);
        } catch (FinderException e) {
            log.error("FinderException while deleting custom resource file", e);
        }
    }

    /**
     * Deletes the record found by name and, when it has a filename, its file, either at once or
     * FILE_REMOVAL_DELAY seconds later on the scheduler.
     */
    public void removeCustomResource(final String name, boolean delayed) throws RemoveException {
        log.info("removeCustomResource: " + name);
        CustomResourceLocal local = null;
        Releasable lock = ccs.getDependManager().lock(ObjectType.CUST_RESOURCE, 10);
        try {
            CustomResourceLocalHome localHome = CustomResourceUtil.getLocalHome(ccs.getPartitionId());
            local = localHome.findByName(ccs.getDomainId(), name);
            // Both paths are computed from the record before local.remove(), because they depend
            // on its type, name and filename.
            if (local.getFilename() != null) {
                try {
                    CustomResourceValue resource = local.getCustomResourceValue();
                    final String resourceFileName = getFullFileName(resource, true);
                    final String shortResourceFileName = getFullFileName(resource, false);
                    if (!delayed) {
                        removeFileFromNAS(name, resourceFileName, shortResourceFileName);
                    } else {
                        log.info("removeFileFromNAS for file " + resourceFileName + " scheduled in " + FILE_REMOVAL_DELAY + " seconds");
                        // The task captures the already computed paths, so it never needs the
                        // record, which is removed before the task runs; the replication notice
                        // inside it still reads the NAS id at run time.
                        scheduler.schedule(new Runnable() {
                            public void run() {
                                removeFileFromNAS(name, resourceFileName, shortResourceFileName);
                            }
                        }, FILE_REMOVAL_DELAY, TimeUnit.SECONDS);
                    }
                } catch (UnknownResourceTypeException e) {
                    // An unknown type only prevents the file removal; the record is still removed
                    // below.
                    log.error("Custom resource has unknown type (" + local.getType() + ")" +", can't remove linked file.");
                }
            }
            local.remove();
        } catch (FinderException e) {
            log.error("FinderException while deleting custom resource file", e);
        } finally {
            lock.release();
        }
    }

    /**
     * Builds directory + separator + stored filename. Example: domain 42 and an IMAGE resource
     * with filename "a1b2.png" give "user/resources/D42/" + the IMAGE type name + "/a1b2.png".
     * With includeNsasPart, that relative path is resolved to an absolute path on the current NAS.
     */
    private String getFullFileName(CustomResourceValue resource, boolean includeNsasPart) throws UnknownResourceTypeException {
        String fullFileName = getResourceDirectory(resource) + File.separator + resource.getFilename();
        if (includeNsasPart) {
            File resourceFullPath=FileUtils.getNasFileUtil().getFullPath(getNasId(), fullFileName);
            return resourceFullPath.toString();
        }
        return fullFileName;
    }

    /**
     * Looks up the name by id and delegates to the name-based removal with immediate file
     * deletion. Only the id lookup can raise the FinderException caught here, because the
     * name-based removal logs its own lookup failures.
     */
    public void removeCustomResource(Long id, boolean ignoreAbsence) throws FinderException, RemoveException {
        log.info("removeCustomResource: " + id);

        CustomResourceLocalHome localHome = CustomResourceUtil.getLocalHome(ccs.getPartitionId());
        try {
            CustomResourceLocal local = localHome.findByPrimaryKey(id);
            removeCustomResource(local.getName(), false);
        } catch (FinderException e) {
            if (!ignoreAbsence) {
                throw e;
            }
        }
    }

    /**
     * Inner, non-static upload handler that uses the enclosing manager's ccs, log and
     * getFullFileName. The superclass transfers the data into nasFile, and execute then stores the
     * record for it.
     */
    public class SafeUploadFileEx extends SafeUploadFileImpl {
        private static final long serialVersionUID = -3362758072452045830L;
        private final CustomResourceValue resource;
        private final boolean create;
        private final NASFile nasFile;

        public SafeUploadFileEx(CustomResourceValue resource, UploadFileParams uploadParms, NASFile file, boolean create) throws RemoteException {
            super(uploadParms, file);
            this.nasFile = file;
            this.resource = resource;
            this.create = create;
        }

        /**
         * Runs after the transfer: it commits the file, points the record at the new GUID-based
         * filename, creates or updates the record, and announces the new file to replication.
         */
        public Serializable execute() throws ParseException, RemoteException {
            // The NAS id is read through ccs when execute runs, not when the upload was prepared.
            long nasId = ccs.getCustomResourcesManager().getNasId();

            Releasable lock;
            // A resource with no id is always created, whatever the create flag says; the two
            // branches call lock with different second arguments.
            if(create || resource.getId() == null) {
                lock = ccs.getDependManager().lock(ObjectType.CUST_RESOURCE, 8);
            } else {
                lock = ccs.getDependManager().lock(ObjectType.CUST_RESOURCE, 14);
            }
            try {
                CustomResourceLocalHome localHome = CustomResourceUtil.getLocalHome(ccs.getPartitionId());
                try {
                    // commit() runs first so the file exists before any record refers to it; the
                    // filename set next is the file's own name only, without directories.
                    commit();
                    resource.setFilename(nasFile.getFile().getName());
                    if (create || resource.getId() == null) {
                        localHome.create(ccs.getDomainId(), resource);
                    } else {
                        CustomResourceLocal local = localHome.findByPrimaryKey(resource.getId());
                        // On update, the previous file is deleted before the record is
                        // overwritten, since afterwards its old filename is no longer available.
                        if (local.getFilename() != null) {
                            try {
                                CustomResourceValue oldValue = local.getCustomResourceValue();
                                String resourceFileName = getFullFileName(oldValue, true);
                                try {
                                    // The replication deletion notice is sent only when removeFile
                                    // returns true; any failure is logged at info level and does
                                    // not stop the update.
                                    if (ccs.getMediaFileService().removeFile(resourceFileName, "Custom resource file has been deleted: " + resourceFileName)) {
                                        ccs.getFileReplicationService().getReplicationSession(ccs.getDomainLocal()).onFileDeleted(getFullFileName(oldValue, false), nasId, ReplicableFileType.CUSTOM_RESOURCE);
                                    }
                                } catch (Exception e) {
                                    log.info("Error deleting custom resource file `" + resourceFileName + "` " + e.getMessage());
                                }
                            } catch (UnknownResourceTypeException e) {
                                log.error("Custom resource has unknown type (" + local.getType() + ")" +", can't remove linked file.");
                            }
                        }
                        local.setCustomResourceValue(resource);
                    }
                    // Sent for both create and update, with the upload's relative path, its NAS id
                    // and the file's current length.
                    ccs.getFileReplicationService().getReplicationSession(ccs.getDomainLocal()).onFileUpdated(nasFile.relativePath, nasFile.nasId, ReplicableFileType.CUSTOM_RESOURCE, nasFile.getFile().length());

                } catch (XAException e) {
                    // Transaction, create and lookup failures are rethrown as ParseException with
                    // error offset 0, one of the checked types execute declares.
                    throw new ParseException(e.getMessage(), 0);
                } catch (CreateException e) {
                    throw new ParseException(e.getMessage(), 0);
                } catch (FinderException e) {
                    throw new ParseException(e.getMessage(), 0);
                }
            }finally {
                lock.release();
            }
            // Reached only when no exception occurred.
            return "Ok";
        }

        /**
         * Java serialization calls writeReplace, so whatever getRemoteStub returns is written in
         * place of this object.
         */
        private Object writeReplace() throws ObjectStreamException {
            return this.getRemoteStub();
        }
    }

    /**
     * Prepares the upload of a custom resource file and returns an {@link UploadFile} interface for performing it.
     * The DB record is created or updated when the upload is executed.
     *
     * @param resource resource value object
     * @param create set if one wants to create new object
     * @return {@link UploadFile} interface
     * @throws com.syratec.cc.interfaces.UnknownResourceTypeException in case of error
     */
    public UploadFile uploadCustomResource(CustomResourceValue resource, boolean create) throws UnknownResourceTypeException {
        log.info("uploadCustomResource: " + resource);
        if (resource == null) {
            throw new UnknownResourceTypeException("Unexpected resource type: null");
        }

        String directory = getResourceDirectory(resource);
        // Only the extension of the client's filename is kept: "logo.png" gives ".png", "README"
        // gives "", and "a.b.gif" gives ".gif" because the last dot counts. The stored name is a
        // fresh GUID plus that extension, so each upload targets a new file name.
        int indexOfDot = resource.getFilename().lastIndexOf('.');
        String extension = indexOfDot == -1 ? "" : resource.getFilename().substring(resource.getFilename().lastIndexOf('.'));
        NASFile file = new NASFile(getNasId(), directory + File.separator + GUIDGenerator.getSingleton().createGUID() + extension);

        log.info("SafeUploadFileEx, execute, creating paths " + file.getFile().getParentFile().getPath());
        try {
            // Directories are created now, before any data is transferred; the mkdirs result is
            // not checked, and only a SecurityException is turned into
            // UnknownResourceTypeException.
            file.getFile().getParentFile().mkdirs();
        } catch (SecurityException e) {
            throw new UnknownResourceTypeException("Error creating directories: " + e.getMessage());
        }
        log.info("SafeUploadFileEx, execute, creating paths done");
        UploadFileParams uploadParams = new UploadFileParams(ccs.getSocketType(), ccs.getPartitionId(), ccs.getDomainId(), extension, getNasId());
        try {
            // Nothing is written to the database here; the record is created or updated only when
            // execute runs on the returned object.
            return new SafeUploadFileEx(resource, uploadParams, file, create);
        } catch (RemoteException e) {
            throw new UnknownResourceTypeException(e.getMessage());
        }
    }

    private String getResourceDirectory(CustomResourceValue resource) throws UnknownResourceTypeException {
        return domainDirectory + getResourceSubdir(resource.getType(), resource.getName());
    }

    /**
     * Session-checked entry point: the service state and the session are verified first, and their
     * exceptions propagate before any lock is taken.
     */
    public RemoteBlockFile getCustomResource(CCSessionId sessionID, CustomResourceValue resource) throws FinderException, FileNotFoundException, RemoteException, UnknownResourceTypeException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting getCustomResource - resource=" + resource);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        return getCustomResource(resource);
    }

    /**
     * Returns block file for accessing the file by media node.
     */
    public RemoteBlockFile getCustomResource(CustomResourceValue resource) throws FinderException, FileNotFoundException, RemoteException, UnknownResourceTypeException {
        Releasable lock = ccs.getDependManager().lock(ObjectType.CUST_RESOURCE, 1);
        try {
            CustomResourceLocalHome localHome = CustomResourceUtil.getLocalHome(ccs.getPartitionId());
            // Only the argument's name is used; the path comes from the stored record, so a
            // caller's filename or type has no effect.
            CustomResourceLocal local = localHome.findByName(ccs.getDomainId(), resource.getName());
            return getCustomResourceByFullFilename(getFullFileName(local.getCustomResourceValue(), false));
        } catch (FinderException fe) {
            log.error("DB Error while getting the custom resource " + resource.getName(), fe);
            throw fe;
        } catch (FileNotFoundException fnf) {
            log.error("FileNotFound Error while getting the custom resource " + resource.getName());
            throw fnf;
        } finally {
            lock.release();
        }
    }

    private RemoteBlockFile getCustomResourceByFullFilename(String crFullFileName) throws FinderException, RemoteException, FileNotFoundException {

        // A null or empty path becomes FinderException before the media file service is called;
        // any other path is wrapped with the current NAS id.
        if (crFullFileName == null || crFullFileName.length() == 0) {
            String message = "Empty custom resource filename";
            log.warn(message);
            throw new FinderException(message);
        }
        return ccs.getMediaFileService().getFile(new NASFile(getNasId(), crFullFileName), (byte) 0, ccs.getPartitionId(), ccs.getSocketType());
    }

    /**
     * Returns NAS file for accessing the file on local NAS.
     */
    public NASFile getNasFile(CustomResourceValue value) throws UnknownResourceTypeException {
        // The domain-relative path is wrapped with the current NAS id.
        return new NASFile(getNasId(), getFullFileName(value, false));
    }

    /**
     * Read-only lookup by id; a missing id raises FinderException from the finder, and the lock is
     * still released.
     */
    public CustomResourceValue getCustomResourceValue(Long id) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting getCustomResourceValue - id=" + id);
        }
        Releasable lock = ccs.getDependManager().lock(ObjectType.CUST_RESOURCE, 1);
        try {
            CustomResourceLocalHome localHome = CustomResourceUtil.getLocalHome(ccs.getPartitionId());
            CustomResourceLocal local = localHome.findByPrimaryKey(id);
            return local.getCustomResourceValue();
        } finally {
            lock.release();
        }
    }

    /**
     * Same as the id lookup, but by name within this manager's domain.
     */
    public CustomResourceValue getCustomResourceValue(String name) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting getCustomResourceValue - name=" + name);
        }
        Releasable lock = ccs.getDependManager().lock(ObjectType.CUST_RESOURCE, 1);
        try {
            CustomResourceLocalHome localHome = CustomResourceUtil.getLocalHome(ccs.getPartitionId());
            CustomResourceLocal local = localHome.findByName(ccs.getDomainId(), name);
            return local.getCustomResourceValue();
        } finally {
            lock.release();
        }
    }

    /**
     * Renaming is expressed as an updater for updateCustomResource, so it shares that method's
     * locking and write-back.
     */
    public void updateCustomResourceName(Long id, String newName) throws FinderException {
        updateCustomResource(id, (CustomResourceValue customResourceValue) -> {
            customResourceValue.setName(newName);
        });
    }

    /**
     * Updates fields of custom resource with specified ID. Fields are set by given consumer
     * @param id Resource ID
     * @param updater Consumer that modifies resource fields
     * @throws FinderException
     */
    public CustomResourceValue updateCustomResource(Long id, Consumer<CustomResourceValue> updater) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting updateCustomResourceName - id=" + id);
        }
        Releasable lock = ccs.getDependManager().lock(ObjectType.CUST_RESOURCE, 1);
        try {
            CustomResourceLocalHome localHome = CustomResourceUtil.getLocalHome(ccs.getPartitionId());
            CustomResourceLocal local = localHome.findByPrimaryKey(id);
            CustomResourceValue customResourceValue = local.getCustomResourceValue();

            // The updater changes the value object in place; if it throws, setCustomResourceValue
            // is not called and the lock is still released.
            updater.accept(customResourceValue);

            local.setCustomResourceValue(customResourceValue);

            // The returned object is the one the updater modified and that was written back to the
            // entity.
            return customResourceValue;
        } finally {
            lock.release();
        }
    }

    public Long getNasId() {
        return localNasId;
    }

    @Override
    public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
        // Only a DomainUpdateMessage for this manager's domain whose NASes attribute changed
        // triggers a reload; every other message is ignored.
        if(message instanceof DomainUpdateMessage && ((DomainUpdateMessage) message).getDomainId().equals(domainId) && ((DomainUpdateMessage) message).isAttributeChanged(DomainUpdateMessage.DomainAttribute.NASes)){
            try {
                log.tracef("get message %s", message);
                readNasId();
            } catch (Exception e) {
                log.error("failed to read nas", e);
            }
        }
    }

    /**
     * Uses the domainId parameter, which shadows the field, so resources of any domain can be
     * listed, not only this manager's.
     */
    public Collection<CustomResourceValue> getCustomResources(long domainId) {
        Releasable lock = ccs.getDependManager().lock(ObjectType.CUST_RESOURCE, 1);
        try {
            CustomResourceLocalHome localHome = CustomResourceUtil.getLocalHome(ccs.getPartitionId());
            return localHome.findValuesByDomainId(domainId);
        } finally {
            lock.release();
        }
    }

    public String getDynamicUrlByResourceId(long id, String contentProviderUrl) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting getDynamicUrlByResourceId - id=" + id);
        }
        Releasable lock = ccs.getDependManager().lock(ObjectType.CUST_RESOURCE, 1);
        try {
            CustomResourceLocalHome localHome = CustomResourceUtil.getLocalHome(ccs.getPartitionId());
            CustomResourceLocal local = localHome.findByPrimaryKey(id);
            // The entity builds the URL from this service's provider id and the given content
            // provider URL.
            return local.getDynamicURL(ccs.getProviderId(), contentProviderUrl);
        } finally {
            lock.release();
        }
    }
}
