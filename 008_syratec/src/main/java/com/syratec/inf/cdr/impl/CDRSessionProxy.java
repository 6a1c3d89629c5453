/*
 * Keeps the state of one call session and fans each session event out to the logger's listeners,
 * each of which supplies its own session object. Sessions are either built fresh from
 * SessionParams, with ids drawn from the logger, or rebuilt from a stored row by restoreSession.
 * Participant factory methods assign ids, campaign and CTI segment ids before building participant
 * proxies, and track the main participant, ANI/DNIS and callback legs. Call-attached variables
 * live in one map, which the system CAV accessor also wraps; its timing values are recomputed from
 * the main participant's timestamps whenever they are read. Disposition, campaign, skill and agent
 * data are mirrored into CAVs and, when a CTI notifier is set, sent as CTI business data.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.cc.cav.SystemCAVAccessor;
import com.syratec.cc.cav.SystemCAVAccessorInterface;
import com.syratec.cc.datatype.common.formatter.DefaultValueTranslator;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SecureValue;
import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.cdr.db.DBValue;
import com.syratec.inf.cdr.db.SessionDBValue;
import com.syratec.inf.cdr.interfaces.ACDParticipant;
import com.syratec.inf.cdr.interfaces.ACDParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.AgentParticipantParams;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;
import com.syratec.inf.cdr.interfaces.AgentVoicemailParticipant;
import com.syratec.inf.cdr.interfaces.CDRAccountException;
import com.syratec.inf.cdr.interfaces.CDRException;
import com.syratec.inf.cdr.interfaces.CDRListener;
import com.syratec.inf.cdr.interfaces.CDRListenerObjects;
import com.syratec.inf.cdr.interfaces.CDRListenerType;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CRMSessionValueCallback;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipantParams;
import com.syratec.inf.cdr.interfaces.PSTNParticipant;
import com.syratec.inf.cdr.interfaces.PSTNParticipantParams;
import com.syratec.inf.cdr.interfaces.ParticipantParamsBase;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.RecordingKind;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.SessionParams;
import com.syratec.inf.cdr.interfaces.SkillVoicemailParticipant;
import com.syratec.inf.cdr.interfaces.TaskCreationParams;
import com.syratec.inf.cdr.interfaces.TextParticipant;
import com.syratec.inf.cdr.interfaces.TextParticipantParams;
import com.syratec.inf.cdr.interfaces.WorksheetInfo;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.cti.CtiBusinessData;
import com.syratec.nice.cti.CtiNotifier;
import com.syratec.nice.cti.CtiParticipant;
import com.google.common.collect.Maps;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session front object handed to callers; every mutating call updates local state, then forwards
 * to the listener sessions registered in listeners, mapping participant arguments through
 * proxyToImpl for each listener.
 */
public class CDRSessionProxy extends CDRLoggerProxy implements CDRSession {
    /**
     * Raw call type from the params; read it through getType, which can report MANUAL instead for
     * voicemail processing sessions.
     */
    private CallType type;
    protected String uuid;
    protected long createTime;
    /**
     * Session id; also the prefix of every segment id built by buildSegmentId, so it must be set
     * before the first segment id is built.
     */
    protected long id;

    /**
     * Accessor over callAttachedVariables that reads and writes system CAV values; final because
     * it is bound to that map in the constructor.
     */
    private final SystemCAVAccessor cavAccessor;
    /**
     * CTI notifier; while null, isCtiEnabled is false and all CTI segment id assignment and CTI
     * notification is skipped.
     */
    private CtiNotifier ctiNotifier;

    /**
     * Comments keyed by comment id; every access synchronizes on the map itself because HashMap is
     * not thread-safe.
     */
    private final HashMap<Long, CommentsInfo> comments = new HashMap<>();
    private final HashMap<Long, WorksheetInfo> worksheets = new HashMap<>();
    /**
     * Call-attached variables by key, concurrent for plain reads, with compound updates
     * additionally done inside synchronized blocks on the map.
     */
    private final Map<Long, SecureValue> callAttachedVariables = new ConcurrentHashMap<>();
    /**
     * Arbitrary objects attached to the call, keyed by enum; guarded by synchronizing on the map
     * in the getter and setter.
     */
    protected final Map<CallAttachedData, Object> attachedData = Maps.newEnumMap(CallAttachedData.class);
    private String callAttachedText;
    private Long dispositionId = null;
    private Long preliminaryDispositionId = null;
    private Long surveyResultId = null;
    /**
     * Stays null until setDisposition runs, or when the logger has no entry for the disposition
     * id; getSessionResultFlags logs an error on null.
     */
    private volatile PDDispositionFullValue dispositionFullValue; //disposition info looked up when the disposition is set
    /**
     * True when the disposition id is in the fixed negative list in setDisposition or its
     * definition has flag bit 37 set; it blocks live-connect and the European abandon rule.
     */
    private boolean dispositionNoPartyContact;
    /**
     * Time the disposition was set; while 0, updateSystemCAVs treats the current time as the end
     * of after-call work.
     */
    private long dispositionTimeStamp = 0;
    /**
     * Only the first non-zero answer timestamp is kept; later calls to setAnswerTimeStamp are
     * ignored.
     */
    private long firstAnswerTimeStamp = 0;
    private long dispositionUserId = 0;
    /**
     * First non-zero campaign of the session; lastCampaignId below follows every accepted change
     * and is the fallback for participants without their own campaign.
     */
    private long campaignId = 0;
    private long lastCampaignId = 0;
    /**
     * Label derived from campaign flags in setCampaignCAV; stays null while no non-zero campaign
     * has been set, and is sent to CTI on disposition.
     */
    private String campaignType = null;
    private long listId = 0;
    private CDRParticipant dispositionedBy = null;
    private long crmId = 0;
    private long flags = 0;
    /**
     * Participant whose timestamps drive the timing CAVs; set by the first PSTN participant if
     * still null, or replaced through setMainParticipant.
     */
    private CDRParticipant mainParticipant = null;
    private volatile CDRParticipant acwParticipant = null;
    /**
     * PSTN leg created with call type QUEUE_CALLBACK; its answer, hold and park times are added to
     * the main leg's in updateSystemCAVs.
     */
    private PSTNParticipantProxy queueCallbackPSTNParticipant = null;
    /**
     * PSTN leg created while the session type is voicemail processing; its disconnect time feeds
     * the wrap-up computation.
     */
    private PSTNParticipantProxy vmCallbackPSTNParticipant = null;
    private String previewTaskId = null;

    /**
     * Becomes true on the first non-zero agent passed to setAgentCAV, so the first-agent CAV is
     * written only once.
     */
    private boolean agentCavSet = false;
    /**
     * True until the first agent participant is created; an inbound-side INTERNAL agent created
     * while it is true is treated as originating.
     */
    private boolean firstAgent = true;
    /**
     * ANI, DNIS and customer number; filled by the first PSTN participant, by any QUEUE_CALLBACK
     * leg, or with agent logins for internal calls.
     */
    private String ani = null;
    private String dnis = null;
    private String number = "";
    /**
     * Set once any PSTN participant is created; getType uses it to report a voicemail processing
     * session as MANUAL.
     */
    private boolean pstnParticipantCreatedFlg = false;

    /**
     * Volatile so isDispositioned sees the flag without locking; it is set under the session lock
     * in setDisposition and never cleared.
     */
    private volatile boolean dispositionIsSet = false;

    /**
     * Created at the first setDisposition so that a repeated call can log where the first one came
     * from.
     */
    private volatile Exception dispositionStackTrace = null;

    /* Id of current call segment (session). In some cases first part of call segment id is session Id, but this does not guaranty that */
    private String segmentId;

    /* 0 - is main call segment, value is changed for consultation calls segments (starting from 1) in chat of outbound transfers and calls */
    private int segmentIndex;

    /* Sequential Id of recording segment within session. */
    private long recordingSegmentSequentialId;

    /**
     * Session objects created by each listener for this session, looked up by listener type in
     * getImpl.
     */
    private CDRListenerObjects<CDRSession> listeners = new CDRListenerObjects<>();

