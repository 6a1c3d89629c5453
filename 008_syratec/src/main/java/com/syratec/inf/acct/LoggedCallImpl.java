/*
 * Tracks accounting state for one call: a property table supplied by the caller, millisecond
 * timestamps for creation, billing start, session start, call end and session end, running totals
 * for queue and hold time, and averaged and worst RTP quality samples. Unset timestamps hold -1,
 * and each duration is the difference of two stamps, measured against the current clock while the
 * closing stamp is still unset. endSession fills any missing stamps in order, session start, then
 * call end, then agent session end, so that afterwards the closing stamps are all set. The typed
 * accessors cast whatever the shared Hashtable holds.
 */
package com.syratec.inf.acct;

import com.syratec.cc.interfaces.RtpQualityInfo;
import com.syratec.inf.acct.interfaces.AccountException;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.acct.interfaces.LoggedCall;
import com.syratec.inf.acct.interfaces.LoggedCallUtil;
import com.syratec.inf.acct.interfaces.LoggedCallValue;
import com.syratec.inf.interfaces.CallConstants;

import java.util.Date;
import java.util.Hashtable;

import org.jboss.logging.Logger;

public final class LoggedCallImpl implements CallConstants, LoggedCall {

    private static final String RCSID =
        "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/inf/acct/LoggedCallImpl.java#1 $";

    private static final Logger log =
        Logger.getLogger(LoggedCallImpl.class);

    private CallLogImpl callLog;
    /**
     * Caller-owned table shared by reference: every get and set method here reads or writes it
     * directly, and getCallProps hands out the same instance.
     */
    private Hashtable props;
    protected CallBillRate billRate;

    protected volatile int callAccounted = 0;

    private String billingCode = null;

    /**
     * Number of samples folded into averageRtpQuality; the two quality objects below stay null
     * until the first addRtpQualityInfo call.
     */
    private int totalRtpQualityCount = 0;
    private RtpQualityInfo averageRtpQuality = null;
    private RtpQualityInfo worstRtpQuality = null;

    private long createTime = System.currentTimeMillis();
    /**
     * A value of -1 means not yet stamped; the duration methods treat any negative value as unset.
     */
    private volatile long startBillingTime = -1;
    private volatile long startSessionTime = -1;
    private volatile long endCallTime = -1;
    private volatile long endSessionTime = -1;
    private volatile long dispositionId = 0;
    /**
     * Holds -1 while the call is not in a queue; recalcTotalQueueTime resets it to -1 after adding
     * the open interval to totalQueueTime.
     */
    private volatile long enterQueueTime = -1;        // most recent enter queue time
    private volatile long totalQueueTime = 0;         // total time spent in queue so far
    private volatile long totalHoldTime = 0;
    /**
     * Uses 0, not -1, to mean not on hold; set by onPlaceOnHold and cleared by onRetrieveFromHold.
     */
    private volatile long curHoldStart = 0;
    protected LoggedCallValue lcv = null;
    private Long origUserId = null;
    /**
     * Stays -1 until startSessionOrig runs or endAgentSession backfills it with the session end
     * time.
     */
    private volatile long startSessionOrigTime = -1;

    /**
     * Creates a new LoggedCallImpl.
     * @param callLog a reference to the parent call log
     * @param props a reference to the properties for this particular call
     * @param billRate the bill rate for this call
     */
    LoggedCallImpl(CallLogImpl callLog, Hashtable props, CallBillRate billRate)
            throws AccountException {
        super();


        if (callLog == null) {
            throw new NullPointerException("Call log cannot be null");
        }

        if (props == null) {
            throw new NullPointerException("Call properties cannot be null");
        }

        // The type must be an Integer; a missing or wrongly typed value is reported as
        // NullPointerException, not AccountException.
        Object type = props.get("type");

        if ((type == null) || !(type instanceof Integer)) {
            throw new NullPointerException("No call type provided");
        }

        // Type 1 additionally requires a String under dnis; other types skip this check.
        if ((((Integer) type).intValue() == 1) &&

            ((props.get("dnis") == null) ||
            !(props.get("dnis") instanceof String))) {
            throw new NullPointerException("No call number provided");
        }

        this.callLog = callLog;
        this.props = props;
        this.billRate = billRate;

		// A null bill rate is accepted here; only a non-null group is copied into the properties
		// under channelGroup.
		if(billRate != null && billRate.getGroup() != null){
			setString("channelGroup", billRate.getGroup());
		}
    }

