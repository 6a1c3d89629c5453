package com.syratec.cc.conf;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.PDListTableImpl;
import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.conf.disposition.EmailUploadedFileManager;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.DialProfileLocal;
import com.syratec.cc.interfaces.DialProfileLocalHome;
import com.syratec.cc.interfaces.DialProfileUtil;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.cc.interfaces.IvrConfigurationEnv;
import com.syratec.cc.interfaces.MaxStorageSizeException;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.ObjectAlreadyExistException;
import com.syratec.cc.interfaces.ObjectDoesNotExistException;
import com.syratec.cc.interfaces.ObjectInUseException;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileAttributes;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.PDListCRMData;
import com.syratec.cc.interfaces.PDListLocal;
import com.syratec.cc.interfaces.PDListLocalHome;
import com.syratec.cc.interfaces.PDListUtil;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ScheduleIsProcessingException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.LocalFinder;
import com.syratec.inf.DBInfo;
import com.syratec.inf.dbtablewasher.CleanupListener;
import com.syratec.inf.dbtablewasher.ResourceType;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import org.jboss.logging.Logger;

public class CCConfigurationManager implements CleanupListener, IvrConfigurationEnv {

    private final CallCenterService ccs;
    private final Logger log;
    private Long partitionId;

    private final Long domainId;
    private final DomainLocal domainLocal;
    private final DispositionManagerImpl dispositionManager;
    private final EmailUploadedFileManager emailUploadedFileManager;

