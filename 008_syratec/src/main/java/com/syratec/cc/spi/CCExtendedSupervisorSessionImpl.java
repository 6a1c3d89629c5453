/*
 * Serves a supervisor web-service session on top of CCSupervisorSessionImpl. It subscribes to
 * shared statistics, returns full snapshots and then per-call differences, runs a chat over a JMS
 * topic session, and answers lookups of ids, names, agent state, stations, flags and seat limits.
 * Every public operation follows the same path: the public method builds an AspectJ JoinPoint, a
 * static advice method logs entry and return through UIClientLogger and turns runtime failures
 * into VCCServerRuntimeException, and a static body method checks session access and does the
 * work. statisticsSubscribe has to run first, because it opens the topic connection, creates the
 * chat object and stores the statistics key that the statistics and chat calls read.
 * getFullStatistics stores the baseline snapshot that getStatisticsChanges later diffs against,
 * both under statsSnapshotsLock, and destroy undoes the subscription, chat and connection before
 * the parent's teardown.
 */
package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.ApplicationType;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.UserListListener;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CCExtendedSupervisorSession;
import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.interfaces.UserLimits;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.WSChatMsgs;
import com.syratec.cc.interfaces.WsStatisticsException;
import com.syratec.cc.jms.ChatAdapter;
import com.syratec.cc.jms.ChatException;
import com.syratec.cc.jms.JMSChat;
import com.syratec.cc.jms.WSChat;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.stats.StatsObjectType;
import com.syratec.cc.stats.ws.ChangedStatsInfo;
import com.syratec.cc.stats.ws.ObjectValue;
import com.syratec.cc.stats.ws.SharedStatsCollector;
import com.syratec.cc.stats.ws.StatsInfo;
import com.syratec.inf.StationData;
import com.syratec.inf.acct.interfaces.ExtentsLocal;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.JMSDisconnectedException;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.StationLocal;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.jms.JMSLoginParams;
import com.syratec.inf.station.StationInfo;
import com.syratec.inf.station.StationType;
import com.syratec.inf.utils.CustomerVaultUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;
import com.syratec.util.SystemPropertiesOrganizer;

import gnu.trove.map.hash.THashMap;
import gnu.trove.procedure.TLongProcedure;
import gnu.trove.set.TLongSet;
import gnu.trove.set.hash.TLongHashSet;

import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.jms.JMSException;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.NamingException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Adds statistics, chat and lookup calls to the supervisor session. All of its mutable state is
 * per instance: the statistics key, the snapshots for each type, the chat object, and the JMS
 * connection and session.
 */