    /**
     * Kept for the European abandon rule in getSessionResultFlags, which checks whether this first
     * ACD leg timed out in queue.
     */
    private ACDParticipantProxy firstACDParticipant;

    /**
     * Builds a new session: fills missing id and UUID from the logger, seeds CAVs, then asks every
     * listener to create its own session object.
     */
    public CDRSessionProxy(CDRLoggerBase logger, SessionParams params) {
        this(logger);
        // An id of 0 means unassigned; the generated id is written back into params so listeners
        // receive the same id.
        if (params.getId() == 0) {
            params.setId(logger.nextSessionId());
        }
        if (params.getUUID() == null) {
            params.setUUID(logger.createSessionUUID());
        }

        setFields(params);

        // ensure that at least first segmentId is created
        segmentId = buildSegmentId(0);
        segmentIndex = 0;

        // Default CAV values are loaded before the system values below are written.
        fillDefaultCAVValues();

        cavAccessor.setCallSessionId(uuid);
        cavAccessor.setCallId(id);
        cavAccessor.setCallType((long) getType().getLegacyTypeId());
        cavAccessor.setCallTypeName(getType().getLabel());
        cavAccessor.setCallStartTimestamp(createTime);
        cavAccessor.setCallWrapupTime(0L);
        cavAccessor.setCallLength(0L);
        cavAccessor.setBillTime(0L);
        cavAccessor.setCallHandleTime(0L);
        cavAccessor.setCallQueueTime(0L);
        cavAccessor.setCallHoldTime(0L);
        cavAccessor.setParkTime(0L);
        cavAccessor.setDomainId(logger.getDomainId());
        cavAccessor.setDomainName(logger.getDomainName());

        // No-op when the params carry campaign 0; otherwise writes campaign id, name and type.
        setCampaignCAV(campaignId);

        log.info("CDRSessionProxy (" + params + ")");

        // Listeners are registered last, after all fields and CAVs are set, so each listener's
        // createSession sees a fully initialised proxy.
        logger.getListeners().runForAll(
                listener -> listeners.put(listener, listener.createSession(params, this)));
    }

    /**
     * Minimal constructor used directly by restoreSession; id, uuid, type and timestamps stay at
     * defaults until restoreFromDB fills them.
     */
    public CDRSessionProxy(CDRLoggerBase logger) {
        log = logger.getLog();
        this.logger = logger;

        ObjectStorage<CAVFullValue> storage = null;
        // Without a cache manager the accessor gets a null CAV storage, and fillDefaultCAVValues
        // also returns early.
        if (logger.getObjectsCacheManager() != null) {
            storage = logger.getObjectsCacheManager().getCache().getCavs();
        }
        cavAccessor = new SystemCAVAccessor(callAttachedVariables, storage, logger.getPhoneNumberFormat());
    }

    public long getId() {
        return id;
    }

    public CDRParticipant getMainParticipant() {
        return mainParticipant;
    }

    @Override
    public CDRParticipant setMainParticipant(CDRParticipant p) {
        CDRParticipant old = mainParticipant;
        mainParticipant = p;
        log.debug("CDRSessionProxy( " + id + ").setMainParticipant( " + mainParticipant + ")");
        logger.getListeners().runForAll(
                listener -> getImpl(listener).setMainParticipant(proxyToImpl(p, listener)));
        return old;
    }

    public long getFlags() {
        return flags;
    }

    /**
     * Synchronized so concurrent set/unset of different bits do not lose each other's
     * read-modify-write of flags.
     */
    public synchronized void setFlag(int bit, boolean set) {
        if (set) {
            flags = FlagsUtil.set(flags, bit);
        } else {
            flags = FlagsUtil.unset(flags, bit);
        }
    }

    /**
     * Called for each answer; the check keeps the earliest recorded value, so an answer at 5000
     * followed by one at 9000 leaves 5000.
     */
    void setAnswerTimeStamp(long ts) {
        if (firstAnswerTimeStamp == 0) {
            firstAnswerTimeStamp = ts;
        }
    }

    @Override
    public long getFirstAnswerTime() {
        return firstAnswerTimeStamp;
    }

    @Override
    public Map<Long, SecureValue> getCallAttachedVariables() {
        updateSystemCAVs();
        HashMap<Long, SecureValue> res = new HashMap<>();
        for (Map.Entry<Long, SecureValue> e : callAttachedVariables.entrySet()) {
            res.put(e.getKey(), e.getValue());
        }
        if (log.isTraceEnabled()) {
            log.trace("getCallAttachedVariables() for call " + id + " returning values: " + res);
        }
        return res;
    }


    /**
     * Returns System CAV Accessor for current session.
     * If readOnlySnapshot is true, then method returns a copy that just holds snapshot data of system CAVs for current session,
     * otherwise it returns the session's own accessor.
     * @param readOnlySnapshot - if true, then method returns accessor that holds data readonly
     * @return accessor to system CAVs for current session or snapshot accessor (readonly).
     */
    public SystemCAVAccessorInterface getSystemCAVAccessor(boolean readOnlySnapshot) {
        // Timing values are refreshed before either branch, so a snapshot holds values computed at
        // the moment of the call.
        updateSystemCAVs();

        if (readOnlySnapshot) {
            return new SystemCAVAccessor(cavAccessor);
        }
        return cavAccessor;
    }

    /**
     * Replaces an unset (0) timestamp with the current time, e.g. substTs(0, 7000) is 7000 and
     * substTs(3000, 7000) is 3000.
     */
    private static long substTs(long timestamp, long currentTime) {
        if (timestamp == 0) {
            return currentTime;
        }
        return timestamp;
    }

    /**
     * Duration in ms, or 0 when either end is unset, the end precedes the start, or the span
     * reaches 24 hours; e.g. (1000, 4000) gives 3000, (4000, 1000) gives 0, and a span of
     * 86,400,000 gives 0.
     */
    private static long substDuration(long start, long end) {
        if (start == 0 || end == 0) {
            return 0;
        }
        long duration = end - start;
        if (duration < 0 || duration >= 24 * 3600 * 1000) {
            return 0;
        }
        return duration;
    }