    //
    // ===== Interface/API methods =======================================
    //
    @Override
    public String getBillRateName() {
        // Requires that a non-null bill rate was passed to the constructor.
        return billRate.getName();
    }

    /** @see LoggedCall#getTotalHoldDuration() */
    @Override
    public long getTotalHoldDuration() {
        return (totalHoldTime);
    }

    @Override
    public String getBillingCode() {
        return billingCode;
    }

    public void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    //
    // ----------- Properties, stats, etc --------------
    //
    /** @see LoggedCall#startBilling() */
    @Override
    public void startBilling() {
        startBilling(0);
    }

    /** @see LoggedCall#startBilling(int) */
    @Override
    public void startBilling(int msOffset) {
        // Only the first call stamps the start; the offset shifts it from now, so an offset of
        // -2000 backdates billing by two seconds.
        if (startBillingTime == -1) {
            startBillingTime = System.currentTimeMillis() + msOffset;
        }
    }

    /** @see LoggedCall#enteredQueue() */
    @Override
    public void enteredQueue() {
        // Calling again before leaveQueue restarts the open interval from now without adding the
        // earlier one to the total.
        enterQueueTime = System.currentTimeMillis();
    }

    @Override
    public long getTimeEnteredQueue() {
        return enterQueueTime;
    }

    /** @see LoggedCall#leaveQueue() */
    @Override
    public void leaveQueue() {
        recalcTotalQueueTime(System.currentTimeMillis());
    }

    private void recalcTotalQueueTime(long ms) {
        // Returns early when no interval is open, so repeated leaves never add twice. Example:
        // entered at 10,000 and ms of 13,500 adds 3,500 and closes the interval.
        if (enterQueueTime == -1) {
            return;
        }

        totalQueueTime += (ms - enterQueueTime);
        enterQueueTime = -1;
    }

    private void startSession(long ms) {
        // Closes any open queue interval first, so queue time stops accruing once the session
        // begins; the start stamp is written only once.
        recalcTotalQueueTime(ms);

        if (startSessionTime == -1) {
            startSessionTime = System.currentTimeMillis();
        }
    }

    /** @see LoggedCall#setStartSession(long) */
    @Override
    public void setStartSession(long ms) {
        // Unlike startSession, overwrites any earlier start stamp.
        startSessionTime = ms;
    }

    /** @see LoggedCall#startSession() */
    @Override
    public void startSession() {
        startSession(System.currentTimeMillis());
    }

    private void endCall(long ms) {
        // Closes queue time and keeps the first end stamp; if billing and call end were both
        // unset, both get ms, so getBillingDuration returns 0.
        recalcTotalQueueTime(ms);

        if (endCallTime == -1) {
            endCallTime = ms;
        }

        if (startBillingTime == -1) {
            startBillingTime = ms;
        }

        // The null check keeps the Boolean from being unboxed when the manualCall property is
        // absent.
        if ((getBoolean("manualCall") != null) && getBoolean("manualCall")) {
            setInt("manualCallState", 0);
        }
    }

    /** @see LoggedCall#endCall() */
    @Override
    public void endCall() {
        endCall(System.currentTimeMillis());
    }

    @Override
    public RtpQualityInfo getAverageRtpQualityInfo() {
        return averageRtpQuality;
    }

    @Override
    public RtpQualityInfo getWorstRtpQualityInfo() {
        return worstRtpQuality;
    }