public class CCExtendedSupervisorSessionImpl
        extends CCSupervisorSessionImpl
        implements CCExtendedSupervisorSession {

    /**
     * Fixed version id for Java serialization. writeReplace below substitutes the remote stub, so
     * these instance fields are not what gets written.
     */
    private static final long serialVersionUID = 20100702180000L;

    private final static Logger LOG = new Logger(CCExtendedSupervisorSessionImpl.class);

    /**
     * Key of this session's subscription in SharedStatsCollector. It is null until
     * statisticsSubscribe succeeds and again after destroy. It sits in an AtomicReference so
     * statisticsSubscribe can swap the old key out with getAndSet(null) and unsubscribe exactly
     * the key it removed, while readers take a single get().
     */
    private final AtomicReference<SharedStatsCollector.Key> sharedStatsKeyRef =
            new AtomicReference<SharedStatsCollector.Key>(null);

    /**
     * Last snapshot for each statistics type, stored whole and unfiltered. getFullStatistics sets
     * it, and getStatisticsChanges diffs against it and replaces it only when a difference was
     * found. It is read and written only while statsSnapshotsLock is held.
     */
    private final Map<StatsObjectType, StatsInfo> statsSnapshots = new HashMap<StatsObjectType, StatsInfo>();
    /**
     * Guards statsSnapshots. getStatisticsChanges holds it across the read, the fetch of the new
     * snapshot and the diff, so two concurrent change requests cannot both diff against the same
     * baseline.
     */
    private final Lock statsSnapshotsLock = new ReentrantLock();

    /**
     * Age in milliseconds, default 29000, beyond which iexWorkaround forces agent state columns
     * into a diff. It is read through get() each time it is compared.
     */
    private static final SystemPropertiesOrganizer.LongProperty LATE_REQUEST_TIMEOUT =
            new SystemPropertiesOrganizer.LongProperty("five9.ws.supervisor.stats.lateRequestTimeOut", 29000L);

    /**
     * Cached user name and RoledId of this session, refreshed by createTopicConnection. The chat
     * object is built with this RoledId, so the refresh has to happen before
     * createChatSubscription runs.
     */
    private final PersonalInfo personalInfo = new PersonalInfo();

    /**
     * Chat endpoint. It is null until createChatSubscription runs and again after
     * closeChatSubscription. The chat bodies dereference it directly, so they require a prior
     * statisticsSubscribe.
     */
    private WSChat chat = null;
    /**
     * JMS session and connection used by the chat object. Both are null while no connection is
     * open, and statisticsSubscribe checks topicConnection for null to decide whether to open one.
     */
    private TopicSession chatTopicSession;
    private TopicConnection topicConnection;

    /**
     * Passes everything to the supervisor session constructor. No statistics or chat resources are
     * opened here; they wait for statisticsSubscribe.
     */
    public CCExtendedSupervisorSessionImpl(CCSessionId sessionID, LoginProperties props, CallCenterService ccs) throws RemoteException, ServerLoginException {
        super(sessionID, props, ccs);
    }

    /**
     * Tags audit events from this session with the supervisor web-service application type.
     */
    protected ApplicationType getAuditApplicationType() {
        return ApplicationType.WS_SUPERVISOR;
    }

    /**
     * Fetches a full snapshot for one type under the current key, records it as the baseline for
     * later diffs, and returns its values filtered for this supervisor. It throws
     * WsStatisticsException when there is no subscription or when the collector returns nothing;
     * in both cases the stored baseline is left as it was.
     */
    private List<ObjectValue> getFullStat(StatsObjectType statsObjectType, boolean showOnlyMySkills) throws WsStatisticsException {
        SharedStatsCollector.Key key = sharedStatsKeyRef.get();
        if (key == null) {
            throw new WsStatisticsException("No statistics key found");
        }
        final StatsInfo si = SharedStatsCollector.getFullStatistics(key, statsObjectType);
        if (si == null) {
            throw new WsStatisticsException("No statistics snapshot returned");
        }
        // The baseline is the unfiltered snapshot, so a later diff with a different
        // showOnlyMySkills value still compares complete data. Filtering is applied only to what
        // is returned.
        statsSnapshotsLock.lock();
        try {
            statsSnapshots.put(statsObjectType, si);
        } finally {
            statsSnapshotsLock.unlock();
        }
        // Only agent and skill-group types get a filter; for any other type every object is
        // returned.
        final Filter filter = getFilter(statsObjectType, showOnlyMySkills);
        if (filter != null) {
            final List<ObjectValue> filtered = new ArrayList<ObjectValue>();
            // Walks the snapshot's ids. Returning true from the procedure keeps the walk going, so
            // an ignored id skips just that one object.
            si.data.forEachKey(new TLongProcedure() {
                public boolean execute(long objId) {
                    if (filter.ignoreStat(objId)) {
                        return true;
                    }
                    filtered.add(si.data.get(objId));
                    return true;
                }
            });
            return filtered;
        } else {
            // Copies the values into a new list, so the caller's list is independent of the
            // snapshot map kept in statsSnapshots.
            return new ArrayList<ObjectValue>(si.data.valueCollection());
        }
    }

    /**
     * Picks the filter for a type: AgentState and AgentStats get AgentFilter, SkillGroup gets
     * ACDStatFilter, and anything else gets null, meaning no filtering. A new filter is built on
     * each call, so it reflects the supervisor's skills and groups at that moment.
     */
    private Filter getFilter(StatsObjectType statsObjectType, boolean showOnlyMySkills) {
        if (StatsObjectType.AgentState.equals(statsObjectType) || StatsObjectType.AgentStats.equals(statsObjectType)) {
            return new AgentFilter(showOnlyMySkills);
        } else if (StatsObjectType.SkillGroup.equals(statsObjectType)) {
            return new ACDStatFilter(showOnlyMySkills);
        }
        return null;
    }

    // Calculate differences of statistics between last two snapshots
    private ChangedStatsInfo diffStatistic(final StatsObjectType statsObjectType, final StatsInfo oldStat, final StatsInfo newStat, boolean showOnlyMySkills) {
        // Sized for the worst case, where every object in the new snapshot changed.
        final List<ObjectValue> diffObjs = new ArrayList<ObjectValue>(newStat.data.size());

        // Names entering and leaving the object list. An object renamed under the same id shows up
        // in both sets.
        final Set<String> addedNames = new HashSet<String>();
        final Set<String> removedNames = new HashSet<String>();

        // Union of old and new ids, so objects that disappeared are visited as well as new ones.
        // Example: old ids {1,2} and new ids {2,3} give {1,2,3}; 1 is reported as removed, 3 as
        // added, and 2 is compared column by column.
        final TLongSet allIds = new TLongHashSet(oldStat.data.keySet());
        allIds.addAll(newStat.data.keySet());

        //IEX workaround
        final long currTimestamp = System.currentTimeMillis();
        // Built once for the whole walk. Ignored ids are dropped before any comparison, so a
        // filtered-out object never appears as added, removed or changed.
        final Filter af = getFilter(statsObjectType, showOnlyMySkills);

        // Every branch returns true, so the walk covers all ids. All branches share the one
        // currTimestamp value taken before the walk.
        allIds.forEach(new TLongProcedure() {
            public boolean execute(long objId) {
                if (af != null && af.ignoreStat(objId)) {
                    return true;
                }
                ObjectValue oldObj = oldStat.data.get(objId);
                ObjectValue newObj = newStat.data.get(objId);
                // Absent from the new snapshot. The id came from the union, so it must be in the
                // old snapshot; the object is reported as removed by name only, with no values.
                if (newObj == null) {
                    removedNames.add(oldObj.objectName);
                } else if (oldObj == null) {
                    diffObjs.add(newObj);
                    addedNames.add(newObj.objectName);
                } else if (!StrUtils.equals(oldObj.objectName, newObj.objectName)) {
                    diffObjs.add(newObj);
                    removedNames.add(oldObj.objectName);
                    addedNames.add(newObj.objectName);
                } else {
                    // Same object under the same name: only columns whose value is new or changed
                    // are collected. The capacity of size / 0.75 + 1 keeps the map from rehashing
                    // at load factor 0.75; for 6 columns that is 8 + 1 = 9.
                    Map<String, String> diffObj = new THashMap<String, String>((int) (newObj.object.size() / 0.75f + 1), 0.75f);
                    for (Map.Entry<String, String> e : newObj.object.entrySet()) {
                        String newCol = e.getKey();
                        String newValue = e.getValue();
                        String oldValue = oldObj.object.get(newCol);
                        // Tested separately from the value comparison, so a column missing from
                        // the old object is always reported, whatever its new value is.
                        if (!oldObj.object.containsKey(newCol)) {
                            diffObj.put(newCol, newValue);
                        } else if (!StrUtils.equals(oldValue, newValue)) {
                            diffObj.put(newCol, newValue);
                        }
                    }
                    // Columns that exist only in the old object are not reported, because the loop
                    // walks the new object's columns. An object with no changed columns is left
                    // out entirely.
                    if (!diffObj.isEmpty()) {
                        // For agent state only, the late-request rule can add state columns to a
                        // diff that is already non-empty. It never creates a diff for an unchanged
                        // object.
                        if (StatsObjectType.AgentState.equals(statsObjectType)) {
                            // IEX workaround
                            iexWorkaround(oldStat, currTimestamp, newObj, diffObj);
                        }
                        // The diff entry keeps the object's name with only the changed columns.
                        diffObjs.add(new ObjectValue(newObj.objectName, diffObj));
                    }
                }
                return true;
            }
        });
        // A change in the object list alone, with no column changes, still counts as a result.
        boolean objListChanged = !addedNames.isEmpty() || !removedNames.isEmpty();
        // Null tells the caller that nothing changed. The baseline is then kept, so the next call
        // diffs against the same older snapshot.
        if (diffObjs.isEmpty() && !objListChanged) {
            return null;
        }
        // Advances the baseline only when changes were found. This write relies on the caller
        // holding statsSnapshotsLock, as getStatisticsChanges does.
        statsSnapshots.put(statsObjectType, newStat);
        return new ChangedStatsInfo(diffObjs, addedNames, removedNames, objListChanged);
    }

    /**
     * When the baseline snapshot is older than LATE_REQUEST_TIMEOUT, forces the current state and
     * reason-code columns into the diff. Example with the default 29000: a baseline taken at
     * 100000 ms and a diff at 130000 ms give a gap of 30000 > 29000, so both columns are added; at
     * 125000 ms the gap of 25000 adds nothing. Because unchanged baselines are kept, the gap keeps
     * growing for as long as no change is found for the type.
     */
    private void iexWorkaround(StatsInfo oldStat, long currTimestamp, ObjectValue newObj, Map<String, String> diffObj) {
        if ((currTimestamp - oldStat.timestamp) > LATE_REQUEST_TIMEOUT.get()) {
            addKey(newObj, diffObj, "agent/state/currentState");
            addKey(newObj, diffObj, "agent/state/reasonCode");
        }
    }

    /**
     * Adds one column from the new object only if the diff lacks it and the new object has it. An
     * already changed value is therefore never overwritten, and a missing column is never
     * invented.
     */
    private void addKey(ObjectValue newObj, Map<String, String> diffObj, String key) {
        if (!diffObj.containsKey(key) && newObj.object.containsKey(key)) {
            final String value = newObj.object.get(key);
            diffObj.put(key, value);
            if (log.isDebugEnabled()) {
                log.debug("iexWorkaround add following to the statistic update: objectName = " + newObj.objectName + " key = " + key + " value = " + value );
            }
        }
    }

    /**
     * Refreshes the cached name and RoledId from this session, using the fixed role string
     * DomainSupervisor.
     */
    private void updatePersonalInfo() throws RemoteException {
        personalInfo.update(this, "DomainSupervisor");
    }

    /**
     * Opens the JMS connection and session used by the chat. personalInfo is refreshed first, so
     * both the trace line and the chat object built later see the current user. The session is
     * non-transacted with automatic acknowledgement, and the connection is started only after the
     * session exists. On a JMSException, any half-opened resources are closed and the failure is
     * rethrown as JMSDisconnectedException.
     */
    private void createTopicConnection() throws JMSDisconnectedException, RemoteException {
        updatePersonalInfo();
        LOG.entering("createTopicConnection", new Object[]{personalInfo.getUserName()});

        // The connection factory comes from the call center's publishing service.
        TopicConnectionFactory tcFactory = ccs.getPublishingService().getConnectionFactory();
        try {
            topicConnection = tcFactory.createTopicConnection(JMSLoginParams.USER, JMSLoginParams.HASH);
            chatTopicSession = topicConnection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
            topicConnection.start();
        } catch (JMSException e) {
            // Closes whatever was created before the failure and nulls both fields, so the next
            // statisticsSubscribe starts again from scratch.
            destroyTopicConnection();
            throw new JMSDisconnectedException(e);
        }
    }

    /**
     * Closes the session and then the connection, each in its own try, so a failure closing the
     * session still lets the connection close. Failures are only logged, and the outer catch also
     * absorbs runtime exceptions. The finally block nulls both fields in every case;
     * statisticsSubscribe checks exactly that to reopen.
     */
    private void destroyTopicConnection() {
        LOG.entering("destroyTopicConnection", new Object[0]);

        try {
            try {
                if (chatTopicSession != null) {
                    chatTopicSession.close();
                }
            } catch (JMSException e) {
                LOG.debug(e.getMessage());
                LOG.trace("destroyTopicConnection()", e);
            }
            try {
                if (topicConnection != null) {
                    topicConnection.close();
                }
            } catch (JMSException e) {
                LOG.debug(e.getMessage());
                LOG.trace("destroyTopicConnection()", e);
            }
        } catch (RuntimeException e) {
            LOG.debug(e.getMessage());
            LOG.trace("destroyTopicConnection()", e);
        } finally {
            topicConnection = null;
            chatTopicSession = null;
        }

        LOG.exiting("destroyTopicConnection");
    }

    /**
     * Closes the chat and clears the field, so a later createChatSubscription builds a new chat
     * instead of returning early.
     */
    private void closeChatSubscription() {
        if (chat != null) {
            chat.close();
            chat = null;
        }
    }

    /*
     * throws NameNotFoundException if the name can't be found in the storage
     */
    private static Long getObjectIdByName(ObjectStorage<?> storage, String objectName) throws NameNotFoundException {
        // Callers never receive null from this lookup; a missing name always ends in the
        // exception.
        Long id = storage.findIdByName(objectName);
        if (id == null) {
            throw new NameNotFoundException(objectName, storage.getObjectType());
        }
        return id;
    }

    // null ids returns the names of all objects in the storage
    private static LinkedHashMap<Long, String> getNamesByIds(Collection<Long> ids,
                                                             ObjectStorage<? extends NamedIdObject<Long>> storage)
            throws ObjectNotFoundException {
        // Entries follow the order of the given ids, or the storage's iteration order when ids is
        // null. A repeated id keeps one entry, and an empty ids collection gives an empty map.
        LinkedHashMap<Long, String> result = new LinkedHashMap<Long, String>();
        if (ids != null) {
            for (Long id : ids) {
                NamedIdObject<Long> object = storage.findById(id);
                // One unknown id fails the whole call; no partial map is returned.
                if (object == null) {
                    throw new ObjectNotFoundException("Object of type " +
                            storage.getObjectType() + " with id " + id + " doesn't exist");
                }
                result.put(id, object.getName());
            }
        } else {
            for (NamedIdObject<Long> object : storage.getValues()) {
                result.put(object.getId(), object.getName());
            }
        }

        return result;
    }

    private static LinkedHashMap<String, Long> getIdsByNames(
            Collection<String> names,
            ObjectStorage<? extends NamedIdObject<Long>> storage)
            throws NameNotFoundException {
        // Keeps the order of the given names, which must not be null. A repeated name maps to a
        // single entry, so getObjectsIds returns one id per distinct name: names [a, b, a] give
        // two ids.
        LinkedHashMap<String, Long> result = new LinkedHashMap<String, Long>(names.size());
        for (String name : names) {
            Long id = storage.findIdByName(name);
            // The first unknown name aborts the lookup with NameNotFoundException, carrying that
            // name and the storage's type.
            if (id == null) {
                throw new NameNotFoundException(name, storage.getObjectType());

            }
            result.put(name, id);
        }
        return result;
    }


    /**
     * Maps the login's station type through StationType.getType. Any exception there is logged and
     * reported as InvalidAccountException with the fixed code shown, so login fails instead of
     * going on with an unreadable type.
     */
    @Override
    protected StationType checkStationType(LoginProperties props)
            throws InvalidAccountException {
        try {
            return StationType.getType(props.getStationType());
        } catch (Exception e) {
            LOG.error("Exception getting station number: " + e.getMessage(), e);
            throw new InvalidAccountException(24);
        }
    }

    /**
     * Creates the chat object once per connection; if one already exists, the call returns after
     * the topic lookup without changing anything. The chat is built on the shared chatTopicSession
     * with this session's RoledId and system-user flag, so createTopicConnection must have run
     * first.
     */
    private void createChatSubscription() throws JMSException, NamingException, RemoteException {
        Topic topic = getTopic("chat");
        if (chat != null) {
            return;
        }
        chat = new WSChat(topic, chatTopicSession, personalInfo.getRoledId(), isSystemUser());
        // Gives the chat the list of logged-in users. Any exception from the lookup is absorbed
        // and reported as null.
        chat.setUserListListener(new UserListListener() {
            public Collection<RoledId> getUserList() {
                try {
                    return getUsersLoggedIn();
                } catch (Exception e) {
                    return null;
                }
            }
        });
        // Chat events are forwarded to this session's chatCreated and chatDestroyed. Exceptions
        // are logged there, so they never propagate back into the chat object's listener call.
        chat.setChatListener(new ChatAdapter() {
            public void chatCreated(String chatId, Topic chatTopic) {
                try {
                    CCExtendedSupervisorSessionImpl.this.chatCreated(chatId, chatTopic);
                } catch (Exception e) {
                    log.error("chatCreated", e);
                }
            }

            public void chatDestroyed(String chatId) {
                try {
                    CCExtendedSupervisorSessionImpl.this.chatDestroyed(chatId);
                } catch (Exception e) {
                    log.error("chatDestroyed", e);
                }
            }
        });
    }

    /**
     * Log prefix made of the user name and the session id.
     */
    public String getLogId() {
        return "Extended Supervisor: " + username + " " + sessionID.getID();
    }

    /**
     * Java serialization hook: an instance is written as its remote stub instead of its fields.
     */
    private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }

    /**
     * Test run for each object id, deciding whether a statistics object is hidden from this
     * supervisor; true means skip it.
     */
    interface Filter {
        boolean ignoreStat(long objId);
    }

    /**
     * Filters agent statistics by the supervisor's skills and agent groups. An agent is kept only
     * if it passes every active condition: it must share at least one skill when skill filtering
     * is on, and belong to one of the supervisor's groups when group filtering is on.
     */
    private final class AgentFilter implements Filter {
        Collection<UserSkillLevelValue> myskills = null;
        Collection<AgentGroupFullValue> mygroups = null;
        ObjectStorage<UserValue> userStorage = null;

        /**
         * Skill filtering is on when flag 48 of userFlags is set or the caller asked for own
         * skills only. Group filtering is on unless flag 60 is set. The user storage reference is
         * taken once, at construction.
         */
        private AgentFilter(boolean showOnlyMySkills) {
            if (FlagsUtil.isSet(userFlags, 48) || showOnlyMySkills) {
                myskills = getMySkillsIds();
            }
            if (FlagsUtil.isNotSet(userFlags, 60) ) 
            	mygroups = getMyGroupIds();
            userStorage = getObjectsCache().getUsers();
        }


        /**
         * Unknown ids are hidden whenever any condition is active and shown otherwise. An empty
         * skill or group collection hides every known agent, because no match can be found. A null
         * collection hides nothing on that condition; it is null when the filter is off or when
         * getMySkillsIds found no user record.
         */
        public boolean ignoreStat(long objId) {
            UserValue uv = userStorage.findById(objId);
            if (uv == null) {
                return myskills != null || mygroups != null;
            }
            if (myskills != null && !hasMySkill(uv.getUserSkillLevels(), myskills)) {
                return true;
            }
            if (mygroups != null && !isInMyGroup(uv.getId(), mygroups)) {
                return true;
            }
            return false;
        }

        /**
         * Returns true on the first skill whose group id equals one of the supervisor's. Only
         * group ids are compared, never skill levels. The cost is the product of the two
         * collection sizes.
         */
        private boolean hasMySkill(Collection<UserSkillLevelValue> skills, Collection<UserSkillLevelValue> myskills) {
            for (UserSkillLevelValue myskill : myskills) {
                for (UserSkillLevelValue otherskill : skills) {
                    if (otherskill.getUserGroupId() == myskill.getUserGroupId()) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * True if any of the supervisor's groups lists the user id.
         */
        private boolean isInMyGroup(Long userId, Collection<AgentGroupFullValue> mygroups) {
            for (AgentGroupFullValue mygroup : mygroups) {
                if (mygroup.getUsers().contains(userId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Filters skill-group statistics. With skill filtering on, only groups whose id is one of the
     * supervisor's skill group ids are kept; with it off, nothing is hidden.
     */
    private final class ACDStatFilter implements Filter {
        Collection<UserSkillLevelValue> myskills = null;

        /**
         * Same switch as in AgentFilter, flag 48 or showOnlyMySkills; groups play no part here.
         */
        private ACDStatFilter(boolean showOnlyMySkills) {
            if (FlagsUtil.isSet(userFlags, 48) || showOnlyMySkills) {
                myskills = getMySkillsIds();
            }
        }

        public boolean ignoreStat(long objId) {
            if (myskills != null && !isMySkill(objId)) {
                return true;
            }
            return false;
        }

        /**
         * Linear scan. Example: with supervisor skills in groups 7 and 9, object id 9 is kept and
         * 8 is hidden.
         */
        private boolean isMySkill(long objId) {
            for (UserSkillLevelValue myskill : myskills) {
                if (objId == myskill.getUserGroupId()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Holds the user name and RoledId captured by update; both are null until the first update
     * call.
     */
    private static final class PersonalInfo {

        private String userName;
        private RoledId roledId;

        public void update(CCUserSession session, String role) throws RemoteException {
            userName = session.getUsername();
            roledId = new RoledId(session.getUserId(), role);
        }

        public String getUserName() {
            return userName;
        }

        public RoledId getRoledId() {
            return roledId;
        }
    }

    /**
     * Static descriptions, one per public method, built once by initJoinPoints and passed to
     * Factory.makeJP on every call, so the logger can name the method and its arguments.
     */
    private static JoinPoint.StaticPart getCCSPoint;
    private static JoinPoint.StaticPart getFullStatisticsPoint;
    private static JoinPoint.StaticPart getStatisticsChangesPoint;
    private static JoinPoint.StaticPart getStatisticsFieldsPoint;
    private static JoinPoint.StaticPart statisticsSubscribePoint;
    private static JoinPoint.StaticPart getStationInfoPoint;
    private static JoinPoint.StaticPart getAgentStateValuePoint;
    private static JoinPoint.StaticPart monitorAgentPoint;
    private static JoinPoint.StaticPart getObjectIdByNamePoint;
    private static JoinPoint.StaticPart getNamesByIdsPoint;
    private static JoinPoint.StaticPart getObjectsIdsPoint;
    private static JoinPoint.StaticPart destroyPoint;
    private static JoinPoint.StaticPart getObjectsCachePoint;
    private static JoinPoint.StaticPart getStoragePoint;
    private static JoinPoint.StaticPart createChatSessionPoint;
    private static JoinPoint.StaticPart closeChatSessionPoint;
    private static JoinPoint.StaticPart sendChatInvitePoint;
    private static JoinPoint.StaticPart removeUserFromChatPoint;
    private static JoinPoint.StaticPart sendMsgToChatPoint;
    private static JoinPoint.StaticPart receiveMessagesPoint;
    private static JoinPoint.StaticPart acceptChatInvitePoint;
    private static JoinPoint.StaticPart getLoggedInUsersPoint;
    private static JoinPoint.StaticPart getMySkillsIdsPoint;
    private static JoinPoint.StaticPart getMyGroupIdsPoint;
    private static JoinPoint.StaticPart sendBroadcastMessagesPoint;
    private static JoinPoint.StaticPart sendInfoMessagePoint;
    private static JoinPoint.StaticPart getUserLimitsPoint;
    private static JoinPoint.StaticPart getFlagsPoint;

    static {
        // Runs at class load, before any instance exists, so every public method finds its
        // description already set.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each entry pairs the execution kind with a colon-separated signature: modifiers, name,
        // declaring type, parameter types, parameter names, declared exceptions and return type.
        // Nothing ties these strings to the real signatures, so a changed method needs its entry
        // changed by hand.
        Factory factory = new Factory("CCExtendedSupervisorSessionImpl.java", CCExtendedSupervisorSessionImpl.class);
        getCCSPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCCS", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "", "", "", "com.syratec.cc.spi.CallCenterService"), 108);
        getFullStatisticsPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFullStatistics", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "com.syratec.cc.stats.StatsObjectType:boolean", "statsObjectType:showOnlyMySkills", "com.syratec.cc.interfaces.WsStatisticsException", "java.util.List"), 114);
        getObjectsIdsPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectsIds", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "com.syratec.cc.objects.ObjectType:java.util.Collection", "objectType:names", "com.syratec.inf.interfaces.NameNotFoundException", "java.util.Collection"), 449);
        destroyPoint = factory.makeSJP("method-execution", factory.makeMethodSig("21", "destroy", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "", "", "", "void"), 456);
        getObjectsCachePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectsCache", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "", "", "", "com.syratec.cc.spi.CCObjectsCache"), 468);
        getStoragePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStorage", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "com.syratec.cc.objects.ObjectType", "objectType", "", "com.syratec.cc.objects.ObjectStorage"), 475);
        createChatSessionPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createChatSession", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "", "", "java.rmi.RemoteException:com.syratec.cc.jms.ChatException", "java.lang.String"), 650);
        closeChatSessionPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "closeChatSession", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "java.lang.String", "chatId", "java.rmi.RemoteException:com.syratec.cc.jms.ChatException", "void"), 656);
        sendChatInvitePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendChatInvite", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "java.lang.String:java.lang.Long:java.lang.String", "chatId:user:userRole", "java.rmi.RemoteException:com.syratec.cc.jms.ChatException", "void"), 662);
        removeUserFromChatPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeUserFromChat", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "java.lang.String:java.lang.Long:java.lang.String", "chatId:user:userRole", "java.rmi.RemoteException:com.syratec.cc.jms.ChatException", "void"), 668);
        sendMsgToChatPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendMsgToChat", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "java.lang.String:java.lang.String", "chatId:text", "java.rmi.RemoteException:com.syratec.cc.jms.ChatException", "void"), 674);
        receiveMessagesPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "receiveMessages", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "java.lang.Long", "previousTimestamp", "java.rmi.RemoteException", "com.syratec.cc.interfaces.WSChatMsgs"), 680);
        getStatisticsChangesPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStatisticsChanges", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "com.syratec.cc.stats.StatsObjectType:boolean", "statsObjectType:showOnlyMySkills", "com.syratec.cc.interfaces.WsStatisticsException", "com.syratec.cc.stats.ws.ChangedStatsInfo"), 240);
        acceptChatInvitePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "acceptChatInvite", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "java.lang.String:boolean", "chatId:accepted", "java.rmi.RemoteException:com.syratec.cc.jms.ChatException", "void"), 688);
        getLoggedInUsersPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLoggedInUsers", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Collection"), 694);
        getMySkillsIdsPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMySkillsIds", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "", "", "", "java.util.Collection"), 704);
        getMyGroupIdsPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getMyGroupIds", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "", "", "", "java.util.Collection"), 711);
        sendBroadcastMessagesPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendBroadcastMessages", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "com.syratec.cc.spi.WSBroadcastType:java.lang.Long:java.lang.String", "type:spec_id:text", "java.rmi.RemoteException:com.syratec.cc.jms.ChatException", "void"), 723);
        sendInfoMessagePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "sendInfoMessage", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "java.lang.Long:java.lang.String:java.lang.String", "user:userRole:text", "java.rmi.RemoteException:com.syratec.cc.jms.ChatException", "void"), 730);
        getUserLimitsPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserLimits", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.UserLimits"), 736);
        getFlagsPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlags", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "", "", "", "[Z"), 749);
        getStatisticsFieldsPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStatisticsFields", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "com.syratec.cc.stats.StatsObjectType", "statsObjectType", "", "java.util.Set"), 361);
        statisticsSubscribePoint = factory.makeSJP("method-execution", factory.makeMethodSig("21", "statisticsSubscribe", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "com.syratec.cc.interfaces.TimeRange:long:long:int", "timeRange:rollingTimePeriod:timeZone:timeShift", "com.syratec.inf.interfaces.JMSDisconnectedException:java.rmi.RemoteException", "void"), 380);
        getStationInfoPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStationInfo", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "java.lang.String", "stationName", "javax.ejb.FinderException:java.sql.SQLException:javax.naming.NamingException", "com.syratec.inf.station.StationInfo"), 408);
        getAgentStateValuePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAgentStateValue", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "java.lang.String", "agentName", "com.syratec.inf.interfaces.NameNotFoundException", "com.syratec.cc.interfaces.AgentStateValue"), 418);
        monitorAgentPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "monitorAgent", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "java.lang.String:com.syratec.cc.interfaces.MonitorType", "agentName:monitorType", "com.syratec.inf.interfaces.NameNotFoundException:java.lang.Exception", "void"), 426);
        getObjectIdByNamePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectIdByName", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "com.syratec.cc.objects.ObjectType:java.lang.String", "objectType:name", "com.syratec.inf.interfaces.NameNotFoundException", "java.lang.Long"), 434);
        getNamesByIdsPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNamesByIds", "com.syratec.cc.spi.CCExtendedSupervisorSessionImpl", "com.syratec.cc.objects.ObjectType:java.util.Collection", "objectType:ids", "javax.ejb.ObjectNotFoundException", "java.util.Map"), 441);
    }

    /**
     * Returns the call center service through the logging path. All public methods below follow
     * the same pattern: build a JoinPoint from this and the arguments, call the static advice with
     * the logger aspect and no closure, and on any throwable notify the logger's after-throwing
     * hook before rethrowing the throwable unchanged.
     */
    public CallCenterService getCCS() {
        JoinPoint point = Factory.makeJP(getCCSPoint, this, this);

        try {
            // The advice returns Object, so the result is cast back to the declared return type.
            return (CallCenterService) getCCSAdvice(this, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            // Reached by checked exceptions rethrown from the bodies as well as by
            // VCCServerRuntimeException from the advice.
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Full filtered snapshot for one type. The flag is boxed with Conversions so it fits in the
     * JoinPoint's argument array.
     */
    public List<ObjectValue> getFullStatistics(StatsObjectType statsObjectType, boolean showOnlyMySkills) throws WsStatisticsException {
        JoinPoint point = Factory.makeJP(getFullStatisticsPoint, this, this, statsObjectType, Conversions.booleanObject(showOnlyMySkills));

        try {
            return (List) getFullStatisticsAdvice(this, statsObjectType, showOnlyMySkills, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Resolves names to ids for one object type, through the same logging path.
     */
    public Collection<Long> getObjectsIds(ObjectType objectType, Collection<String> names) throws NameNotFoundException {
        JoinPoint point = Factory.makeJP(getObjectsIdsPoint, this, this, objectType, names);

        try {
            return (Collection) getObjectsIdsAdvice(this, objectType, names, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Synchronized like statisticsSubscribe, so teardown and subscription never overlap on one
     * session.
     */
    public synchronized void destroy() {
        JoinPoint point = Factory.makeJP(destroyPoint, this, this);

        try {
            destroyAdvice(this, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns the shared objects cache. The agent filter and the skill and group lookups also call
     * this method, so each of their cache reads is logged too.
     */
    public CCObjectsCache getObjectsCache() {
        JoinPoint point = Factory.makeJP(getObjectsCachePoint, this, this);

        try {
            return (CCObjectsCache) getObjectsCacheAdvice(this, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Unchecked cast: the storage is returned as whatever value type the caller names, with no
     * check that it matches objectType.
     */
    public <ValueType extends NamedIdObject<Long>> ObjectStorage<ValueType> getStorage(ObjectType objectType) {
        JoinPoint point = Factory.makeJP(getStoragePoint, this, this, objectType);

        try {
            return (ObjectStorage) getStorageAdvice(this, objectType, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Starts a chat and returns its id; it needs a prior statisticsSubscribe for the chat object
     * to exist.
     */
    public String createChatSession() throws RemoteException, ChatException {
        JoinPoint point = Factory.makeJP(createChatSessionPoint, this, this);

        try {
            return (String) createChatSessionAdvice(this, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Closes the chat with the given id.
     */
    public void closeChatSession(String chatId) throws RemoteException, ChatException {
        JoinPoint point = Factory.makeJP(closeChatSessionPoint, this, this, chatId);

        try {
            closeChatSessionAdvice(this, chatId, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Invites one user, given as a numeric id plus a role, to a chat.
     */
    public void sendChatInvite(String chatId, Long user, String userRole) throws RemoteException, ChatException {
        JoinPoint point = Factory.makeJP(sendChatInvitePoint, this, this, new Object[]{chatId, user, userRole});

        try {
            sendChatInviteAdvice(this, chatId, user, userRole, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Removes one user, given as id plus role, from a chat.
     */
    public void removeUserFromChat(String chatId, Long user, String userRole) throws RemoteException, ChatException {
        JoinPoint point = Factory.makeJP(removeUserFromChatPoint, this, this, new Object[]{chatId, user, userRole});

        try {
            removeUserFromChatAdvice(this, chatId, user, userRole, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Posts text into a chat.
     */
    public void sendMsgToChat(String chatId, String text) throws RemoteException, ChatException {
        JoinPoint point = Factory.makeJP(sendMsgToChatPoint, this, this, chatId, text);

        try {
            sendMsgToChatAdvice(this, chatId, text, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns chat messages since the given timestamp, wrapped with a server timestamp.
     */
    public WSChatMsgs receiveMessages(Long previousTimestamp) throws RemoteException {
        JoinPoint point = Factory.makeJP(receiveMessagesPoint, this, this, previousTimestamp);

        try {
            return (WSChatMsgs) receiveMessagesAdvice(this, previousTimestamp, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Passes the caller's answer to a chat invitation on to the chat object.
     */
    public void acceptChatInvite(String chatId, boolean accepted) throws RemoteException, ChatException {
        JoinPoint point = Factory.makeJP(acceptChatInvitePoint, this, this, chatId, Conversions.booleanObject(accepted));

        try {
            acceptChatInviteAdvice(this, chatId, accepted, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Lists the users with open sessions.
     */
    public Collection<UserRoledId> getLoggedInUsers() throws RemoteException {
        JoinPoint point = Factory.makeJP(getLoggedInUsersPoint, this, this);

        try {
            return (Collection) getLoggedInUsersAdvice(this, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns the supervisor's own skill levels, or null when the user has no record in the cache.
     */
    public Collection<UserSkillLevelValue> getMySkillsIds() {
        JoinPoint point = Factory.makeJP(getMySkillsIdsPoint, this, this);

        try {
            return (Collection) getMySkillsIdsAdvice(this, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns the agent groups that list the supervisor.
     */
    public Collection<AgentGroupFullValue> getMyGroupIds() {
        JoinPoint point = Factory.makeJP(getMyGroupIdsPoint, this, this);

        try {
            return (Collection) getMyGroupIdsAdvice(this, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Broadcasts text according to the broadcast type and target id.
     */
    public void sendBroadcastMessages(WSBroadcastType type, Long spec_id, String text) throws RemoteException, ChatException {
        JoinPoint point = Factory.makeJP(sendBroadcastMessagesPoint, this, this, new Object[]{type, spec_id, text});

        try {
            sendBroadcastMessagesAdvice(this, type, spec_id, text, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Sends a single informational message to one user.
     */
    public void sendInfoMessage(Long user, String userRole, String text) throws RemoteException, ChatException {
        JoinPoint point = Factory.makeJP(sendInfoMessagePoint, this, this, new Object[]{user, userRole, text});

        try {
            sendInfoMessageAdvice(this, user, userRole, text, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns seat limits and current logged-in counts.
     */
    public UserLimits getUserLimits() throws RemoteException {
        JoinPoint point = Factory.makeJP(getUserLimitsPoint, this, this);

        try {
            return (UserLimits) getUserLimitsAdvice(this, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns the user's flag array.
     */
    public boolean[] getFlags() {
        JoinPoint point = Factory.makeJP(getFlagsPoint, this, this);

        try {
            return (boolean[]) getFlagsAdvice(this, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns what changed since the last snapshot for a type, or null when nothing changed.
     */
    public ChangedStatsInfo getStatisticsChanges(StatsObjectType statsObjectType, boolean showOnlyMySkills) throws WsStatisticsException {
        JoinPoint point = Factory.makeJP(getStatisticsChangesPoint, this, this, statsObjectType, Conversions.booleanObject(showOnlyMySkills));

        try {
            return (ChangedStatsInfo) getStatisticsChangesAdvice(this, statsObjectType, showOnlyMySkills, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns the field names available for a statistics type.
     */
    public Set<String> getStatisticsFields(StatsObjectType statsObjectType) {
        JoinPoint point = Factory.makeJP(getStatisticsFieldsPoint, this, this, statsObjectType);

        try {
            return (Set) getStatisticsFieldsAdvice(this, statsObjectType, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Subscribes to statistics and sets up chat. The three numeric arguments are boxed for the
     * JoinPoint; the method is synchronized with destroy.
     */
    public synchronized void statisticsSubscribe(TimeRange timeRange, long rollingTimePeriod, long timeZone, int timeShift) throws JMSDisconnectedException, RemoteException {
        JoinPoint point = Factory.makeJP(statisticsSubscribePoint, this, this, new Object[]{timeRange, Conversions.longObject(rollingTimePeriod), Conversions.longObject(timeZone), Conversions.intObject(timeShift)});

        try {
            statisticsSubscribeAdvice(this, timeRange, rollingTimePeriod, timeZone, timeShift, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns station credentials and settings for a station name.
     */
    public StationInfo getStationInfo(String stationName) throws FinderException, SQLException, NamingException {
        JoinPoint point = Factory.makeJP(getStationInfoPoint, this, this, stationName);

        try {
            return (StationInfo) getStationInfoAdvice(this, stationName, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns the live state of an agent looked up by name.
     */
    public AgentStateValue getAgentStateValue(String agentName) throws NameNotFoundException {
        JoinPoint point = Factory.makeJP(getAgentStateValuePoint, this, this, agentName);

        try {
            return (AgentStateValue) getAgentStateValueAdvice(this, agentName, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Starts monitoring an agent looked up by name.
     */
    public void monitorAgent(String agentName, MonitorType monitorType) throws NameNotFoundException, Exception {
        JoinPoint point = Factory.makeJP(monitorAgentPoint, this, this, agentName, monitorType);

        try {
            monitorAgentAdvice(this, agentName, monitorType, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Resolves one name to an id for an object type.
     */
    public Long getObjectIdByName(ObjectType objectType, String name) throws NameNotFoundException {
        JoinPoint point = Factory.makeJP(getObjectIdByNamePoint, this, this, objectType, name);

        try {
            return (Long) getObjectIdByNameAdvice(this, objectType, name, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Maps ids to names for an object type; null ids lists all objects of that type.
     */
    public Map<Long, String> getNamesByIds(ObjectType objectType, Collection<Long> ids) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(getNamesByIdsPoint, this, this, objectType, ids);

        try {
            return (Map) getNamesByIdsAdvice(this, objectType, ids, point, UIClientLogger.aspectOf(), (AroundClosure) null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Plain field read; the advice adds only the logging.
     */
    private static final CallCenterService getCCSBody(CCExtendedSupervisorSessionImpl session, JoinPoint point) {
        return session.ccs;
    }

    /**
     * Advice shape shared by every method: log the invocation, run the body, log the return. A
     * RuntimeException is logged at info with the session's log prefix and replaced by a
     * VCCServerRuntimeException carrying the same message and cause. Checked exceptions thrown
     * from a body skip this catch and reach the caller as they are. Every call site passes a null
     * closure, which is only copied to a local.
     */
    private static final Object getCCSAdvice(CCExtendedSupervisorSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getCCSBody(session, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Checks access and then delegates to getFullStat. The result is traced only when trace
     * logging is on, because it can hold every object of the type. Any throwable,
     * WsStatisticsException included, leaves unwrapped through rethrow.
     */
    private static final List getFullStatisticsBody(CCExtendedSupervisorSessionImpl session, StatsObjectType statsObjectType, boolean showOnlyMySkills, JoinPoint point) {
        try {
            LOG.entering("getFullStatistics", new Object[]{statsObjectType});
            session.checkAccessSession();
            List result = session.getFullStat(statsObjectType, showOnlyMySkills);
            if (LOG.isTraceEnabled()) {
                LOG.exiting("getFullStatistics", result);
            }

            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object getFullStatisticsAdvice(CCExtendedSupervisorSessionImpl session, StatsObjectType statsObjectType, boolean showOnlyMySkills, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getFullStatisticsBody(session, statsObjectType, showOnlyMySkills, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Resolves names to ids in the storage for the type; the ids come back in the order of the
     * distinct names given.
     */
    private static final Collection getObjectsIdsBody(CCExtendedSupervisorSessionImpl session, ObjectType objectType, Collection names, JoinPoint point) {
        try {
            session.checkAccessSession();
            return new ArrayList<Long>(getIdsByNames(names, session.getStorage(objectType)).values());
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object getObjectsIdsAdvice(CCExtendedSupervisorSessionImpl session, ObjectType objectType, Collection names, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getObjectsIdsBody(session, objectType, names, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Tears down in dependency order: the statistics subscription first, then the chat, which uses
     * chatTopicSession, then the session and connection, and the parent session last. Each step
     * copes with partial state: a null key is skipped, closeChatSubscription checks for null, and
     * destroyTopicConnection checks each field.
     */
    private static final void destroyBody(CCExtendedSupervisorSessionImpl session, JoinPoint point) {
        SharedStatsCollector.Key key = session.sharedStatsKeyRef.get();
        if (key != null) {
            SharedStatsCollector.statisticsUnsubscribe(key);
            // Cleared so that later statistics calls fail on the missing key instead of using an
            // unsubscribed one.
            session.sharedStatsKeyRef.set(null);
        }

        session.closeChatSubscription();
        session.destroyTopicConnection();
        session.superDestroy();
    }

    private static final Object destroyAdvice(CCExtendedSupervisorSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            destroyBody(session, thisJoinPoint);
            // Void bodies leave the result null; the advice still returns Object so every wrapper
            // has the same shape.
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Reads the cache through the objects manager on every call instead of keeping a reference;
     * getStorageBody does the same.
     */
    private static final CCObjectsCache getObjectsCacheBody(CCExtendedSupervisorSessionImpl session, JoinPoint point) {
        return session.ccs.getObjectsManager().getCache();
    }

    private static final Object getObjectsCacheAdvice(CCExtendedSupervisorSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getObjectsCacheBody(session, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Storage for one object type, taken from the same cache.
     */
    private static final ObjectStorage getStorageBody(CCExtendedSupervisorSessionImpl session, ObjectType objectType, JoinPoint point) {
        return session.ccs.getObjectsManager().getCache().getStorage(objectType);
    }

    private static final Object getStorageAdvice(CCExtendedSupervisorSessionImpl session, ObjectType objectType, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getStorageBody(session, objectType, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final String createChatSessionBody(CCExtendedSupervisorSessionImpl session, JoinPoint point) {
        try {
            session.checkAccessSession();
            // The chat object must already exist, which only statisticsSubscribe arranges through
            // createChatSubscription.
            return session.chat.createChatSession((RoledId) null);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object createChatSessionAdvice(CCExtendedSupervisorSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = createChatSessionBody(session, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void closeChatSessionBody(CCExtendedSupervisorSessionImpl session, String chatId, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Access is checked before the chat object is touched; the same order holds in every
            // chat body below.
            session.chat.closeChatSession(chatId);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object closeChatSessionAdvice(CCExtendedSupervisorSessionImpl session, String chatId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            closeChatSessionBody(session, chatId, thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void sendChatInviteBody(CCExtendedSupervisorSessionImpl session, String chatId, Long user, String userRole, JoinPoint point) {
        try {
            session.checkAccessSession();
            // The chat user id is built from the unboxed numeric id and the role, so user must be
            // non-null.
            session.chat.inviteUser(chatId, JMSChat.makeChatUserId(user.longValue(), userRole));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object sendChatInviteAdvice(CCExtendedSupervisorSessionImpl session, String chatId, Long user, String userRole, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            sendChatInviteBody(session, chatId, user, userRole, thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeUserFromChatBody(CCExtendedSupervisorSessionImpl session, String chatId, Long user, String userRole, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Same addressing as the invite, through JMSChat.makeChatUserId with the id and role.
            session.chat.kickUser(chatId, JMSChat.makeChatUserId(user, userRole));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object removeUserFromChatAdvice(CCExtendedSupervisorSessionImpl session, String chatId, Long user, String userRole, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeUserFromChatBody(session, chatId, user, userRole, thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void sendMsgToChatBody(CCExtendedSupervisorSessionImpl session, String chatId, String text, JoinPoint point) {
        try {
            session.checkAccessSession();
            // The chat call takes the text first and the chat id second, the reverse of this
            // method's parameters.
            session.chat.sendChatMessage(text, chatId);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object sendMsgToChatAdvice(CCExtendedSupervisorSessionImpl session, String chatId, String text, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            sendMsgToChatBody(session, chatId, text, thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Has no rethrow wrapper, since nothing in it throws a checked exception. The reply is stamped
     * with the server time read after the messages were collected.
     */
    private static final WSChatMsgs receiveMessagesBody(CCExtendedSupervisorSessionImpl session, Long previousTimestamp, JoinPoint point) {
        session.checkAccessSession();
        Collection msgs = session.chat.getMessagesSince(previousTimestamp);
        return new WSChatMsgs(System.currentTimeMillis(), msgs);
    }

    private static final Object receiveMessagesAdvice(CCExtendedSupervisorSessionImpl session, Long previousTimestamp, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = receiveMessagesBody(session, previousTimestamp, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void acceptChatInviteBody(CCExtendedSupervisorSessionImpl session, String chatId, boolean accepted, JoinPoint point) {
        try {
            session.checkAccessSession();
            // The accepted flag is passed to the chat object unchanged.
            session.chat.processChatInvite(chatId, accepted);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object acceptChatInviteAdvice(CCExtendedSupervisorSessionImpl session, String chatId, boolean accepted, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            acceptChatInviteBody(session, chatId, accepted, thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * One entry per open user session in the session manager, each pairing the user name with the
     * roled user id.
     */
    private static final Collection getLoggedInUsersBody(CCExtendedSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        Collection<UserRoledId> result = new ArrayList<UserRoledId>();
        for (CCUserSessionImpl userSession : session.ccs.getUserSessionManager().getSessions()) {
            result.add(new UserRoledId(userSession.getUsername(), userSession.getRoledUserId()));
        }

        return result;
    }

    private static final Object getLoggedInUsersAdvice(CCExtendedSupervisorSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getLoggedInUsersBody(session, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns null when the user is missing from the cache; both filters treat that as skill
     * filtering being off.
     */
    private static final Collection getMySkillsIdsBody(CCExtendedSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        UserValue thisValue = session.getObjectsCache().getUsers().findById(session.getUserId());
        return thisValue == null ? null : thisValue.getUserSkillLevels();
    }

    private static final Object getMySkillsIdsAdvice(CCExtendedSupervisorSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getMySkillsIdsBody(session, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Scans every agent group and keeps those that list this user. It returns an empty set, never
     * null, when there are none; AgentFilter then hides every known agent.
     */
    private static final Collection getMyGroupIdsBody(CCExtendedSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        Set<AgentGroupFullValue> myAgentGroups = new HashSet<AgentGroupFullValue>();
        for (AgentGroupFullValue group : session.getObjectsCache().getAgentGroups().getValues()) {
            if (group.getUsers().contains(session.getUserId())) {
                myAgentGroups.add(group);
            }
        }

        return myAgentGroups;
    }

    private static final Object getMyGroupIdsAdvice(CCExtendedSupervisorSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getMyGroupIdsBody(session, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void sendBroadcastMessagesBody(CCExtendedSupervisorSessionImpl session, WSBroadcastType type, Long spec_id, String text, JoinPoint point) {
        try {
            session.checkAccessSession();
            // The broadcast type does the work, given this session, the chat object, the target id
            // and the text.
            type.procces(session, session.chat, spec_id, text);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object sendBroadcastMessagesAdvice(CCExtendedSupervisorSessionImpl session, WSBroadcastType type, Long spec_id, String text, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            sendBroadcastMessagesBody(session, type, spec_id, text, thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void sendInfoMessageBody(CCExtendedSupervisorSessionImpl session, Long user, String userRole, String text, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Addresses one user by id and role, as the invite does, and sends the text as a
            // message to that user alone.
            session.chat.sendMessage(text, JMSChat.makeChatUserId(user.longValue(), userRole));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object sendInfoMessageAdvice(CCExtendedSupervisorSessionImpl session, Long user, String userRole, String text, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            sendInfoMessageBody(session, user, userRole, text, thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Counts come from the user session manager and limits from the account extents. The
     * constructor takes the limits first (supervisor, then mobile) and the counts after them in
     * the same order.
     */
    private static final UserLimits getUserLimitsBody(CCExtendedSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        int supervisorsLoggedin = session.ccs.getUserSessionManager().getSupervisorCount();
        int mobileLoggedin = session.ccs.getUserSessionManager().getMobileSupervisorCount();
        ExtentsLocal extents = session.ccs.getExtentsLocal();
        int supervisorLimit = extents.getNumSupervisors();
        int mobileLimit = extents.getNumMobSupervisors();
        return new UserLimits(supervisorLimit, mobileLimit, supervisorsLoggedin, mobileLoggedin);
    }

    private static final Object getUserLimitsAdvice(CCExtendedSupervisorSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getUserLimitsBody(session, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Prefers the flags of the current user record and falls back to the userFlags held by the
     * session when getUser returns null.
     */
    private static final boolean[] getFlagsBody(CCExtendedSupervisorSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        return session.getUser() != null ? session.getUser().getFlags() : session.userFlags;
    }

    private static final Object getFlagsAdvice(CCExtendedSupervisorSessionImpl session, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getFlagsBody(session, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Diffs the stored baseline against a fresh snapshot for one type. It needs an active
     * subscription and an earlier getFullStatistics for this type; otherwise it throws
     * WsStatisticsException. The lock is taken after the access check and released in finally, so
     * a thrown exception never leaves it held.
     */
    private static final ChangedStatsInfo getStatisticsChangesBody(CCExtendedSupervisorSessionImpl session, StatsObjectType statsObjectType, boolean showOnlyMySkills, JoinPoint point) {
        try {
            LOG.entering("getStatisticsChanges", new Object[]{statsObjectType});
            session.checkAccessSession();
            // Held across the read, the fetch and the diff, so the baseline replacement inside
            // diffStatistic cannot interleave with another comparison.
            session.statsSnapshotsLock.lock();

            ChangedStatsInfo result;
            try {
                StatsInfo oldStat = session.statsSnapshots.get(statsObjectType);
                if (oldStat == null) {
                    throw new WsStatisticsException("No previous statistics snapshot found");
                }

                SharedStatsCollector.Key key = session.sharedStatsKeyRef.get();
                if (key == null) {
                    throw new WsStatisticsException("No statistics key found");
                }

                long lastTimestamp = SharedStatsCollector.getStatsTimestamp(key, statsObjectType);
                if (lastTimestamp <= oldStat.timestamp) {
                    // no early return here: the diff is computed even for an unchanged snapshot
                    Object noChanges = null;
                }

                // Fetched under the same key; if the collector returns null, the exception leaves
                // the baseline unchanged.
                StatsInfo newStat = SharedStatsCollector.getFullStatistics(key, statsObjectType);
                if (newStat == null) {
                    throw new WsStatisticsException("No statistics snapshot returned");
                }

                result = session.diffStatistic(statsObjectType, oldStat, newStat, showOnlyMySkills);
            } finally {
                session.statsSnapshotsLock.unlock();
            }

            if (LOG.isTraceEnabled()) {
                LOG.exiting("getStatisticsChanges", result);
            }

            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object getStatisticsChangesAdvice(CCExtendedSupervisorSessionImpl session, StatsObjectType statsObjectType, boolean showOnlyMySkills, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getStatisticsChangesBody(session, statsObjectType, showOnlyMySkills, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Unlike the other statistics calls, an unsubscribed session gets an empty set here instead of
     * an exception. There is no rethrow wrapper, since nothing here throws a checked exception.
     */
    private static final Set getStatisticsFieldsBody(CCExtendedSupervisorSessionImpl session, StatsObjectType statsObjectType, JoinPoint point) {
        LOG.entering("getStatisticsFields", new Object[]{statsObjectType});
        session.checkAccessSession();
        SharedStatsCollector.Key key = session.sharedStatsKeyRef.get();
        Set result;
        if (key != null) {
            result = SharedStatsCollector.getStatisticsFields(key, statsObjectType);
        } else {
            result = Collections.emptySet();
        }

        if (LOG.isTraceEnabled()) {
            LOG.exiting("getStatisticsFields", result);
        }

        return result;
    }

    private static final Object getStatisticsFieldsAdvice(CCExtendedSupervisorSessionImpl session, StatsObjectType statsObjectType, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getStatisticsFieldsBody(session, statsObjectType, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Prepares everything the statistics and chat calls need. It opens the JMS connection if none
     * is open and makes sure the chat exists. It then replaces any current statistics subscription
     * with one for the given time range, rolling period, time zone and shift, built from the
     * session's campaign state values. Calling it again re-subscribes with the new parameters and
     * keeps the existing connection and chat.
     */
    private static final void statisticsSubscribeBody(CCExtendedSupervisorSessionImpl session, TimeRange timeRange, long rollingTimePeriod, long timeZone, int timeShift, JoinPoint point) {
        try {
            LOG.entering("statisticsSubscribe", new Object[]{timeRange, Long.valueOf(rollingTimePeriod), Long.valueOf(timeZone), Integer.valueOf(timeShift)});
            session.checkAccessSession();
            if (session.topicConnection == null) {
                session.createTopicConnection();
            }

            try {
                // NamingException and JMSException from the topic lookup or chat setup both
                // surface as JMSDisconnectedException.
                session.createChatSubscription();
            } catch (NamingException e) {
                throw new JMSDisconnectedException(e);
            } catch (JMSException e) {
                throw new JMSDisconnectedException(e);
            }

            // The old key is removed and unsubscribed before the new subscription, so the session
            // never holds two. Between these steps the key is null, and statistics calls made in
            // that gap throw.
            SharedStatsCollector.Key oldKey = session.sharedStatsKeyRef.getAndSet(null);
            if (oldKey != null) {
                SharedStatsCollector.statisticsUnsubscribe(oldKey);
            }

            // If the subscribe call throws, the key stays null until a later successful call.
            SharedStatsCollector.Key key = SharedStatsCollector.statisticsSubscribe(session, session.getCampaignStateValues(), timeRange, rollingTimePeriod, timeZone, timeShift);
            session.sharedStatsKeyRef.set(key);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object statisticsSubscribeAdvice(CCExtendedSupervisorSessionImpl session, TimeRange timeRange, long rollingTimePeriod, long timeZone, int timeShift, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            statisticsSubscribeBody(session, timeRange, rollingTimePeriod, timeZone, timeShift, thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final StationInfo getStationInfoBody(CCExtendedSupervisorSessionImpl session, String stationName, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Looks the station up by name in the session's partition. The password is read
            // through CustomerVaultUtils, and the codec profile and softphone type come from
            // StationData for the same partition and name.
            StationLocal stationLocal = session.getPartition().findStationById(stationName);
            StationData stationData = StationData.get(session.getPartitionId(), stationName);
            return new StationInfo(CustomerVaultUtils.getStationPassword(stationLocal, false), stationData.codecProfile, stationData.softphone_type);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object getStationInfoAdvice(CCExtendedSupervisorSessionImpl session, String stationName, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getStationInfoBody(session, stationName, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final AgentStateValue getAgentStateValueBody(CCExtendedSupervisorSessionImpl session, String agentName, JoinPoint point) {
        try {
            session.checkAccessSession();
            // The agent name is resolved in the users storage, so an unknown name fails with
            // NameNotFoundException before the state manager is asked.
            Long agentId = getObjectIdByName(session.ccs.getObjectsManager().getCache().getUsers(), agentName);
            return session.ccs.getAgentStateManager().getAgentStateValue(agentId);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object getAgentStateValueAdvice(CCExtendedSupervisorSessionImpl session, String agentName, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getAgentStateValueBody(session, agentName, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void monitorAgentBody(CCExtendedSupervisorSessionImpl session, String agentName, MonitorType monitorType, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Resolves the name as in getAgentStateValue, then hands the id to the id-based
            // monitorAgent overload.
            Long agentId = getObjectIdByName(session.ccs.getObjectsManager().getCache().getUsers(), agentName);
            session.monitorAgent(agentId, monitorType);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object monitorAgentAdvice(CCExtendedSupervisorSessionImpl session, String agentName, MonitorType monitorType, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            monitorAgentBody(session, agentName, monitorType, thisJoinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Long getObjectIdByNameBody(CCExtendedSupervisorSessionImpl session, ObjectType objectType, String name, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Generic form of the name lookup, for the storage of any object type.
            return getObjectIdByName(session.getStorage(objectType), name);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object getObjectIdByNameAdvice(CCExtendedSupervisorSessionImpl session, ObjectType objectType, String name, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getObjectIdByNameBody(session, objectType, name, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Map getNamesByIdsBody(CCExtendedSupervisorSessionImpl session, ObjectType objectType, Collection ids, JoinPoint point) {
        try {
            session.checkAccessSession();
            // Null ids lists every object of the type; ordering and failure rules are those of the
            // static getNamesByIds.
            return getNamesByIds(ids, session.getStorage(objectType));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final Object getNamesByIdsAdvice(CCExtendedSupervisorSessionImpl session, ObjectType objectType, Collection ids, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;

        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            result = getNamesByIdsBody(session, objectType, ids, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            org.slf4j.Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info((new StringBuilder(String.valueOf(sessionId))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the compiler accepts the throw
        // without a throws clause. The cast does nothing at run time, and the original throwable,
        // checked or not, leaves unchanged. Callers write throw rethrow(x) so the compiler sees
        // the branch end; the method itself never returns.
        throw (T) thrown;
    }

    /**
     * Lets the static destroyBody reach the parent class's destroy, since super cannot be used
     * from a static method.
     */
    private void superDestroy() {
        super.destroy();
    }

}