    /**
     * Recomputes the timing CAVs from the main participant, using the current time for any
     * timestamp that is still 0, so an ongoing call shows running values.
     */
    private void updateSystemCAVs() {
        long ts = System.currentTimeMillis();
        long disconnectTime = 0;
        long acwEndTime = 0;

        cavAccessor.setCallType((long) getType().getLegacyTypeId());
        cavAccessor.setCallTypeName(getType().getLabel());
        cavAccessor.setDomainId(logger.getDomainId());
        cavAccessor.setDomainName(logger.getDomainName());

        // PSTN main leg: call length and bill time span connect to disconnect, wrap-up runs from
        // the last disconnect to the disposition.
        if (mainParticipant instanceof PSTNParticipantProxy) {
            PSTNParticipantProxy part = ((PSTNParticipantProxy)mainParticipant);
            disconnectTime = substTs(part.disconnectTime, ts);

            // With both callback legs present the later disconnect wins, unless either is still
            // connected, which makes wrap-up 0; e.g. disconnects 8000 and 9500 give 9500. A single
            // callback leg's disconnect is used as is, even 0.
            long lastDisconnectTime = disconnectTime;
            if (queueCallbackPSTNParticipant != null && vmCallbackPSTNParticipant != null) {
                if (queueCallbackPSTNParticipant.disconnectTime == 0 || vmCallbackPSTNParticipant.disconnectTime == 0) {
                    lastDisconnectTime = 0;
                } else {
                    lastDisconnectTime = Math.max(queueCallbackPSTNParticipant.disconnectTime, vmCallbackPSTNParticipant.disconnectTime);
                }
            } else if (queueCallbackPSTNParticipant != null) {
                lastDisconnectTime = queueCallbackPSTNParticipant.disconnectTime;
            } else if (vmCallbackPSTNParticipant != null) {
                lastDisconnectTime = vmCallbackPSTNParticipant.disconnectTime;
            }

            // Until a disposition is set, the end of after-call work is the current time, so
            // wrap-up and handle time keep growing.
            acwEndTime = substTs(dispositionTimeStamp, ts);
            long billTime = substDuration(part.connectTime, disconnectTime);
            // The bill rate takes seconds, so ms are divided by 1000; e.g. 61500 ms is passed as
            // 61.5, and the rounded seconds are cast to long and multiplied back to ms below.
            // Without a bill rate the bill time is 0.
            long roundedBillTime = part.getBillRate() != null ? (long) part.getBillRate().getRoundedCallTime(billTime / 1000.) : 0;

            cavAccessor.setCallWrapupTime(substDuration(lastDisconnectTime, acwEndTime));
            cavAccessor.setCallLength(billTime);
            cavAccessor.setBillTime(roundedBillTime * 1000);
            // Call types flagged as zero-queue-time always report 0; others measure from first
            // queue entry to first answer, or to now if unanswered.
            if (type.isZeroQueueTimeCallType()) {
                cavAccessor.setCallQueueTime(0L);
            } else {
                cavAccessor.setCallQueueTime(substDuration(part.firstQueueTime, substTs(part.firstAnswerTime, ts)));
            }

            // Answer time is raised to the connect time when earlier, so handle time never starts
            // before the leg connected.
            long answerTime = substTs(part.firstAnswerTime, ts);
            if (answerTime < part.connectTime) {
                answerTime = part.connectTime;
            }

            // Without a queue callback leg only the main leg counts; otherwise handle, hold and
            // park times are the sum of the main leg and the callback leg, each clamped the same
            // way.
            if (queueCallbackPSTNParticipant == null) {
                cavAccessor.setCallHandleTime(substDuration(answerTime, acwEndTime));
                cavAccessor.setCallHoldTime(part.getHoldDuration(ts));
                cavAccessor.setParkTime(part.getParkDuration(ts));
            } else {
                long callbackAnswerTime = substTs(queueCallbackPSTNParticipant.firstAnswerTime, ts);
                if (callbackAnswerTime < queueCallbackPSTNParticipant.connectTime) {
                    callbackAnswerTime = queueCallbackPSTNParticipant.connectTime;
                }
                cavAccessor.setCallHandleTime(substDuration(answerTime, acwEndTime) + substDuration(callbackAnswerTime, acwEndTime));
                cavAccessor.setCallHoldTime(part.getHoldDuration(ts) + queueCallbackPSTNParticipant.getHoldDuration(ts));
                cavAccessor.setParkTime(part.getParkDuration(ts) + queueCallbackPSTNParticipant.getParkDuration(ts));
            }

        } else if (mainParticipant instanceof AgentParticipantProxy) {
            // Agent main leg: length spans participant creation to end of after-call work, bill
            // time connect to disconnect, and handle time starts at the unsubstituted first
            // answer, so it is 0 while unanswered.
            AgentParticipantProxy part = ((AgentParticipantProxy) mainParticipant);
            long partCreateTime = substTs(part.createTime, ts);
            disconnectTime = substTs(part.disconnectTime, ts);
            acwEndTime = substTs(dispositionTimeStamp, ts);

            cavAccessor.setCallWrapupTime(substDuration(disconnectTime, acwEndTime));
            cavAccessor.setCallLength(substDuration(partCreateTime, acwEndTime));
            cavAccessor.setBillTime(substDuration(part.connectTime, disconnectTime));
            cavAccessor.setCallHandleTime(substDuration(part.firstAnswerTime, acwEndTime));
            if (type.isZeroQueueTimeCallType()) {
                cavAccessor.setCallQueueTime(0L);
            } else {
                cavAccessor.setCallQueueTime(substDuration(part.firstQueueTime, substTs(part.firstAnswerTime, ts)));
            }
            cavAccessor.setCallHoldTime(part.getHoldDuration(ts));
            cavAccessor.setParkTime(part.getParkDuration(ts));
        }
        else {
            // Any other main participant, including none, reports all timing CAVs as 0.
            cavAccessor.setCallWrapupTime(0L);
            cavAccessor.setCallLength(0L);
            cavAccessor.setBillTime(0L);
            cavAccessor.setCallHandleTime(0L);
            cavAccessor.setCallQueueTime(0L);
            cavAccessor.setCallHoldTime(0L);
            cavAccessor.setParkTime(0L);
        }
    }

    @Override
    public void setCallAttachedVariables(Map<Long, SecureValue> changedItems) {
        synchronized (callAttachedVariables) {
            for (Map.Entry<Long, SecureValue> e : changedItems.entrySet()) {
                if (SecureValue.isNull(e.getValue())) {
                    callAttachedVariables.remove(e.getKey());
                } else {
                    callAttachedVariables.put(e.getKey(), e.getValue());
                }
            }
        }

    }

    /**
     * Refreshes timing CAVs first, then reads by the key cavAccessor.getKey derives from the CAV
     * id; returns null when the variable is absent.
     */
    public SecureValue getCallAttachedVariable(Long cavId) {
        updateSystemCAVs();
        SecureValue value;
        synchronized (callAttachedVariables) {
            value = callAttachedVariables.get(cavAccessor.getKey(cavId));
        }
        return value;

    }

    @Override
    public void setCallAttachedVariable(Long cavId, SecureValue data) {
        setCallAttachedVariableByKey(cavAccessor.getKey(cavId), data);
    }

    private void setCallAttachedVariableByKey(Long id, SecureValue data) {
        synchronized (callAttachedVariables) {
            if (SecureValue.isNull(data)) {
                callAttachedVariables.remove(id);
            } else {
                callAttachedVariables.put(id, data);
            }
        }
    }


    public long getCampaignId() {
        return campaignId;
    }

    public long getLastCampaignId() {
        return lastCampaignId;
    }


    public long getListId() {
        return listId;
    }

    /**
     * Returns copies of the stored comments, all of them when type is null, so callers cannot
     * change stored entries; order follows the HashMap and is not defined.
     */
    public ArrayList<CommentsInfo> getComments(CommentsInfo.CommentsType type) {
        ArrayList<CommentsInfo> list = new ArrayList<>();
        synchronized (comments) {
            for (CommentsInfo item : comments.values()) {
                if (type != null && item.getType() != type) {
                    continue;
                }
                list.add(new CommentsInfo(item));
            }
        }
        return list;
    }

    public String getCallAttachedText() {
        return callAttachedText;
    }

    public ArrayList<WorksheetInfo> getWorksheets(WorksheetInfo.WorksheetType type) {
        ArrayList<WorksheetInfo> list = new ArrayList<>();
        synchronized (worksheets) {
            for (WorksheetInfo item : worksheets.values()) {
                if (type != null && item.getType() != type) {
                    continue;
                }
                list.add(new WorksheetInfo(item));
            }
        }
        return list;
    }


    @Override
    public void setComments(CommentsInfo commentInfo) {
        if (commentInfo.getTimeStamp() == 0) {
            commentInfo.setTimeStamp(CDRUtil.fillTimeStamp(commentInfo.getTimeStamp()));
        }

        boolean createNew = false;
        if (commentInfo.getId() == 0) {
            commentInfo.setId(logger.nextCommentsId());
            createNew = true;
        }
        // A copy is stored and forwarded, so later changes to the caller's object do not reach the
        // stored entry or the listeners.
        CommentsInfo item = new CommentsInfo(commentInfo);
        synchronized (comments) {
            if (!createNew && comments.get(commentInfo.getId()) == null) {
                return;
            }
            comments.put(item.getId(), item);
        }
        // Agent-type comments are also copied into the comments CAV; each new agent comment
        // overwrites it.
        if (commentInfo.getType() == CommentsInfo.CommentsType.AGENT) {
            cavAccessor.setComments(commentInfo.getComments());
        }

        log.debug("CDRSessionProxy( " + id + ").setComments( " + item + ")");
            logger.getListeners().runForAll(listener -> getImpl(listener).setComments(item));
        }

    @Override
    public void setCallAttachedText(String callAttachedText) {
        log.debug("CDRSessionProxy( " + id + ").setCallAttachedText( " + callAttachedText + ")");
        this.callAttachedText = callAttachedText;
    }