    /** @see LoggedCall#endSession(long) */
    @Override
    public void endSession(long dispositionId) {
        // The same reading closes queue time, ends the call and ends the agent session.
        long ms = System.currentTimeMillis();

        // createTime is negative only if setCreateTime stored such a value; it is then replaced by
        // now.
        if (getCreateTime() < 0) {
            setCreateTime(ms);
        }

        // Backfilling the session start before endAgentSession means that method takes its normal
        // path and stamps ms as the session end.
        if (getStartSessionTime() == -1) {
        	if (log.isDebugEnabled()) {
        		log.debug("endSession() : session is not started, simulate session start");
        	}
        	startSession(ms);
        }
        
        if (getEndCallTime() == -1) {
        	if (log.isDebugEnabled()) {
        		log.debug("endSession() : call is not ended, simulate call end");
        	}
            endCall(ms);
        }


        // Failures inside this block are only logged and do not propagate to the caller.
        try {
            this.dispositionId = dispositionId;

            endAgentSession(ms);
            log.debug("LoggedCallImpl.endSession() LoggedCall API is deprecated. Use new CDR API instead.");
        } catch (Throwable t) {
            log.error("exception in end call session", t);
        }
    }

    //
    // ---- Durations ---------------
    //
    public void dbgSleep(int ms) {
        // Shifts creation, billing start and session start back by ms so elapsed durations read ms
        // longer. Stamps still at -1 move below -1, so checks for == -1 stop treating them as
        // unset while the < 0 checks still do.
        createTime -= (long) ms;
        startBillingTime -= (long) ms;
        startSessionTime -= (long) ms;
    }

    /** @see LoggedCall#getBillingDuration() */
    @Override
    public long getBillingDuration() {
        // Returns 0 before billing starts; afterwards it runs against now until endCall. Example:
        // billing at 5,000 and call end at 65,000 give 60,000.
        if (startBillingTime < 0) {
            return 0;
        }

        if (endCallTime < 0) {
            return System.currentTimeMillis() - startBillingTime;
        } else {
            return endCallTime - startBillingTime;
        }
    }

    /** @see LoggedCall#getCallDuration() */
    @Override
    public long getCallDuration() {
        // Measured from createTime, not from billing or session start, and keeps growing until
        // endCall stamps the end.
        if (endCallTime < 0) {
            return System.currentTimeMillis() - createTime;
        } else {
            return endCallTime - createTime;
        }
    }

    /** @see LoggedCall#getSessionDuration() */
    @Override
    public long getSessionDuration() {
        if (startSessionTime < 0) {
            return 0;
        }

        long len = 0;
        long endTime = endSessionTime;

        if (endTime < 0) {
            endTime = System.currentTimeMillis();
        }

        long startTime = startSessionTime;

        // With previewSessionId present the session is measured from createTime instead. Example:
        // created 1,000, session start 4,000, end 10,000 gives 6,000, or 9,000 with a preview
        // session id.
        if (getString("previewSessionId") != null) {
            startTime = createTime;
        }

        len = endTime - startTime;

        return (len >= 0) ? len : 0;
    }

    /** @see LoggedCall#getTalkDuration() */
    @Override
    public long getTalkDuration() {
        if (startSessionTime < 0) {
            return 0;
        }

        long len = 0;

        if (endCallTime < 0) {
            len = System.currentTimeMillis() - startSessionTime;
        } else {
            // After the call ends, talk time stops at the earlier of call end and session end. If
            // the session end is still -1, that earlier value is -1, the span is negative and the
            // result clamps to 0.
            len = ((endCallTime < endSessionTime) ? endCallTime : endSessionTime) -
                                             startSessionTime;
        }

        return (len >= 0) ? len : 0;
    }

