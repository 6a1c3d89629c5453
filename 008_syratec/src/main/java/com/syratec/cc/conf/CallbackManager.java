/*
 * Reads, counts, adds, updates, removes and moves callback records for the users of one
 * call-center service, using the CallbackTable from ccs.getCustomerInfo(). Each public operation
 * reaches accessDependManager, which checks service state and session before handing out the
 * DependManager. Most operations then hold a DependManager lock released in finally;
 * getCallbacksCount takes none. Reads go through readTable, where a TableHandler first resolves
 * the user by id or by name and then queries the table under one combined USER+CALLBACK lock. Some
 * removals and all moves publish an AgentMessage through the service's publishing service after
 * the table change succeeds.
 */
package com.syratec.cc.conf;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.di.DependManager;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.AgentDoesNotExistException;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.datamodel.CallbackTable;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.notification.messages.AgentMessage;
import com.syratec.util.CustomerLocalHomes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public class CallbackManager
{
    private static final Logger log = Logger.getLogger(CallbackManager.class);

    private final CallCenterService ccs;
    /**
     * Read once from the service at construction and passed to every user lookup in this class.
     */
    private final Long domainId;

    /**
     * Format string with one positional argument, the callback id, shared by the log and exception
     * messages of moveCallback and moveCallback2.
     */
    private static final String CANT_MOVE_CALLBACK_ERR = "Can't moveCallback %1$s.";

    /**
     * css must be non-null, because its domain id is read right away.
     */
    public CallbackManager(CallCenterService css) {
        this.ccs = css;
        this.domainId = css.getDomainId();
    }

    /**
     * Resolves the user by id through ByUserIdHandler before querying the table by the same
     * userId. A missing user therefore fails in the lookup step with an ObjectNotFoundException,
     * which is a FinderException subtype, before any callback query runs.
     */
    public Collection<CallbackValue> getCallbacks(CCSessionId sessionID, final Long userId) throws FinderException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to getCallbacks for user with id " + userId);
        }

        Collection<CallbackValue> callbacks = null;

        try
        {
            callbacks = readTable(sessionID, new ByUserIdHandler<Collection<CallbackValue>>(userId) {

                @Override
                public Collection<CallbackValue> apply(CallbackTable table, UserLocal userLocal) throws FinderException {
                    return table.findByUserId(userId);
                }
            });
        }
        catch (FinderException fe)
        {
            if(log.isDebugEnabled())
                log.debug("Can't getCallbacks " + fe.getMessage());

            // Rethrown after the debug log so callers still see lookup and query failures.
            throw fe;
        }

        if(log.isDebugEnabled())
            log.debug("Got " + callbacks.size() + " callback(s) for user with id " + userId);

        return callbacks;
    }

    /**
     * Takes the same path as getCallbacks, but the table query is narrowed by both userId and
     * callbackId.
     */
    public CallbackValue getCallback(CCSessionId sessionID, final Long userId, final Long callbackId)
            throws FinderException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to getCallback for user with id " + userId + " callbackId " + callbackId);
        }

        CallbackValue callback = null;

        try
        {
            callback = readTable(sessionID, new ByUserIdHandler<CallbackValue>(userId) {

                @Override
                public CallbackValue apply(CallbackTable table, UserLocal userLocal) throws FinderException {
                    return table.findByUserIdCallbackId(userId, callbackId);
                }
            });
        }
        catch (FinderException fe)
        {
            if(log.isDebugEnabled())
                log.debug("Can't getCallback " + fe.getMessage());

            throw fe;
        }

        if(log.isDebugEnabled())
            log.debug("Callback for user " + userId + " with id " + callbackId + "found");

        return callback;
    }

    /**
     * Checks service and session but takes no DependManager lock. The findById result is
     * discarded; the call is made so that an unknown user throws before the count is taken.
     */
    public long getCallbacksCount(CCSessionId sessionID, Long userId) throws FinderException
    {
        accessDependManager(sessionID);
        CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById(userId, domainId, false);

        return ccs.getCustomerInfo().getCallbackTable().countByUserId(userId);
    }

    /**
     * Holds the CALLBACK lock, argument 14, across the campaign check, the user check and the
     * insert, so all three run under one lock. The id returned is callback.getId() as read after
     * create, so it is whatever create leaves on the passed value.
     */
    public Long addCallback(CCSessionId sessionID, CallbackValue callback, Long userId) throws FinderException,
            CreateException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to addCallback " + callback + " for userId=" + userId);
        }

        Releasable lock = accessDependManager(sessionID).lock(ObjectType.CALLBACK, 14);
        try
        {
            Long campaignId = callback.getCampaignId();
            // A null or non-positive campaign id skips the existence check. For example, 0 passes,
            // and 7 passes only if campaign 7 exists; otherwise a FinderException is thrown before
            // the user lookup.
            if(campaignId != null && campaignId > 0L && !ccs.getCampaignController().doesCampaignExist(campaignId))
                throw new FinderException("Campaign with id " + campaignId + " does not exist.");

            // Result unused. An unknown user throws here, before anything is created.
            CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById(userId, domainId, false);

            ccs.getCustomerInfo().getCallbackTable().create(callback, userId);
        }
        catch (FinderException fe)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Can't addCallback " + callback.getId() + ", cause " + fe.getMessage());
            }
            throw fe;
        }
        catch (CreateException ce)
        {
            if (log.isDebugEnabled()) {
                log.debug("Can't addCallback " + callback.getId() + ", cause " + ce.getMessage());
            }
            throw ce;
        }
        catch (RuntimeException re)
        {
            log.error("Can't addCallback :" + callback.getId(), re);
            throw re;
        } finally {
            // Released in finally, so the lock is freed on every path, including the rethrows.
            lock.release();
        }

        log.info("Added callback " + callback.getId() + " for userId " + userId);

        return callback.getId();
    }

    /**
     * Deletes by callback.getId() without checking which user owns it. The agent message is sent
     * only for a positive userId, so a null or 0 userId removes the record without any
     * notification.
     */
    public void removeCallback(CCSessionId sessionID, CallbackValue callback, Long userId) throws RemoveException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to removeCallback " + callback.getId());
        }

        Releasable lock = accessDependManager(sessionID).lock(ObjectType.CALLBACK, 10);
        try
        {
            ccs.getCustomerInfo().getCallbackTable().remove(callback.getId());

            if(userId!=null && userId > 0L)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Attempting to publish 1 to jms");
                }
                // Sent while the lock is still held and only after remove returned; if remove
                // throws, no message goes out.
                ccs.getPublishingService().publishMessage(new AgentMessage(1, userId,callback));
            }
        }
        catch (RemoveException re)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Can't remove callback " + callback.getId(), re);
            }
            throw re;
        }
        catch (RuntimeException re)
        {
            log.error("Can't removeCallback :" + callback.getId(), re);
            throw re;
        } finally {
            lock.release();
        }

        log.info("Removed callback " + callback.getId());
    }

    /**
     * Fetches the callback before deleting it, so the removed value can be returned and an id not
     * found for userId throws before the delete. Callers already hold the CALLBACK lock, and
     * getCallback takes its own USER+CALLBACK lock through readTable inside it.
     */
    private CallbackValue doRemoveCallback(CCSessionId sessionID, Long userId, Long callbackId)
            throws FinderException
    {
        CallbackValue callback = getCallback(sessionID, userId, callbackId);
        ccs.getCustomerInfo().getCallbackTable().removeByUserIdCallbackId(userId, callbackId);
        return callback;
    }

    /**
     * Unlike the value-based overload, this one looks the callback up under userId first and
     * publishes no AgentMessage.
     */
    public CallbackValue removeCallback(CCSessionId sessionID, Long userId, Long callbackId)
            throws FinderException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to removeCallback " + callbackId + " for user " + userId);
        }

        Releasable lock = accessDependManager(sessionID).lock(ObjectType.CALLBACK, 10);
        CallbackValue callback;
        try
        {
            callback = doRemoveCallback(sessionID, userId, callbackId);
        }
        catch (FinderException e)
        {
            log.error("Can't removeCallback :" + callbackId + " for user " + userId, e);
            throw e;
        } finally
        {
            lock.release();
        }

        log.info("Removed callback " + callbackId + " for user " + userId);

        return callback;
    }


    /**
     * Removes as many ids as it can under a single lock. A FinderException for one id is logged
     * and skipped, and only ids actually removed are returned. For example, ids [5, 6, 7] with 6
     * not found return [5, 7]; an empty input returns an empty list.
     */
    public Collection<Long> removeCallbacks(CCSessionId sessionID, Long userId, Collection<Long> callbackIds)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to removeCallbacks " + callbackIds + " for user " + userId);
        }

        Releasable lock = accessDependManager(sessionID).lock(ObjectType.CALLBACK, 10);
        Collection<Long> removedCallbackIds = new ArrayList<Long>();

        try
        {
            for (Long callbackId : callbackIds)
            {
                try
                {
                    doRemoveCallback(sessionID, userId, callbackId);
                    removedCallbackIds.add(callbackId);
                }
                catch (FinderException e)
                {
                    log.error("Can't removeCallback :" + callbackId + " for user " + userId, e);
                }
            }
        } finally
        {
            lock.release();
        }

        log.info("Removed callbacks " + removedCallbackIds + " for user " + userId);

        return removedCallbackIds;
    }

    /**
     * userName appears only in log messages; update matches the callback by its own data. Only
     * ObjectNotFoundException gets the debug log here, so a FinderException from the campaign
     * check propagates without it.
     */
    public void updateCallback(CCSessionId sessionID, CallbackValue callback, String userName)
            throws FinderException
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to updateCallback " + callback + " for " + userName);
        }

        Releasable lock = accessDependManager(sessionID).lock(ObjectType.CALLBACK, 14);
        try
        {
            Long campaignId = callback.getCampaignId();
            if(campaignId != null && campaignId > 0L && !ccs.getCampaignController().doesCampaignExist(campaignId))
                throw new FinderException("Campaign with id " + campaignId + " does not exist.");

            ccs.getCustomerInfo().getCallbackTable().update(callback);
        }
        catch (ObjectNotFoundException fe)
        {
            if(log.isDebugEnabled())
                log.debug("Can't update callback " + callback.getId() + " for user " + userName, fe);
            throw fe;
        }
        catch (RuntimeException re)
        {
            log.error("Can't updateCallback " + callback.getId(), re);
            throw re;
        } finally
        {
            lock.release();
        }

        if(log.isDebugEnabled())
            log.debug("Updated callback " + callback.getId() + " for user " + userName);
    }

    /**
     * Each item is validated and updated on its own. Checked and unchecked failures are logged and
     * that item is left out, so the result holds only callbacks whose update returned, in input
     * order.
     */
    public Collection<CallbackValue> updateCallbacks(CCSessionId sessionID, Collection<CallbackValue> callbacks, String userName)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Attempting to updateCallbacks " + callbacks + " for " + userName);
        }

        Releasable lock = accessDependManager(sessionID).lock(ObjectType.CALLBACK, 14);
        Collection<CallbackValue> updatedCallback = new ArrayList<CallbackValue>();

        try
        {
            for (CallbackValue callback : callbacks)
            {
                try
                {
                    Long campaignId = callback.getCampaignId();
                    if(campaignId != null && campaignId > 0L && !ccs.getCampaignController().doesCampaignExist(campaignId))
                        throw new FinderException("Campaign with id " + campaignId + " does not exist.");

                    ccs.getCustomerInfo().getCallbackTable().update(callback);
                    updatedCallback.add(callback);
                }
                catch (FinderException fe)
                {
                    if(log.isDebugEnabled())
                        log.debug("Can't update callback " + callback.getId() + " for user " + userName, fe);
                }
                catch (RuntimeException re)
                {
                    log.error("Can't updateCallback " + callback.getId(), re);
                }
            }
        } finally
        {
            lock.release();
        }

        if(log.isDebugEnabled())
            log.debug("Updated callbacks " + updatedCallback + " for user " + userName);

        return updatedCallback;
    }

    /**
     * Validates the campaign and then the target user before moveToUser, so a failed check changes
     * nothing. The two messages follow the move: code 1 with the old value goes to userIdFrom, and
     * code 0 with the returned value goes to userIdTo. userIdFrom is not compared with the
     * callback's owner; it only addresses the first message.
     */
    public void moveCallback2(CCSessionId sessionID, CallbackValue callback, Long userIdFrom, Long userIdTo)
            throws AgentDoesNotExistException, CampaignDoesNotExistException
    {
        if (log.isDebugEnabled()) {
            log.debug("Attempting to move callback " + callback + " from userId=" + userIdFrom + " to userId=" + userIdTo);
        }
        Releasable lock = accessDependManager(sessionID).lock(ObjectType.CALLBACK, 14);
        try {
            if (log.isDebugEnabled()) {
                log.debug("Attempting to move callback from user " + userIdFrom + " to user " + userIdTo);
            }
            Long campaignId = callback.getCampaignId();
            if (campaignId != null && campaignId > 0L && !ccs.getCampaignController().doesCampaignExist(campaignId)) {
                throw new CampaignDoesNotExistException(campaignId);
            }

            try {
                CustomerLocalHomes.getUserHome(ccs.getPartitionId()).findById(userIdTo, domainId, false);
            } catch (ObjectNotFoundException e) {
                throw new AgentDoesNotExistException(callback.getId());
            }

            // moveToUser returns a separate value, and its id is logged next to the original id
            // below.
            CallbackValue newCallback = ccs.getCustomerInfo().getCallbackTable().moveToUser(callback.getId(), userIdTo);

            if (log.isDebugEnabled()) {
                log.debug("Attempting to publish 1 to jms");
            }
            ccs.getPublishingService().publishMessage(new AgentMessage(1, userIdFrom, callback));
            if (log.isDebugEnabled()) {
                log.debug("Attempting to publish 0 to jms");
            }
            ccs.getPublishingService().publishMessage(new AgentMessage(0,userIdTo,newCallback));

            log.info("Moved callback " + callback.getId() + " from userId=" + userIdFrom + " to userId=" + userIdTo + ", new callback id=" + newCallback.getId());
        }
        catch (CampaignDoesNotExistException | AgentDoesNotExistException e) {
            if (log.isDebugEnabled()) {
                log.debug(String.format(CANT_MOVE_CALLBACK_ERR, callback.getId()), e);
            }
            throw e;
        }
        catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug(String.format(CANT_MOVE_CALLBACK_ERR, callback.getId()), e);
            }
            throw new RuntimeException(String.format(CANT_MOVE_CALLBACK_ERR, callback.getId()), e);
        }
        finally {
            lock.release();
        }
    }

    /**
     * Adapter that maps the moveCallback2 exceptions onto the EJB exception types. A
     * RuntimeException is logged and rethrown.
     */
    public void moveCallback(CCSessionId sessionID, CallbackValue callback, Long userIdFrom, Long userIdTo)
            throws FinderException, RemoveException, CreateException
    {

        try
        {
            moveCallback2(sessionID,callback,userIdFrom,userIdTo);

        }
        catch(CampaignDoesNotExistException ex) {
            // The campaign id in this message is read from callback again, the same value that
            // moveCallback2 checked.
            throw new FinderException("Campaign with id " + callback.getCampaignId() + " does not exist.");
        }
        catch(AgentDoesNotExistException ex) {
            // ObjectNotFoundException is a FinderException subtype, so callers catching
            // FinderException receive both the campaign and the user failure.
            throw new ObjectNotFoundException("User with id " + userIdTo + " not found.");
        }
        catch (RuntimeException re)
        {
            // Includes the RuntimeException that moveCallback2 wraps around every other failure;
            // it is logged at error level here and rethrown unchanged.
            log.error(String.format(CANT_MOVE_CALLBACK_ERR, callback.getId()), re);
            throw re;
        }

    }

    /**
     * Resolves the user by name, then queries by that user's primary key with the time window and
     * the completed flag. fromDate and toDate are epoch milliseconds, as the
     * Calendar.setTimeInMillis calls below show.
     */
    public Collection<CallbackValue> getCallbacks(CCSessionId sessionID, final String userName, final long fromDate,
            final long toDate, final boolean includeCompleted) throws FinderException
    {
        if (log.isDebugEnabled())
        {
            // The Calendars are built only when debug is on, to turn the millisecond bounds into
            // readable dates.
            Calendar fromDateC = Calendar.getInstance();
            fromDateC.setTimeInMillis(fromDate);
            Calendar toDateC = Calendar.getInstance();
            toDateC.setTimeInMillis(toDate);

            log.debug("Attempting to getCallbacks for " + userName + " from "
                    + fromDateC.getTime() + " to " + toDateC.getTime() + " include completed" + includeCompleted);
        }

        Collection<CallbackValue> callbacks;
        try
        {
            callbacks = readTable(sessionID, new ByUserNameHandler<Collection<CallbackValue>>(userName) {

                @Override
                public Collection<CallbackValue> apply(CallbackTable table, UserLocal userLocal) throws FinderException {
                    return table.findByUserId(userLocal.getPrimaryKey(), fromDate, toDate, includeCompleted);
                }
            });
        }
        catch (FinderException fe)
        {
            if(log.isDebugEnabled())
                log.debug("Can't getCallbacks " + fe);

            throw fe;
        }
        catch (RuntimeException re)
        {
            // An unchecked failure is logged and the method returns null instead of throwing, so
            // callers must handle a null result as well as an empty one.
            callbacks = null;
            log.error("Can't getCallbacks :", re);
        }

        if(log.isDebugEnabled()) {
            log.debug("Got " + ((callbacks==null)?0:callbacks.size()) + " callback(s) for " + userName);
        }

        return callbacks;
    }
    

    /**
     * Supplies the lookup half of TableHandler by user id; each anonymous subclass provides apply.
     */
    private static abstract class ByUserIdHandler<R> implements TableHandler<R> {

        private Long userId;

        public ByUserIdHandler(Long userId) {
            this.userId = userId;
        }

        @Override
        public UserLocal fetchUserLocal(final UserLocalHome userLocalHome, final Long domainId) throws ObjectNotFoundException {

            return userLocalHome.findById(userId, domainId, false);
        }
    }

    /**
     * Supplies the lookup half of TableHandler by user name, so apply gets the user's primary key
     * from userLocal rather than from an argument.
     */
    private static abstract class ByUserNameHandler<R> implements  TableHandler<R> {

        private String userName;

        public ByUserNameHandler(String userName) {
            this.userName = userName;
        }

        @Override
        public UserLocal fetchUserLocal(final UserLocalHome userLocalHome, final Long domainId) throws ObjectNotFoundException {

            return userLocalHome.findByName(userName, domainId, false);
        }
    }

    /**
     * Entry gate for every operation: service state is checked, then the session. If either check
     * throws, no lock is taken.
     */
    private DependManager accessDependManager(CCSessionId sessionID)
    {
        ccs.checkServiceState();
        ccs.checkForValidSession(sessionID);
        return ccs.getDependManager();
    }

    /**
     * Locks USER and CALLBACK together, each with argument 1; the two arrays are matched by index.
     * The lock stays held across the user lookup and apply, and is released in finally.
     */
    private <T> T readTable(CCSessionId sessionID, TableHandler<T> handler) throws FinderException
    {
        Releasable lock = accessDependManager(sessionID).lock(
                new ObjectType[] {ObjectType.USER, ObjectType.CALLBACK}, new int[] {1, 1});

        try
        {
            UserLocal userLocal = handler.fetchUserLocal(CustomerLocalHomes.getUserHome(ccs.getPartitionId()), this.domainId);

            return handler.apply(ccs.getCustomerInfo().getCallbackTable(), userLocal);

        } finally {
            lock.release();
        }
    }


    /**
     * readTable calls fetchUserLocal first and passes its result to apply, so a failed lookup
     * means apply never runs.
     */
    private static interface TableHandler<R> {

        UserLocal fetchUserLocal(UserLocalHome userLocalHome, Long domainId) throws ObjectNotFoundException;

        R apply(CallbackTable table, UserLocal userLocal) throws FinderException;
    }
    

}