    @Override
    public void setWorksheet(WorksheetInfo worksheetInfo) {
        if (worksheetInfo.getStartTimestamp() == 0) {
            worksheetInfo.setStartTimestamp(CDRUtil.fillTimeStamp(worksheetInfo.getStartTimestamp()));
        }

        boolean createNew = false;
        if (worksheetInfo.getId() == 0) {
            worksheetInfo.setId(logger.nextWorksheetId());
            createNew = true;
        }
        WorksheetInfo item = new WorksheetInfo(worksheetInfo);
        synchronized (worksheets) {
            if (!createNew && worksheets.get(worksheetInfo.getId()) == null) {
                return;
            }
            worksheets.put(item.getId(), item);
        }
        log.debug("CDRSessionProxy( " + id + ").setWorksheet( " + item + ")");
        logger.getListeners().runForAll(listener -> getImpl(listener).setWorksheet(item));
    }

    @Override
    public Long getDispositionId() {
        return dispositionId;
    }

    @Override
    public CDRParticipant getDispositionSetBy() {
        return dispositionedBy;
    }


    /**
     * While a survey campaign is active all campaign changes are ignored. Otherwise the first
     * non-zero id becomes campaignId and its CAVs; later ids only move lastCampaignId, e.g. calls
     * with 5 then 7 leave campaignId 5 and lastCampaignId 7.
     */
    public void setCampaignId(long campaignId) {
        if (surveyCampaignId == 0) {
            // ignore second and later campaign ids in sessions with several participants
            if (this.campaignId == 0) {
                this.campaignId = campaignId;
                setCampaignCAV(campaignId);
            }
            lastCampaignId = campaignId;
        }
    }


    /**
     * Stored locally and forwarded to every listener; no CAV is written for it.
     */
    public void setCrmId(long crmId) {
        this.crmId = crmId;

        logger.getListeners().runForAll(listener -> getImpl(listener).setCrmId(crmId));
    }

    public long getCrmId() {
        return crmId;
    }

    /**
     * Campaign 0 leaves all campaign CAVs and campaignType untouched. A campaign missing from the
     * logger gets name "[unknown]" and type "Unknown".
     */
    void setCampaignCAV(long campaignId) {
        if (campaignId != 0) {
            cavAccessor.setCampaignId(campaignId);
            PDCampaignValue v = logger.findCampaign(campaignId);
            String name = v != null ? v.getName() : "[unknown]";
            cavAccessor.setCampaignName(name);

            // Flag bits are tested in order 19, 27, 28, so a campaign with both 19 and 28 set is
            // labelled "Inbound"; none of them gives "Other".
            if (v == null) {
                campaignType = "Unknown";
            } else if (FlagsUtil.isSet(v.getFlags(), 19)) {
                campaignType = "Inbound";
            } else if (FlagsUtil.isSet(v.getFlags(), 27)) {
                campaignType = "Outbound";
            } else if (FlagsUtil.isSet(v.getFlags(), 28)) {
                campaignType = "Autodial";
            } else {
                campaignType = "Other";
            }
        }
    }


    /**
     * Unlike the campaign setter this also runs for id 0; a disposition the logger cannot find is
     * named "[unknown]".
     */
    void setDispositionCAV(long dispositionId) {
        cavAccessor.setDispositionId(dispositionId);
        PDDispositionFullValue v = logger.findDisposition(dispositionId);
        String name = v != null ? v.getName() : "[unknown]";
        cavAccessor.setDispositionName(name);
    }

    /**
     * Null skill ids are ignored. An id the logger cannot resolve is named "Default" when it is 0
     * and "[unknown]" otherwise.
     */
    void setSkillCAV(Long skillId) {
        if (skillId != null) {
            cavAccessor.setSkillId(skillId);
            UserGroupFullValue v = logger.findSkill(skillId);
            String skillNamePart = skillId != 0 ? "[unknown]" : "Default";

            String name = v != null ? v.getName() : skillNamePart;

            cavAccessor.setSkillName(name);
        }
    }

    /**
     * Agent id 0 is ignored. Each call overwrites the current-agent CAVs, while the first non-zero
     * agent is recorded once as the first agent; a null station info clears station id and type.
     */
    public void setAgentCAV(long agentId, AgentStationInfo stationInfo) {
        if (agentId != 0) {
            cavAccessor.setAgentId(agentId);
            UserValue v = logger.findUser(agentId);
            String name = v != null ? v.getName() : "[unknown]";
            String fullName = v != null ? v.getFullName() : "[unknown]";

            cavAccessor.setAgentUserName(name);
            cavAccessor.setAgentFullName(fullName);
            cavAccessor.setAgentStationId(stationInfo != null ? stationInfo.getStationId() : null);
            cavAccessor.setAgentStationType(stationInfo != null ? stationInfo.getStationType() : null);

            if (!agentCavSet) {
                agentCavSet = true;
                cavAccessor.setFirstAgentId(agentId);
            }
        }
    }

    /**
     * Copies each CAV's configured default into the session. Empty defaults are skipped, dates and
     * times are converted to the DB text form, and a failure on one CAV is logged without stopping
     * the others.
     */
    public void fillDefaultCAVValues() {
        if (logger.getObjectsCacheManager() == null) {
            return;
        }
        ObjectStorage<CAVFullValue> storage = logger.getObjectsCacheManager().getCache().getCavs();
        Collection<CAVFullValue> cavs = storage.getValues();
        for (CAVFullValue v : cavs) {
            try {
                if(v.getDefaultValue() == null || "".equals(v.getDefaultValue())) {
                    continue;
                }

                switch (v.getType()) {
                    case DATE:
                    case TIME:
                    case DATE_TIME:
                        // Date, time and date-time defaults are parsed from their default text and
                        // formatted for the DB in GMT.
                        Formatter f = FormatterFactory.create(v.getType(), new ArrayList<>(), TimeZone.getTimeZone("GMT"));
                        Date d = DefaultValueTranslator.convertToDate(v.getDefaultValue(), v.getType());
                        String s = f.formatToDB(d);
                        setCallAttachedVariable(v.getCavId(), SecureValue.create(v.isSecure(), s));
                        break;
                    default:
                        setCallAttachedVariable(v.getCavId(), SecureValue.create(v.isSecure(), v.getDefaultValue()));
                }
            } catch (NoClassDefFoundError e) {
                log.error("Exception while setting default value for cav " + v + " : " + e.getMessage(), e);
            } catch (Exception e) {
                log.error("Exception while setting default value for cav " + v, e);
            }
        }
    }

    /**
     * Copies identity and campaign data from params; both campaignId and lastCampaignId start from
     * the params campaign.
     */
    private void setFields(SessionParams params) {
        id = params.getId();
        uuid = params.getUUID();
        type = params.getType();
        createTime = params.getCreateTime();
        campaignId = params.getCampaignId();
        lastCampaignId = params.getCampaignId();
        listId = params.getListId();
        crmId = params.getCrmId();
        previewTaskId = params.getPreviewTaskId();
    }

    /**
     * The listener session of type CDR_IMPL, cast to CDRSessionImpl; null if that listener type
     * has not registered.
     */
    public final CDRSessionImpl getImpl() {
        return (CDRSessionImpl)listeners.get(CDRListenerType.CDR_IMPL);
    }

    /**
     * Looks up the listener's session by type; a missing one is logged as a warning and null is
     * returned to the caller.
     */
    public final CDRSession getImpl(CDRListener listener) {
        CDRSession res = listeners.get(listener.getType());
        if (res == null) {
            log.warn("Session impl " + listener.getType() + " is null for " + this);
        }
        return res;
    }


    @Override
    public String getPreviewTaskId() {
        return previewTaskId;
    }