    @Override
    public long getWrapDuration() {
        // Wrap time runs from call end to session end; it is 0 before the call ends and grows
        // against now until the session ends.
        if (endCallTime < 0) {
            return 0;
        }

        long len = 0;

        if (endSessionTime < 0) {
            len = System.currentTimeMillis() - endCallTime;
        } else {
            len = endSessionTime - endCallTime;
        }

        return (len >= 0) ? len : 0;

    }

    /** @see LoggedCall#setCreateTime(long) */
    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /** @see LoggedCall#getCreateTime() */
    @Override
    public long getCreateTime() {
        return createTime;
    }

    /** @see LoggedCall#getStartBillingTime() */
    @Override
    public long getStartBillingTime() {
        return startBillingTime;
    }

    /** @see LoggedCall#getTimeInQueue() */
    @Override
    public long getTimeInQueue() {
        // Adds the open interval, if any, to the closed total. Example: 3,000 already accrued and
        // entered 2,000 ms ago gives 5,000.
        return totalQueueTime + ((enterQueueTime == -1) ? 0 : (System.currentTimeMillis() - enterQueueTime));
    }

    /** @see LoggedCall#getStartSessionTime() */
    @Override
    public long getStartSessionTime() {
        return startSessionTime;
    }

    /** @see LoggedCall#getEndCallTime() */
    @Override
    public long getEndCallTime() {
        return endCallTime;
    }

    /** @see LoggedCall#getEndSessionTime() */
    @Override
    public long getEndSessionTime() {
        return endSessionTime;
    }

    //
    // ----------- Misc --------------
    //
    @Override
    public Hashtable getCallProps() {
        // Returns the live table, so a caller's changes affect this call.
        return props;
    }
    
    //
    // ---- Props ---------------
    //
    /** @see LoggedCall#get(String) */
    @Override
    public Object get(String key) {
        return props.get(key);
    }

    /** @see LoggedCall#set(String,Object) */
    @Override
    public void set(String key, Object value) {
        // Hashtable.put throws NullPointerException for a null key or value, which applies to
        // every set method here that takes an object.
        props.put(key, value);
    }

    /** @see LoggedCall#unset(String) */
    @Override
    public void unset(String key) {
        props.remove(key);
    }

    /** @see LoggedCall#getString(String) */
    @Override
    public String getString(String key) {
        // The cast throws ClassCastException if another type is stored under the key; a missing
        // key gives null. The same holds for getInt, getLong and getBoolean.
        return (String) props.get(key);
    }

    /** @see LoggedCall#setString(String,String) */
    @Override
    public void setString(String key, String value) {
        props.put(key, value);
    }

    /** @see LoggedCall#getInt(String) */
    @Override
    public Integer getInt(String key) {
        return (Integer) props.get(key);
    }

    /** @see LoggedCall#setInt(String,int) */
    @Override
    public void setInt(String key, int value) {
        props.put(key, new Integer(value));
    }

    /** @see LoggedCall#getLong(String) */
    @Override
    public Long getLong(String key) {
        return (Long) props.get(key);
    }

    /** @see LoggedCall#setLong(String,long) */
    @Override
    public void setLong(String key, long value) {
        props.put(key, new Long(value));
    }

    /** @see LoggedCall#getBoolean(String) */
    @Override
    public Boolean getBoolean(String key) {
        return (Boolean) props.get(key);
    }

    /** @see LoggedCall#setBoolean(String,boolean) */
    @Override
    public void setBoolean(String key, boolean value) {
        props.put(key, new Boolean(value));
    }

    /** @see LoggedCall#getObject(String) */
    @Override
    public Object getObject(String key) {
        return props.get(key);
    }

    /** @see LoggedCall#setObject(String,Object) */
    @Override
    public void setObject(String key, Object value) {
        props.put(key, value);
    }

    @Override
    public void onPlaceOnHold() {
        // A second hold while already on hold only logs a warning and keeps the original start.
        if (curHoldStart == 0) {
            curHoldStart = System.currentTimeMillis();
        } else {
            log.warn("Trying to place call on hold which is already placed on hold " + this);
        }
    }