    /**
     * Get disposition attributes
     *
     * @param id Long
     * @return PDDispositionFullValue
     * @throws FinderException
     */
    public PDDispositionFullValue getDispositionAttributes(Long id) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getDispositionAttributes for disposition id=" + id);
        }
        PDDispositionFullValue dispo = null;
        // Holds the disposition dependency lock for the whole lookup, so the cache read is not
        // interleaved with writers taking the same lock; it is released in the finally block even
        // when the lookup throws.
        Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.DISPOSITION, 1);
        try {
            // The missed-data check only affects debug logging here; the result of the method
            // never depends on it.
            if (hasDispositionMissedData(id)) {
                if (log.isDebugEnabled()) {
                    log.debug("Disposition " + id + " has missed data");
                }
            } else if (log.isDebugEnabled()) {
                log.debug("Disposition " + id + " has not missed data");
            }
            dispo = (PDDispositionFullValue) ccs.getObjectsManager().getCache().getDispositions().findById(id);
            // A missing cache entry is reported as a FinderException rather than a null return, so
            // callers can treat "not found" the same way as an entity finder failure.
            if (dispo == null) {
                throw new FinderException("Disposition id=" + id + " not found");
            }
        } finally {
            lock.release();
        }
        return dispo;
    }

    /**
     * Failures here are logged and swallowed, so a broken event log never fails the save that
     * triggered it. Only RuntimeException is caught.
     */
    private void writeLogDispositionChanged(PDDispositionFullValue disposition, String userName, String userRole) {
        try {
            final DispositionInfo di = dispositionManager.getDispositionInfo(disposition.getId());
            // Without disposition info there is nothing to append to the event text, so the entry
            // is skipped instead of being written half empty.
            if (di == null) {
                log.error("Cannot find disposition id=" + disposition.getId());
                return;
            }

            ccs.getEventLogger().log(EventLogger.Source.DISPOSITION, disposition.getId(),
                    disposition.getName() + " disposition has been saved manually",
                    "<b>User:</b> " + userName + "\n"
                            + "<b>Application:</b> " + userRole + di.getDispositionDetails());
        } catch (RuntimeException e) {
            log.error("Writing 'save disposition' event log failed, dispId=" + disposition.getId(), e);
        }
    }

    /**
     * Campaign copies of a disposition are matched by system result, not by id, so every campaign
     * holding a disposition with the same system result gets the new name.
     */
    private final void updateCampaignObjectCacheOnDispositionRename(PDDispositionFullValue disposition) {
        String newName = disposition.getName();
        long targetSystemResult = disposition.getSystemResult();
        Collection<PDCampaignValue> allCampaigns = ccs.getObjectsManager()
                .getCache().getCampaigns().getValues();
        for (PDCampaignValue campaign : allCampaigns) {
            Collection<PDDispositionFullValue> dispos = campaign
                    .getPDDispositions().getValues();
            // Only the first matching disposition in each campaign is renamed, because of the
            // break below; a second entry with the same system result in the same campaign keeps
            // its old name.
            for (PDDispositionFullValue dispo : dispos) {
                if (dispo.getSystemResult() == targetSystemResult) {
                    dispo.setName(newName);
                    // The call wrap-up disposition is a separate value on the campaign, so it is
                    // renamed on its own and only when its system result matches too.
                    PDDispositionValue callWrapupDisposition = campaign
                            .getCallWrapupDisposition();
                    if (callWrapupDisposition != null
                            && callWrapupDisposition.getSystemResult() == targetSystemResult) {
                        callWrapupDisposition.setName(newName);
                    }
                    // The campaign is pushed back to the objects manager only when something in it
                    // was renamed; campaigns with no match are left untouched.
                    ccs.getObjectsManager()
                            .update(ObjectType.CAMPAIGN,
                                    campaign);
                    break;
                }
            }
        }
    }

    /**
     * Get all the storage files uploaded for Email campaigns attachment
     *
     * @param sessionID CCSessionId
     * @return Collection
     */
    public Collection<PDEmailUploadedFileValue> getEmailUploadedFiles(CCSessionId sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getEmailUploadedFiles");
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        // Files of every attachment type are gathered into one list, in the order the enum
        // declares its types.
        ArrayList<PDEmailUploadedFileValue> list = new ArrayList<>();
        for (PDEmailUploadedFileAttributes.Type type : PDEmailUploadedFileAttributes.Type.values()) {
            list.addAll(emailUploadedFileManager.getEmailUploadedFiles(type));
        }
        return list;
    }

    /**
     * Prepare the file attachment for an email campaign.
     *
     * @param uploadedFileName String
     * @param uploadedFileSize int
     * @param type             PDEmailUploadedFileAttributes.Type
     * @return UploadFile
     * @throws CreateException
     * @throws MaxStorageSizeException
     */
    public UploadFile createEmailUploadedFile(String uploadedFileName, int uploadedFileSize, PDEmailUploadedFileAttributes.Type type)
            throws CreateException, MaxStorageSizeException, ObjectAlreadyExistException, RemoteException {
        // This method and updateEmailUploadedFile check neither service state nor session, unlike
        // the download and listing methods; callers must have done that already.
        if (log.isDebugEnabled()) {
            log.debug("Attempting createEmailUploadedFile - " + uploadedFileName + " size = " + uploadedFileSize);
        }
        // The argument order differs from this method's own signature: the manager takes name,
        // type, size.
        return emailUploadedFileManager.createEmailUploadedFile(uploadedFileName, type, uploadedFileSize);

    }

    /**
     * Change the size of an uploaded file
     *
     * @param uploadedFileId Long
     * @param newDataSize    int
     * @return UploadFile
     * @throws MaxStorageSizeException
     */
    public UploadFile updateEmailUploadedFile(Long uploadedFileId, int newDataSize)
            throws MaxStorageSizeException, ObjectDoesNotExistException, RemoteException {

        if (log.isDebugEnabled()) {
            log.debug("Attempting  - updateEmailUploadedFile " + uploadedFileId + uploadedFileId + " new size is " + newDataSize);
        }
        return emailUploadedFileManager.updateEmailUploadedFile(uploadedFileId, newDataSize);

    }

    /**
     * Get an input stream for an uploaded file
     *
     * @param sessionID      CCSessionId
     * @param uploadedFileId long
     * @return RemoteBlockFile
     * @throws FinderException
     * @throws RemoteException
     * @throws FileNotFoundException
     */
    public RemoteBlockFile downloadEmailUploadedFile
    (CCSessionId sessionID, long uploadedFileId)
            throws FinderException, RemoteException, FileNotFoundException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting downloadEmailUploadedFile - " + uploadedFileId);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        return emailUploadedFileManager.downloadEmailUploadedFile(uploadedFileId);
    }

    /**
     * Remove an attached uploaded file
     *
     * @param uploadedFileId long
     * @param roledId        RoledId
     * @throws FinderException
     * @throws RemoveException
     * @throws ObjectInUseException
     */
    public void removeEmailUploadedFile(long uploadedFileId, RoledId roledId) throws
            FinderException,
            RemoveException,
            ObjectInUseException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to removeEmailUploadedFile " + uploadedFileId + ", user=" + roledId);
        }
        // The info line below is written only when the manager returns without throwing.
        emailUploadedFileManager.removeEmailUploadedFile(uploadedFileId, roledId);
        log.info("Removed email attachment file " + uploadedFileId);
    }

    /**
     * Get the total storage size of all attached uploaded files
     *
     * @param sessionID CCSessionId
     * @return int -- aggregated storage size
     */
    public int getEmailUploadedFileStorageSize(CCSessionId sessionID) {

        if (log.isDebugEnabled()) {
            log.debug("Attempting to get Email Data Storage Size ");
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        return emailUploadedFileManager.getEmailUploadedFileStorageSize();
    }

    public EmailUploadedFileManager getEmailUploadedFileManager() {
        return emailUploadedFileManager;
    }

    /**
     * Create List with specified name.
     *
     * @param listName String
     * @return PDListValue
     * @throws NameUniquenessException
     */
    public PDListValue createList(String listName) throws NameUniquenessException, CreateException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to createList " + listName);
        }

        // A null name is rejected before any lock is taken or any lookup runs.
        if (listName == null) {
            throw new IllegalArgumentException("list name can't be null");
        }

        PDListValue list = new PDListValue();
        list.setName(listName);

        PDListLocal listLocal = null;

        // The dial-list lock covers both the uniqueness check and the creation, so two concurrent
        // creates of the same name cannot both pass the check.
        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DIAL_LIST, 8);
        try {
            PDListLocalHome pdListLH = PDListUtil.getLocalHome(ccs.getPartitionId());

            try {
                // The uniqueness check works by exception: a successful find means the name is
                // taken, and only ObjectNotFoundException leads on to the create path.
                PDListValue existingList = pdListLH.findByName(ccs.getDomainId(), listName).getPDListValue();
                log.warn("Cannot create " + listName + ", list already exists: " + existingList);
                throw new NameUniquenessException(existingList, "List");
            } catch (ObjectNotFoundException e) {
                // The id assigned by the entity is copied back onto the local value so the table
                // creation below can use it.
                listLocal = pdListLH.create(domainId, list);
                list.setId(listLocal.getPrimaryKey());

                // The per-list table is created after the entity row, keyed by the new id; it
                // cannot be created before the id exists.
                PDListTableImpl.create("pd_list", null, list.getId(), ccs.getDBInfo());

                ccs.getObjectsManager().update(ObjectType.LIST, listLocal.getPDListValue());
            } catch (FinderException e) {
                // Any finder failure other than not-found is unexpected here and is wrapped as an
                // unchecked EJBException.
                throw new EJBException(e);
            }
        } finally {
            lock.release();
        }

        // The value is read again from the entity after the lock is released, so the caller gets
        // the stored state rather than the value it built. listLocal is non-null here because
        // every path that leaves the try without setting it throws.
        list = listLocal.getPDListValue();

        log.info("Create list " + list);
        return list;
    }

    /**
     * Get all existing Lists of current domain.
     *
     * @param sessionID CCSessionId
     * @return Collection
     */
    public Collection<PDListValue> getLists(CCSessionId sessionID) {
        Collection<PDListValue> pdLists = null;
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getLists");
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        // Any failure while loading is logged and turned into an empty collection, so callers
        // never see null or an exception from this lookup.
        try {
            pdLists = PDListUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(domainId);
        } catch (Exception e) {
            log.error("Error during getLists", e);
            pdLists = Collections.emptyList();
        }
        if (log.isDebugEnabled()) {
            log.debug("Got " + pdLists.size() + " list(s)");
        }
        return pdLists;
    }

    /**
     * @param listId  long
     * @param roledId RoledId
     * @throws ObjectNotFoundException
     * @throws RemoveException
     * @throws ScheduleIsProcessingException
     * @throws RemovingObjectIsInUseException
     */
    public void removeList(long listId, RoledId roledId) throws ObjectNotFoundException, RemoveException, ScheduleIsProcessingException, RemovingObjectIsInUseException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to remove List, id=" + listId);
        }

        // Both the dial-list and the schedule locks are taken together, because removal also
        // deletes the list's schedules.
        Releasable lock = ccs.getDependManager()
                .lock(new com.syratec.cc.di.ObjectType[]{com.syratec.cc.di.ObjectType.DIAL_LIST,
                        com.syratec.cc.di.ObjectType.SUM}, new int[]{10, 8});
        try {
            PDListLocal listLocal = PDListUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(listId);

            // A list from another domain is reported as not found rather than as forbidden, so a
            // caller cannot learn that the id exists elsewhere.
            if (!domainLocal.getPrimaryKey().equals(listLocal.getDomainId())) {
                log.warn(
                        "ACCESS DENIED: user tries to remove list from another domain. User Domain id=" + domainLocal.getPrimaryKey()
                                + ", List id="
                                + listId
                );
                throw new ObjectNotFoundException("There is no list with id=" + listId + " in domain with id=" + domainLocal.getPrimaryKey());
            }

            PDListValue listValue = listLocal.getPDListValue();
            // Both the campaign and the workflow usage checks run before anything is deleted;
            // either one throws to stop the removal.
            checkIsObjectInUseByCampaign(listValue);
            ccs.getWorkflowManager().checkIsObjectInUse(listValue);

            // A list that the scheduler is still loading data into cannot be removed. This lookup
            // uses the partitionId field, not ccs.getPartitionId().
            if (PDListUtil.getLocalHome(partitionId).findModifiedObjects(domainId).contains(listId)) {
                log.info("Error while removing list with id=" + listId + ". Scheduler upload data into list.");
                throw new ScheduleIsProcessingException(null, "Error while removing list with id=" + listId + ". Scheduler upload data into list.");
            }

            // Order matters: the entity is removed first, then its schedules, then its data table,
            // then its cache entry.
            listLocal.remove();

            log.trace("goint to remove schedules");
            // A failure while removing schedules is logged only and does not stop the table and
            // cache cleanup that follow.
            try {
                ccs.getSumManager().removeSchedules(ObjectType.LIST, listId, roledId);
            } catch (Exception e) {
                log.error("Error while removing schedules for list with id=" + listId, e);
            }

            PDListTableImpl.remove("pd_list", null, listId, ccs.getDBInfo());

            ccs.getObjectsManager()
                    .remove(ObjectType.LIST, Long.valueOf(listId), roledId);
        } catch (ObjectNotFoundException e) {
            log.error("Error while removing list with id=" + listId, e);
            throw e;
        } catch (FinderException fe) {
            log.error("Error while removing list with id=" + listId, fe);
            throw new EJBException(fe);
        } catch (RemoveException re) {
            log.info("Error while removing list with id=" + listId + " " + re);
            throw re;
        } catch (RemovingObjectIsInUseException re) {
            log.info("Error while removing list with id=" + listId + " " + re);
            throw re;
        } finally {
            lock.release();
        }
        log.info("Removed list, id= " + listId);
    }

    /**
     * Save list
     *
     * @param list PDListValue
     * @throws FinderException
     */
    public void saveList(PDListValue list) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to saveList " + list);
        }

        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DIAL_LIST, 14);

        try {
            // The database is updated before the cache, so if the update fails the cache keeps the
            // old value.
            PDListUtil.getLocalHome(ccs.getPartitionId()).update(domainId, list);
            ccs.getObjectsManager().update(ObjectType.LIST, list);

        } catch (FinderException fe) {
            log.error("Error while saving list " + list);
            throw fe;
        } finally {
            lock.release();
        }

        if (log.isDebugEnabled()) {
            log.debug("Saved list " + list);
        }
    }

    @Override
    public void syncObject(Long domainId, ResourceType resourceType, Long resourceId) {
        // Notifications for another domain are ignored, because this manager serves only its own
        // domain.
        if (domainId.longValue() != ccs.getDomainId().longValue()) {
            log.error("Ignore notification wrong domain id " + domainId + " != " + ccs.getDomainId());
            return;
        }
        switch (resourceType) {
            case DIAL_LIST: {
                Releasable lock = ccs.getDependManager()
                    .lock(com.syratec.cc.di.ObjectType.DIAL_LIST, 1);
                // Any failure is logged and swallowed, so one bad notification cannot break the
                // cleanup listener that delivers it.
                try {
                    PDListLocal pdList = PDListUtil.getLocalHome(ccs.getPartitionId()).findByPrimaryKey(resourceId);
                    PDListValue list = pdList.getPDListValue();
                    ccs.getObjectsManager().update(ObjectType.LIST, list);
                } catch (Exception e) {
                    log.error("Error while updating list " + resourceId, e);
                } finally {
                    lock.release();
                }
                break;
            }
            // Only dial lists are synced; every other resource type is logged and ignored.
            default:
                log.error("Unknown resorce type " + resourceType);
                break;
        }
    }

    /**
     * Get all the CRM data of the list  with the specified headers id
     *
     * @param sessionID
     * @param listId
     * @param crmFields
     * @param startFrom
     * @param length
     * @return PDListCRMData
     * @throws FieldDoesNotExistException
     */
    public PDListCRMData getCRMDataForList(CCSessionId sessionID,
                                           long listId,
                                           List<Long> crmFields,
                                           String[] startFrom,
                                           int length) throws Exception, FieldDoesNotExistException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getCRMDataForList for " + listId + ", crmColumns=" + crmFields + ", startFrom=" + Arrays.toString(startFrom) + ", length: " + length);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        // These reads take no dependency lock; they read the list table directly through the
        // domain's database info.
        final DBInfo dbInfo = domainLocal.getDBInfo();
        final PDListTableImpl pdListTable = new PDListTableImpl(listId, dbInfo);
        final PDListCRMData listCRMData = pdListTable.getCRMDataEx(ccs.getCRMManager().getCRMTable(), crmFields, startFrom, length);

        if (log.isDebugEnabled()) {
            log.debug("Got " + listCRMData.getCRMData().length + " records for list " + listId);
        }
        return listCRMData;
    }


    /**
     * Get count of crm records of the list  with the specified headers id
     *
     * @param sessionID
     * @param listId
     * @param crmCriteria
     * @param startFrom
     * @param bottomPart
     * @return long               count of records for the specific
     * @throws Exception
     */
    public long getListRecordsCount(CCSessionId sessionID,
                                    long listId,
                                    CrmCriteria crmCriteria,
                                    String[] startFrom,
                                    boolean bottomPart) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to get count of records for " + listId + ", crmCriteria: " + crmCriteria + (bottomPart ? ", bottom part" : ", top part."));
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        final DBInfo dbInfo = domainLocal.getDBInfo();

        final PDListTableImpl pdListTable = new PDListTableImpl(listId, dbInfo);
        final long count = pdListTable.getCount(ccs.getCRMManager().getCRMTable(), crmCriteria, startFrom, bottomPart);

        if (log.isDebugEnabled()) {
            log.debug("Got " + count + " records with this settings for the list" + listId);
        }
        return count;
    }


    /**
     * Get list with specified name.
     *
     * @param sessionID CCSessionId
     * @param listName  String
     */
    public PDListValue getList(CCSessionId sessionID, String listName) throws FinderException {
        // Both public lookups share the private method below and differ only in the finder they
        // pass and the text used in log messages.
        return getList(sessionID, h -> h.findByName(domainId, listName), "name " + listName);
    }


    /**
     * Get list with specified id.
     *
     * @param sessionID CCSessionId
     * @param listId    Long
     */
    public PDListValue getList(CCSessionId sessionID, Long listId) throws FinderException {
        return getList(sessionID, h -> h.findByPrimaryKey(listId), "id " + listId);
    }

    private PDListValue getList(CCSessionId sessionID, LocalFinder<PDListLocalHome, PDListLocal> finder, String finderDescription) throws FinderException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to getList for " + finderDescription);
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        try {
            PDListLocal listLocal = finder.find(PDListUtil.getLocalHome(ccs.getPartitionId()));
            final PDListValue list = listLocal.getPDListValue();
            // A successful read also refreshes the cache entry for the list, so a plain get also
            // has the side effect of updating shared state.
            ccs.getObjectsManager().update(ObjectType.LIST, list);
            return list;
        } catch (FinderException fe) {
            log.error("Error while retrieving list by " + finderDescription, fe);
            throw fe;
        }
    }

    /**
     * Refresh lists of the logged-in domain.
     *
     * @param sessionID CCSessionId
     */
    public void refreshLists(CCSessionId sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to refreshLists");
        }
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);

        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DIAL_LIST, 1);
        try {
            // Every list in the domain is reloaded in one batch and the cache is updated with the
            // whole collection while the lock is held.
            final Collection<PDListValue> lists = PDListUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(ccs.getDomainId());
            ccs.getObjectsManager().update(ObjectType.LIST, lists);
        } finally {
            lock.release();
        }
    }

    /**
     * Create profile with specified name.
     *
     * @param profileName String
     * @return DialProfileValue
     * @throws CreateException
     */
    public DialProfileValue createProfile(String profileName) throws CreateException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to createProfile " + profileName);
        }

        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DIAL_PROFILE, 8);
        try {
            DialProfileLocalHome profileLH = DialProfileUtil.getLocalHome(ccs.getPartitionId());

            try {
                // As in createList, a successful find means the name is taken; here it is reported
                // as a CreateException naming the domain.
                profileLH.findByName(domainId, profileName);
                log.warn("Cannot create " + profileName + ", dial profile already exists");
                throw new CreateException(profileName + " already exists in domain " + ccs.getDomainName());
            } catch (ObjectNotFoundException e) {
                // The profile starts from the default dial profile, and only its name and max dial
                // time are changed afterwards.
                DialProfileValue profile = CampaignUtils.createDefaultDialProfile();
                profile.setName(profileName);
                // With a default in milliseconds, 20000 is 20 seconds of maximum dial time.
                profile.setMaxDialTime(20000);
                DialProfileLocal dpl = profileLH.create(domainId, profile);
                profile = dpl.getDialProfileValue();
                // The cache is given the full profile value, while the caller gets the shorter
                // value read back from the entity.
                ccs.getObjectsManager().update(ObjectType.PROFILE, dpl.getDialProfileFullValue());
                log.info("Create profile " + profile);
                return profile;
            } catch (FinderException e) {
                throw new EJBException(e);
            }
        } finally {
            lock.release();
        }
    }

    /**
     * Remove profile with specified name.
     *
     * @param profileName String
     * @param roledId     RoledId
     * @return Long
     * @throws FinderException
     * @throws RemoveException
     * @throws RemovingObjectIsInUseException
     */
    public Long removeProfile(String profileName, RoledId roledId) throws FinderException, RemoveException, RemovingObjectIsInUseException {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to removeProfile " + profileName);
        }
        Releasable lock = ccs.getDependManager()
                .lock(com.syratec.cc.di.ObjectType.DIAL_PROFILE, 10);
        DialProfileValue profileValue;
        try {
            DialProfileLocal profileLocal = DialProfileUtil.getLocalHome(ccs.getPartitionId())
                    .findByName(domainId, profileName);
            profileValue = profileLocal.getDialProfileValue();
            // The usage check runs before the entity is removed, so a profile that is still in use
            // is left as it was.
            checkIsObjectInUse(profileValue);

            profileLocal.remove();
            ccs.getObjectsManager().remove(ObjectType.PROFILE, profileValue.getId(), roledId);
        } catch (FinderException fe) {
            log.error("Error while removing dial profile " + profileName, fe);
            throw fe;
        } catch (RemoveException re) {
            log.info("Error while removing dial profile " + profileName, re);
            throw re;
        } catch (RemovingObjectIsInUseException re) {
            log.info("Error while removing dial profile " + profileName, re);
            throw re;
        } catch (RemovingObjectIsInUseByCampaignDispositionException e) {
            log.error("Unexpected exception: " + e.getMessage(), e);
            throw new IllegalStateException("Unexpected exception: " + e.getMessage(), e);
        } finally {
            lock.release();
        }
        log.info("Removed dial profile " + profileName);
        // profileValue is always set here, because every failure in the try rethrows before this
        // line can be reached.
        return profileValue.getId();
    }

}