    /**
     * Shared set-up for every participant factory: assigns an id when 0, resolves the campaign,
     * chooses the CTI segment id, and logs PSTN creations at info level and others at debug.
     */
    private void beforeParticipantCreation(String methodName, ParticipantParamsBase params) {
        if (params.getId() == 0) {
            params.setId(logger.nextParticipantId());
        }
        // A participant without its own campaign inherits the survey campaign if one is active,
        // else lastCampaignId; a participant with its own campaign pushes it into the session
        // through setCampaignId.
        if (params.getCampaignId() == 0) {
            params.setCampaignId(surveyCampaignId != 0 ? surveyCampaignId : lastCampaignId);
        } else {
            // participant has its own campaignId - session campaign/CAV are updated accordingly
            setCampaignId(params.getCampaignId());
        }
        updateCtiSegmentId(params);
        if (params.getParticipantType() == ParticipantType.PSTN) {
            log.info("CDRSessionProxy(" + id + ")."+methodName+"( " + params + ")");
        } else {
            log.debug("CDRSessionProxy(" + id + ")."+methodName+"( " + params + ")");
        }
    }

    @Override
    public ACDParticipant createACDParticipant(ACDParticipantParams params) {
        beforeParticipantCreation("createACDParticipant", params);

        if(params.getCallToProcess() == null) {
            log.info("CDRSession.createACDParticipant() : callToProcess is null");
        }

        ACDParticipantProxy party = new ACDParticipantProxy(logger, this, params);
        // Only the first ACD leg is kept for the queue time-out check in getSessionResultFlags.
        if (firstACDParticipant == null) {
            firstACDParticipant = party;
        }

        // An IVR campaign, when non-zero, is offered to setCampaignId; it takes effect only if no
        // campaign is fixed yet.
        if (params.getIvr() != null && params.getIvr().getCampaignId() != 0) {
            setCampaignId(params.getIvr().getCampaignId());
        }
        // A preview task id marks the leg as PREVIEW and becomes the session's preview task id,
        // replacing any earlier one.
        if (params.getPreviewTaskId() != null) {
            previewTaskId = params.getPreviewTaskId();
            party.setCallType(CallType.PREVIEW);
        }
        // For voicemail-driven ACD legs the first skill, if any, is written to the skill CAVs.
        if (params.getVoicemailId() != null) {
            Long skillId = params.getFirstSkill();
            if (skillId != null) {
                setSkillCAV(skillId);
            }
        }
        return party;
    }

    /**
     * With CTI enabled, third-party transfer or conference PSTN legs get the next segment id,
     * while all other legs reuse the current one. The next id is only built here; segmentIndex
     * itself is advanced by useNextSegmentId.
     */
    protected void updateCtiSegmentId(ParticipantParamsBase params) {
        if (isCtiEnabled()) {
            // synchronized so that segment ids are assigned in the order participants are created (initial-call / consult).
            synchronized (this) {
                if (params.getParticipantType() == ParticipantType.PSTN) {
                    // for pstn participant - check if we need to handle cti for initial / consult call.
                    PSTNParticipantParams pstnParams = (PSTNParticipantParams) params;
                    CallType callType = pstnParams.getCallType();
                    // E.g. session 42 on segment "42-0" gives a third-party transfer leg "42-1"
                    // while the session stays on "42-0".
                    if ( callType == CallType.THIRDPARTY_TRANSFER || callType == CallType.THIRDPARTY_CONFERENCE ) {
                        params.setCtiSegmentId( buildSegmentId(segmentIndex + 1) );
                    } else {
                        params.setCtiSegmentId( segmentId );
                    }
                } else {
                    // other participant types - just copy current session segmentId
                    params.setCtiSegmentId( segmentId );
                }
            }
        }
    }

    @Override
    public SkillVoicemailParticipant createSkillVMParticipant(ACDParticipantParams params) {
        beforeParticipantCreation("createSkillVMParticipant", params);
        return new SkillVoicemailParticipantProxy(logger, this, params);
    }

    @Override
    public TextParticipant createTextParticipant(TextParticipantParams params) throws CDRAccountException {
        beforeParticipantCreation("createTextParticipant", params);
        try {
            return new TextParticipantProxy(logger, this, params);
        } catch (AccountException ex) {
            throw new CDRAccountException(ex.getMessage(), ex);
        }
    }

    /**
     * Internal calls only: the first originating agent's login label becomes ANI and customer
     * number, the first non-originating one becomes DNIS; later agents never overwrite either.
     */
    private void updateUserAniDnisForInternalCall(long userId, boolean isOriginating) {
        if (type.isInternal()) {
            UserValue v = logger.findUser(userId);
            String login = "agent:" + (v != null ? v.getName() : "[Unknown]");
            if (isOriginating) {
                if (ani == null) {
                    ani = login;
                    number = ani;
                    cavAccessor.setANI(ani);
                    cavAccessor.setCustomerNumber(number);
                }
            } else {
                if (dnis == null) {
                    dnis = login;
                    cavAccessor.setDNIS(dnis);
                }
            }
        }
    }

    @Override
    public AgentParticipant createAgentParticipant(AgentParticipantParams params) {
        if (params.getCallType() == null) {
            params.setCallType(getType());
        }
        beforeParticipantCreation("createAgentParticipant", params);
        // Non-originating legs of QUEUE_CALLBACK, PREVIEW and MANUAL calls, and the first agent of
        // an INTERNAL call, are treated as originating.
        if (!params.isOriginating()) {
            if (params.getCallType() == CallType.QUEUE_CALLBACK
                    || params.getCallType() == CallType.PREVIEW
                    || params.getCallType() == CallType.MANUAL
                    || (params.getCallType() == CallType.INTERNAL && firstAgent)) {
                log.debug("CDRSessionProxy(" + id + ").createAgentParticipant() : treat as originating leg");
                params.setIsOriginating(true);
            }
        }

        updateUserAniDnisForInternalCall(params.getUserId(), params.isOriginating());
        // Cleared after every agent creation, so only the very first agent can take the INTERNAL
        // originating rule.
        firstAgent = false;
        return new AgentParticipantProxy(logger, this, params);
    }

    @Override
    public AgentVoicemailParticipant createAgentVMParticipant(long createTime, long userId) {
        AgentParticipantParams params = AgentParticipantParams.builder()
                .setCreateTime(createTime)
                .setCallType(this.type)
                .setUserId(userId)
                .setIsVoicemailRecording()
                .build();
        beforeParticipantCreation("createAgentVMParticipant", params);
        updateUserAniDnisForInternalCall(userId, false);
        return new AgentVoicemailParticipantProxy(logger, this, params);
    }

    @Override
    public IVRParticipant createIVRParticipant(IVRParticipantParams params) {
        beforeParticipantCreation("createIVRParticipant", params);
        return new IVRParticipantProxy(logger, this, params);
    }

    public String getAni() {
        return ani;
    }