    @Override
    public boolean onRetrieveFromHold() {
        // Returns false if not on hold. Otherwise it adds the elapsed hold, e.g. held at 20,000
        // and retrieved at 26,000 adds 6,000, then resets to 0.
        if (curHoldStart == 0) {
            return false;
        }

        totalHoldTime += (System.currentTimeMillis() - curHoldStart);
        curHoldStart = 0;

        return true;
    }

    @Override
    public long getDispositionId() {
        return dispositionId;
    }

    void setLoggedCallValue(LoggedCallValue lcv) {
        this.lcv = lcv;
    }

    @Override
    public LoggedCallValue getLoggedCallValue() {
        return lcv;
    }

    @Override
    public void setOrigUser(Long id) {
        origUserId = id;
    }

    @Override
    public Long getOrigUser() {
        return origUserId;
    }

    //
    // ----------- Start Session stamp for originating call
    //
    @Override
    public void startSessionOrig() {
        // Only the first call stamps the time.
        if (startSessionOrigTime == -1) {
            startSessionOrigTime = System.currentTimeMillis();
        }
    }

    public long getOrigSessionStartTime () {
        // Reports an unset stamp as 0 rather than -1.
        return (startSessionOrigTime > 0) ? startSessionOrigTime : 0;
    }

    @Override
    public long getSessionOrigDuration() {
        // Measured to the session end, or to now while the session is open; spans of zero or less
        // yield 0.
        if (startSessionOrigTime < 0) {
            return 0;
        }

        long len = 0;

        if (endSessionTime < 0) {
            len = System.currentTimeMillis() - startSessionOrigTime;
        } else {
            len = endSessionTime - startSessionOrigTime;
        }

        return (len > 0) ? len : 0;
    }

    public void endAgentSession(long ms) {
        // The session end is stamped only once. If the session never started, it is started now
        // and the end is set equal to the start, giving a zero-length session.
        if (endSessionTime == -1) {
            if (getStartSessionTime() == -1) {
            	if (log.isDebugEnabled()) {
            		log.debug("endAgentSession() : session is not started, simulate session start");
            	}
                startSession(ms);
                endSessionTime = getStartSessionTime();
            } else {
                endSessionTime = ms;
            }
        }

        // An unset originating start is backfilled with the session end, so getSessionOrigDuration
        // returns 0.
        if (startSessionOrigTime == -1) {
            startSessionOrigTime = endSessionTime;
        }

    }

    @Override
    public void endAgentSession() {
        endAgentSession(System.currentTimeMillis());
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("LoggedCallImpl {sessionId=");
        buf.append(props.get("sessionId"));
        buf.append(", type=");
        buf.append(props.get("type"));
        buf.append(", ani=");
        buf.append(props.get("ani"));
        buf.append(", CRMId=");
        buf.append(props.get("crmId"));
        buf.append(", dnis=");
        buf.append(props.get("dnis"));
        buf.append(", createTime=");
        buf.append(new Date(createTime));
        buf.append(", endCallTime=");
        buf.append((endCallTime == -1) ? "NOT ENDED YET" : new Date(endCallTime).toString());
        buf.append(", userId=");
        buf.append(props.get("userId"));
        buf.append(", connected=");
        // connected is the negation of LoggedCallUtil.hasCallDropped for this call.
        buf.append(!LoggedCallUtil.hasCallDropped(this));
        buf.append(", channelName=");
        buf.append(props.get("pstnChannel"));
        buf.append(", channelGroup=");
        buf.append(props.get("channelGroupUsed"));

        // Unboxes the type property; type 6 adds the term user, term session and originating start
        // fields.
        if (getInt("type").intValue() == 6) {
            buf.append(", termUserId=");
            buf.append(props.get("termUserId"));
            buf.append(", termSessionId=");
            buf.append(props.get("termSessionId"));
            buf.append(", startSessionOrigTime=");
            buf.append((startSessionOrigTime == -1) ? "NOT SET" : new Date(startSessionOrigTime).toString());
        }

        buf.append("}");

        return buf.toString();
    }