    public String getDnis() {
        return dnis;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Only the main participant's ANI is copied to the session and its CAV; other PSTN legs are
     * ignored.
     */
    public void updateAni(PSTNParticipantProxy pstn) {
        if (pstn == mainParticipant) {
            ani = pstn.getANI();
            cavAccessor.setANI(ani);
        }
    }

    @Override
    public PSTNParticipant createPSTNParticipant(PSTNParticipantParams params) throws CDRAccountException {
        beforeParticipantCreation("createPSTNParticipant", params);

        // Applies the same segment id choice as updateCtiSegmentId, made again under the session
        // lock for this PSTN leg.
        if (isCtiEnabled()) {
            // synchronized so that segment ids are assigned in the order participants are created (initial-call / consult).
            synchronized (this) {
                if ( params.getCallType() == CallType.THIRDPARTY_TRANSFER || params.getCallType() == CallType.THIRDPARTY_CONFERENCE ) {
                    params.setCtiSegmentId( buildSegmentId(segmentIndex+1) );
                } else {
                    params.setCtiSegmentId( segmentId );
                }
            }
        }

        // Set before the leg is built; from now on getType reports MANUAL for a voicemail
        // processing session.
        pstnParticipantCreatedFlg = true;

        boolean firstPSTN = false;
        // Because && binds tighter than ||, a QUEUE_CALLBACK leg always replaces ANI and DNIS,
        // while any other leg only fills them when both are still null.
        if (ani == null && dnis == null || params.getCallType() == CallType.QUEUE_CALLBACK) {
            ani = params.getANI();
            dnis = params.getDNIS();
            // Inbound calls use the caller's number as customer number, all other types the
            // dialled number; e.g. ANI "100", DNIS "200" gives "100" for INBOUND and "200"
            // otherwise.
            number = params.getCallType() == CallType.INBOUND ? ani : dnis;
            firstPSTN = true;
        }
        PSTNParticipantProxy party;
        try {
            party = new PSTNParticipantProxy(logger, this, params);
        } catch (AccountException ex) {
            throw new CDRAccountException(ex.getMessage(), ex);
        }
        // Assigned directly, without notifying listeners; the notifying setMainParticipant is used
        // only for the reassigning call types below.
        if (mainParticipant == null) {
            mainParticipant = party;
        }

        if (firstPSTN) {
            cavAccessor.setANI(ani);
            cavAccessor.setDNIS(dnis);
            cavAccessor.setCustomerNumber(number);
            // For preview, manual, queue callback and their test variants the new customer leg
            // becomes main and listeners are notified.
            if (isNeededReassignMainParticipant(params.getCallType())) {
                setMainParticipant(party);
            }
        }

        // The latest queue callback leg replaces any earlier one as the callback leg used for
        // timing CAVs.
        if (params.getCallType() == CallType.QUEUE_CALLBACK) {
            queueCallbackPSTNParticipant = party;
        }

        // Tested on the raw type, so every PSTN leg of a voicemail processing session becomes the
        // callback leg, each replacing the previous one.
        if (type.isVoicemailProcessing()) {
            vmCallbackPSTNParticipant = party;
        }
        return party;
    }

    /**
     * Call types whose first PSTN leg replaces the main participant; all other types return false.
     */
    public static boolean isNeededReassignMainParticipant(CallType callType) {
        return callType == CallType.PREVIEW
                || callType == CallType.MANUAL
                || callType == CallType.QUEUE_CALLBACK
                || callType == CallType.TEST_PREVIEW
                || callType == CallType.TEST_MANUAL;
    }

    @Override
    public void setCustomCallField(long fieldId, String value) {
        log.debug("CDRSessionProxy( " + id + ").setCustomCallField( fieldId=" + fieldId + ", value=`" + value + "`)");
        logger.getListeners().runForAll(listener -> getImpl(listener).setCustomCallField(fieldId, value));
    }

    @Override
    public void saveCustomCallFields(Map<Long, String> fieldMap) {
        log.debug("CDRSessionProxy( " + id + ").saveCustomCallFields( " + fieldMap + " )");
        logger.getListeners().runForAll(listener -> getImpl(listener).saveCustomCallFields(fieldMap));
    }

    @Override
    public boolean setSurveyResult(long ts, long dispositionId, CDRParticipant setBy) {
        if (surveyResultId != null) {
            log.debug("setSurveyResult() is called second time (dispositionId=" + dispositionId + ", setBy=" + setBy + ") - session is already dispositioned to " + surveyResultId);
            return false;
        }
        surveyResultId = dispositionId;
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        log.debug("CDRSessionProxy( " + id + ").setSurveyResult( timeStamp=" + formatTime(timeStamp) + ", dispositionId=" + dispositionId + ", setBy=" + setBy + ")");
        logger.getListeners().runForAll(listener -> getImpl(listener).setSurveyResult(timeStamp, dispositionId, proxyToImpl(setBy, listener)));
        return true;
    }

    /**
     * Non-zero while a survey campaign runs; it freezes the session campaign in setCampaignId and
     * is inherited by new participants without a campaign.
     */
    private long surveyCampaignId = 0;

    @Override
    public void startSurveyCampaign(long timeStamp, long campaignId, CDRParticipant surveyParticipant) {
        surveyCampaignId = campaignId;
        logger.getListeners().runForAll(listener -> getImpl(listener).startSurveyCampaign(timeStamp, campaignId, proxyToImpl(surveyParticipant, listener)));
    }

    @Override
    public long getSurveyCampaignId() {
        return surveyCampaignId;
    }

    @Override
    public void flush(long dispositionId, long ts) {
        long dispositionTs = CDRUtil.fillTimeStamp(ts);

        logger.getListeners().runForAll(
                listener -> getImpl(listener).flush(dispositionId, dispositionTs));
    }


    @Override
    public boolean setDisposition(long ts, long dispositionId, CDRParticipant setBy) {
        long timeStamp = CDRUtil.fillTimeStamp(ts);

        // The check and set of dispositionIsSet are done under the session lock so two concurrent
        // callers cannot both take the first-call path.
        synchronized (this){
            if (dispositionIsSet) {
                log.debug("setDisposition() is called second time (dispositionId=" + dispositionId + ", setBy=" + setBy + ") - session is already dispositioned to " + this.dispositionId + " by " + this.dispositionedBy, dispositionStackTrace);
                setDispositionForListeners(timeStamp, dispositionId, setBy);
                return false;
            }
            dispositionIsSet = true;
            dispositionStackTrace = new Exception("First setDisposition stack trace");
        }

        dispositionFullValue = logger.findDisposition(dispositionId);
        // Fixed disposition ids that always count as no party contact; others depend on their
        // definition's flags below.
        dispositionNoPartyContact = (dispositionId == -7L
                || dispositionId == -6L
                || dispositionId == -3L
                || dispositionId == -21L
                || dispositionId == -2L
                || dispositionId == -4L );

        // A disposition definition with flag bit 37 also counts as no party contact.
        if (dispositionFullValue != null) {
            dispositionNoPartyContact = dispositionNoPartyContact || FlagsUtil.isSet(dispositionFullValue.getFlags(), 37);
        }

        // The disposition timestamp is stored before updateSystemCAVs runs, so wrap-up and handle
        // time end at the disposition instead of now.
        setDispositionCAV(dispositionId);
        this.dispositionId = dispositionId;
        this.dispositionedBy = setBy;
        this.dispositionTimeStamp = timeStamp;
        cavAccessor.setCallEndTimestamp(timeStamp);

        // An agent setter becomes the disposition user and current agent CAV; station info is
        // available only from the proxy type.
        if (setBy instanceof AgentParticipant) {
            AgentParticipantProxy agent = setBy instanceof AgentParticipantProxy ? (AgentParticipantProxy)setBy : null;
            dispositionUserId = ((AgentParticipant)setBy).getUserId();
            setAgentCAV(dispositionUserId, agent != null ? agent.getStationInfo() : null);
        }

        updateSystemCAVs();

        log.info("CDRSessionProxy( " + id + ").setDisposition( timeStamp=" + formatTime(timeStamp) + ", dispositionId=" + dispositionId + ", setBy=" + setBy + ")");

        // Builds CTI call data from a snapshot of the system CAVs; wrap-up time is sent in whole
        // seconds, e.g. 12,600 ms rounds to 13.
        if (isCtiEnabled()) {
            CDRParticipantProxy party = ((CDRParticipantProxy) setBy);
            CtiParticipant p = party != null ? party.getCtiParticipant() : null;
            CtiBusinessData callData = new CtiBusinessData();
            SystemCAVAccessorInterface CAV = getSystemCAVAccessor(true);

            callData.addNotNullNamedValue(CtiBusinessData.Name.CRM_ID, crmId);
            callData.addNotNullNamedValue(CtiBusinessData.Name.SKILL_ID, CAV.getSkillId());
            callData.addNotNullNamedValue(CtiBusinessData.Name.SKILL_NAME, CAV.getSkillName());
            callData.addNotNullNamedValue(CtiBusinessData.Name.DISPOSITION_NAME, CAV.getDispositionName());
            callData.addNotNullNamedValue(CtiBusinessData.Name.CALL_ID, CAV.getCallId());
            callData.addNotNullNamedValue(CtiBusinessData.Name.CALL_TYPE, CAV.getCallTypeName());
            long wrapupTimeSecs = Math.round(CAV.getCallWrapupTime() / 1000.0);
            callData.addNotNullNamedValue(CtiBusinessData.Name.CALL_WRAPUP_TIME, wrapupTimeSecs);
            callData.addNotNullNamedValue(CtiBusinessData.Name.CAMPAIGN_NAME, CAV.getCampaignName());
            callData.addNotNullNamedValue(CtiBusinessData.Name.CAMPAIGN_TYPE, campaignType);

            // CAVs in the group named "custom" whose names match a CTI custom field name are sent
            // too; secure values are never included.
            if (logger.getObjectsCacheManager() != null) {
                String customNiceCAVGroup = "custom";
                Collection<CAVFullValue> cavs = logger.getObjectsCacheManager().getCache().getCavs().getValues();

                for (CAVFullValue value : cavs) {

                    if (customNiceCAVGroup.equalsIgnoreCase(value.getCavGroup().getName())) {
                        for (CtiBusinessData.Name customDataName : CtiBusinessData.Name.CUSTOM_FIELDS) {
                            if (customDataName.toString().equalsIgnoreCase(value.getName())) {
                                SecureValue secureValue = getCallAttachedVariable(value.getId());
                                if (secureValue != null && !secureValue.isSecure()) {
                                    callData.addNotNullNamedValue(customDataName, SecureValue.extract(secureValue));
                                }
                            }
                        }
                    }
                }

            }

            // Reported on the current segment id with the setter's CTI participant, which is null
            // when setBy is null.
            getCtiNotifier().callStateInfo(id, segmentId, p, callData, crmId);
        }

        // Listeners are notified after CTI, even when CTI is disabled.
        setDispositionForListeners(timeStamp, dispositionId, setBy);

        // The event notifier receives the session campaign, not the last one.
        if (isNotificationEnabled()) {
            getEventNotifier().onCallDispositioned(timeStamp, this, campaignId, dispositionId, (CDRParticipantProxy) setBy);
        }

        return true;
    }

    /**
     * Stores the after-call work participant; volatile so readers of getACWParticipant see it
     * without locking.
     */
    void setACWParticipant(long timeStamp, CDRParticipant acwParticipant) {
        this.acwParticipant = acwParticipant;
    }

    @Override
    public CDRParticipant getACWParticipant() {
        return acwParticipant;
    }

    @Override
    public void setPreliminaryDispositionId(long ts, Long dispositionId, CDRParticipant setBy) {
        this.preliminaryDispositionId = dispositionId;

        long timeStamp = CDRUtil.fillTimeStamp(ts);
        logger.getListeners().runForImpl(
                listener -> {if (((CDRSessionImpl)getImpl(listener)) != null) {
                    ((CDRSessionImpl)getImpl(listener)).setPreliminaryDispositionId(
                            timeStamp, dispositionId, setBy);
                }});
    }

    @Override
    public Long getPreliminaryDispositionId() {
        return preliminaryDispositionId;
    }

    /**
     * Shared forwarding for first and repeated dispositions, mapping the setter per listener.
     */
    private void setDispositionForListeners(long ts, long dispositionId, CDRParticipant setBy) {
        logger.getListeners().runForAll(
                listener -> getImpl(listener).setDisposition(ts, dispositionId, proxyToImpl(setBy, listener)));
    }

    /**
     * A voicemail processing session is reported as MANUAL once any PSTN leg exists, which also
     * changes the call type CAVs on the next refresh.
     */
    public CallType getType() {
        if( type.isVoicemailProcessing() && pstnParticipantCreatedFlg){
            // for the voicemail processing type: if have pstn participants then this is manual call,
            // otherwise - it is VM callback call
            return CallType.MANUAL;
        }
        return type;
    }

    public String getUUID() {
        return uuid;
    }

    @Override
    public Object setCallAttachedData(CallAttachedData key, Object object) {
        synchronized (attachedData) {
            return attachedData.put(key,object);
        }
    }

    @Override
    public Object getCallAttachedData(CallAttachedData key) {
        synchronized (attachedData) {
            return attachedData.get(key);
        }
    }

    /**
     * Asks the CDRSessionImpl listener session, when present, to report CRM attributes through the
     * callback.
     */
    public void getCRMSessionAttributes(CRMSessionValueCallback callback){
        logger.getListeners().runForImpl(
                listener -> {if (((CDRSessionImpl)getImpl(listener)) != null) {
                    ((CDRSessionImpl)getImpl(listener)).getCRMSessionAttributes(callback);
                }});
    }

    public long getDispositionTime() {
        return dispositionTimeStamp;
    }

    public long getDispositionUserId() {
        return dispositionUserId;
    }

    @Override
    public boolean isDispositioned() {
        return dispositionIsSet;
    }

    @Override
    public String toString() {
        return "CDRSessionProxy [id=" + id + ", type=" + type + ", uuid="
                + uuid + ", crmId=" + crmId + "]";
    }

    public void setCtiNotifier(CtiNotifier ctiNotifier) {
        this.ctiNotifier = ctiNotifier;
    }

    boolean isNotificationEnabled() {
        CDREventNotifier notifier = getEventNotifier();
        return notifier != null && notifier.isEnabled();
    }

    public CDREventNotifier getEventNotifier() {
        return logger!=null ? logger.getEventNotifier() : null;
    }

    CtiNotifier getCtiNotifier() {
        return ctiNotifier;
    }

    /**
     * CTI handling is on exactly when a notifier has been set through setCtiNotifier.
     */
    boolean isCtiEnabled() {
        return ctiNotifier != null;
    }


    /**
     * Updates current segment Id by incrementing last segment's index and returns new segmentId.
     */
    synchronized String useNextSegmentId() {
        segmentId = buildSegmentId(++segmentIndex);
        return segmentId;
    }


    /**
     * Updates current segment Id by copying new participant's segment id.
     */
    synchronized void useParticipantSegmentId(CDRParticipantProxy cdrParticipant) {
        segmentId = cdrParticipant.getSegmentId();
    }


    /**
     * Segment ids have the form id-suffix, e.g. id 42 and suffix 3 give "42-3".
     */
    private String buildSegmentId(int suffix) {
        return new StringBuilder(10).append(id).append('-').append(suffix).toString();
    }



    @Override
    public SessionResultFlags getSessionResultFlags() {
        if (dispositionId == null) {
            log.error("getSessionResultFlags: no disposition is set - cannot return session result flags properly");
        }
        if (dispositionFullValue == null) {
            log.error("getSessionResultFlags: dispositionFullValue is null - cannot read flags");
        }
        // Abandoned only for disposition id -5, or by the European rule below.
        boolean isAbandoned = (dispositionId != null) && (dispositionId == -5L);
        // Live connect needs both flag bits 16 and 20 set and a disposition that is not
        // no-party-contact.
        boolean isLiveConnect = !dispositionNoPartyContact && FlagsUtil.isSetAll(flags, 16, 20);

        // European domains also mark outbound calls with party contact as abandoned when the first
        // ACD leg timed out in queue, and an abandoned call is never live connect.
        if (logger.isEuropeanDomain()) {
            if (type == CallType.OUTBOUND) {
                if (!dispositionNoPartyContact) {
                    if (firstACDParticipant != null && firstACDParticipant.queueTimedOut()) {
                        isAbandoned = true;
                    }
                }
            }
            if (isAbandoned) {
                isLiveConnect = false;
            }
        }
        return new SessionResultFlags(isAbandoned, isLiveConnect, dispositionNoPartyContact);
    }

    /** Log video recording segment with two specified participants. */
    @Override
    public void logVideoEvent(CDRParticipant p1, CDRParticipant p2, long ts, SegmentEvent event) {
        // Both participants are dereferenced for the debug line, so neither may be null.
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        log.debug("CDRSessionProxy( " + id + ").logVideoSegment( " + p1.getId() + "," + p2.getId() + "," + timeStamp + "," + event + " )");
        logger.getListeners().runForAll(
                listener -> getImpl(listener).logVideoEvent(proxyToImpl(p1, listener), proxyToImpl(p2, listener), timeStamp, event));
    }

    /**
     * Rebuilds a proxy for a stored session; listeners get restoreSession instead of
     * createSession.
     */
    public static CDRSessionProxy restoreSession(long id, long accountId, CDRLoggerImpl logger) throws CDRException {
        CDRSessionProxy result = new CDRSessionProxy(logger);
        result.restoreFromDB(id, accountId, logger.getDBInfo());
        return result;
    }

    /**
     * The connection is closed by try-with-resources; any failure, including one from the inner
     * call, is logged and rethrown as CDRException.
     */
    void restoreFromDB(long id, long accountId, DBInfo dbInfo) throws CDRException {
        try (Connection connection = DBCon.getCustomerConnection(dbInfo)) {
            restoreFromDB(id, accountId, connection);
        } catch (Exception e) {
            String msg = "Error while restoring session";
            log.error(msg, e);
            throw new CDRException(msg, e);
        }
    }

    @SuppressWarnings("unchecked")
    void restoreFromDB(long id, long accountId, Connection connection) throws CDRException {
        List<SessionDBValue> cdrSessions;
        try {
            List<Long> ids = Collections.singletonList(id);
            cdrSessions = DBValue.readFromDB(connection, accountId, SessionDBValue.kind, ids);

            // Anything other than exactly one row fails the restore; that exception is caught
            // below and rewrapped with the generic message.
            if (cdrSessions.size() != 1) {
                String msg = "CDR session is not found in db by id=" + id;
                log.error(msg);
                throw new CDRException(msg);
            }
        } catch (Exception e) {
            String msg = "Error while restoring session";
            log.error(msg, e);
            throw new CDRException(msg, e);
        }

        SessionDBValue value = cdrSessions.get(0);
        log.debug("Found existing CDR session in DB: " + value);

        // Campaign and preview task are not taken from the row, so the restored campaignId is 0
        // and setCampaignCAV below writes nothing; null list and CRM ids become 0.
        SessionParams params = SessionParams.builder()
                .setId(id)
                .setUUID(value.getGUID())
                .setType(CallType.byId(value.getCallType()))
                .setCreateTime(value.getCreate())
                .setListId(value.getListId() == null ? 0 : value.getListId())
                .setCrmId(value.getCrmId() == null ? 0 : value.getCrmId())
                .build();

        setFields(params);
        fillDefaultCAVValues();
        cavAccessor.setCallSessionId(uuid);
        cavAccessor.setCallId(id);
        cavAccessor.setCallType((long) getType().getLegacyTypeId());
        cavAccessor.setCallTypeName(getType().getLabel());
        cavAccessor.setCallStartTimestamp(createTime);
        cavAccessor.setCallWrapupTime(0L);
        cavAccessor.setCallLength(0L);
        cavAccessor.setBillTime(0L);
        cavAccessor.setCallHandleTime(0L);
        cavAccessor.setCallQueueTime(0L);
        cavAccessor.setCallHoldTime(0L);
        cavAccessor.setParkTime(0L);
        cavAccessor.setDomainId(logger.getDomainId());
        cavAccessor.setDomainName(logger.getDomainName());

        setCampaignCAV(campaignId);

        log.info("CDRSessionProxy[restored]( " + params + " )");

        // The CDR_IMPL listener's restored session also receives the original row, kept apart from
        // changes made after restore.
        logger.getListeners().runForAll(
                listener -> {
                    CDRSession session = listener.restoreSession(params, this);
                    if (listener.getType() == CDRListenerType.CDR_IMPL) {
                        // restoring original DB value - without any changes from other runtime object changes made automatically
                        ((RestoredCDRSessionImpl)session).setOriginalSessionDBValue(value);
                    }
                    listeners.put(listener.getType(), session);
                });
    }


    /* Recording lifecycle implementation */

    /** Start recording segment for a call.
     * @return the same sequential id indicating recording segment inside session (or generated id of recording segment)
     * */
    @Override
    public long recordingStarted(long ts, long sequentialId, RecordingKind recordingKind, Collection<CDRParticipant> recordedParticipants, CDRParticipant initiatedBy) {
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        long generatedId = sequentialId;

        // Id 0 asks the session to generate one: the counter is incremented under the lock, so the
        // first generated id is 1, then 2. Caller-supplied ids do not advance the counter.
        if (sequentialId == 0) {
            // caller does not set sequentialId - generate
            synchronized (this) {
                generatedId = ++this.recordingSegmentSequentialId;
            }
        }
        log.debug("CDRSessionProxy( " + id + ").recordingStarted( " + ts + "," + sequentialId + ","+ recordingKind+"," + recordedParticipants + "," + initiatedBy + " )");

        // Copied into an effectively final local so the lambda can use it.
        long recordingSegmentId = generatedId;
        logger.getListeners().runForAll(listener -> {
            if (getImpl(listener) != null) {
                getImpl(listener).recordingStarted(timeStamp, recordingSegmentId, recordingKind, proxyToImpl(recordedParticipants, listener), proxyToImpl(initiatedBy, listener));
            }
        });

        return generatedId;
    }

    /** Stop recording segment for a call.
     * @param sequentialId  unique identifier of "recordingStarted" event inside session.
     * */
    @Override
    public void recordingStopped(long ts, long sequentialId, CDRParticipant stoppedBy, Collection<CDRParticipant> recordedParticipants) {
        // Forwarded only to listeners that have a session object; the sequential id must be the
        // one returned by recordingStarted.
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        log.debug("CDRSessionProxy( " + id + ").recordingStopped( " + ts + "," + sequentialId + "," + stoppedBy + "," + recordedParticipants + " )");
        logger.getListeners().runForAll(listener -> {
            if (getImpl(listener) != null) {
                getImpl(listener).recordingStopped(timeStamp, sequentialId, proxyToImpl(stoppedBy, listener), proxyToImpl(recordedParticipants, listener));
            }
        });
    }

    /** Indicates that the recording segment was retained.
     * @param sequentialId is an identifier of "recordingStarted" event inside session.
     */
    @Override
    public void recordingRetained(long ts, long sequentialId, long duration, String filename) {
        // Forwards the retained duration and file name unchanged to each listener that has a
        // session object.
        long timeStamp = CDRUtil.fillTimeStamp(ts);
        log.debug("CDRSessionProxy( " + id + ").recordingRetained( " + ts + "," + sequentialId + "," + duration + "," + filename + " )");
        logger.getListeners().runForAll(listener -> {
            if (getImpl(listener) != null) {
                getImpl(listener).recordingRetained(timeStamp, sequentialId, duration, filename);
            }
        });
    }

    /** Indicates that the recording segment was discarded.
     * @param sequentialId is an identifier of "recordingStarted" event inside session.
     */
    @Override
    public void recordingDiscarded(long ts, long sequentialId) {
        // Forwarded only to listeners that have a session object; nothing is kept locally.
        long timeStamp = CDRUtil.fillTimeStamp(ts);

        log.debug("CDRSessionProxy( " + id + ").recordingDiscarded( " + timeStamp + "," + sequentialId + " )");
        logger.getListeners().runForAll(listener -> {
            if (getImpl(listener) != null) {
                getImpl(listener).recordingDiscarded(timeStamp, sequentialId);
            }
        });
    }

    @Override
    public void taskEnteredAcd(TaskCreationParams params) {
        // The normalized creation time is used only for the debug line; listeners receive the
        // params object as given.
        long timeStamp = CDRUtil.fillTimeStamp(params.getCreatedAt());

        log.debug("CDRSessionProxy( " + id + ").taskEnteredAcd( " + timeStamp + ")");
        logger.getListeners().runForAll(listener -> {
            if (getImpl(listener) != null) {
                getImpl(listener).taskEnteredAcd(params);
            }
        });
    }

    @Override
    public void taskLeftAcd(long serial, String taskId, long timestamp) {
        // The timestamp built here only feeds the debug line; listeners receive the caller's
        // timestamp unchanged.
        long timeStamp = CDRUtil.fillTimeStamp(0);

        log.debug("CDRSessionProxy( " + id + ").taskLeftAcd( " + timeStamp + ")");
        logger.getListeners().runForAll(listener -> {
            if (getImpl(listener) != null) {
                getImpl(listener).taskLeftAcd(serial, taskId, timestamp);
            }
        });
    }
}