	@Override
	public void addRtpQualityInfo(RtpQualityInfo qInfo) {
		// The first sample is copied into both the average and the worst record, and the count is
		// set to 1.
		if (averageRtpQuality == null) {
			averageRtpQuality = new RtpQualityInfo(qInfo);
			worstRtpQuality = new RtpQualityInfo(qInfo);
			totalRtpQualityCount = 1;

		} else {
			// Running mean per field: (old average * n + new) / (n + 1). Example: an RTT average
			// of 100 over 3 samples and a new 200 gives (300 + 200) / 4 = 125.
			averageRtpQuality.index = (averageRtpQuality.index * totalRtpQualityCount + qInfo.index) / (totalRtpQualityCount + 1);
			averageRtpQuality.local.MOS = (averageRtpQuality.local.MOS * totalRtpQualityCount + qInfo.local.MOS) / (totalRtpQualityCount + 1);
			averageRtpQuality.remote.MOS = (averageRtpQuality.remote.MOS * totalRtpQualityCount + qInfo.remote.MOS) / (totalRtpQualityCount + 1);
			averageRtpQuality.local.RTT = (averageRtpQuality.local.RTT * totalRtpQualityCount + qInfo.local.RTT) / (totalRtpQualityCount + 1);
			averageRtpQuality.remote.RTT = (averageRtpQuality.remote.RTT * totalRtpQualityCount + qInfo.remote.RTT) / (totalRtpQualityCount + 1);
			averageRtpQuality.local.Jitter = (averageRtpQuality.local.Jitter * totalRtpQualityCount + qInfo.local.Jitter) / (totalRtpQualityCount + 1);
			averageRtpQuality.remote.Jitter = (averageRtpQuality.remote.Jitter * totalRtpQualityCount + qInfo.remote.Jitter) / (totalRtpQualityCount + 1);
			averageRtpQuality.local.Loss = (averageRtpQuality.local.Loss * totalRtpQualityCount + qInfo.local.Loss) / (totalRtpQualityCount + 1);
			averageRtpQuality.remote.Loss = (averageRtpQuality.remote.Loss * totalRtpQualityCount + qInfo.remote.Loss) / (totalRtpQualityCount + 1);

			// The worst record keeps the lowest index and MOS and the highest RTT, jitter and loss
			// seen so far.
			if (worstRtpQuality.index > qInfo.index)
				worstRtpQuality.index = qInfo.index;
			if (worstRtpQuality.local.MOS > qInfo.local.MOS)
				worstRtpQuality.local.MOS = qInfo.local.MOS;
			if (worstRtpQuality.remote.MOS > qInfo.remote.MOS)
				worstRtpQuality.remote.MOS = qInfo.remote.MOS;
			if (worstRtpQuality.local.RTT < qInfo.local.RTT)
				worstRtpQuality.local.RTT = qInfo.local.RTT;
			if (worstRtpQuality.remote.RTT < qInfo.remote.RTT)
				worstRtpQuality.remote.RTT = qInfo.remote.RTT;
			if (worstRtpQuality.local.Jitter < qInfo.local.Jitter)
				worstRtpQuality.local.Jitter = qInfo.local.Jitter;
			if (worstRtpQuality.remote.Jitter < qInfo.remote.Jitter)
				worstRtpQuality.remote.Jitter = qInfo.remote.Jitter;
			if (worstRtpQuality.local.Loss < qInfo.local.Loss)
				worstRtpQuality.local.Loss = qInfo.local.Loss;
			if (worstRtpQuality.remote.Loss < qInfo.remote.Loss)
				worstRtpQuality.remote.Loss = qInfo.remote.Loss;

			// Incremented last because every formula above needs the old count.
			totalRtpQualityCount++;
		}
	}
}
