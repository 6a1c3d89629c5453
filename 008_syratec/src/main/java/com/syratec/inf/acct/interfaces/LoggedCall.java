/*
 * Declares the contract for one tracked call, and the interface is marked deprecated. It covers
 * lifecycle events (billing start, queue entry and exit, session start and end, hold and retrieve,
 * call end), a string-keyed property bag with typed get and set pairs, getters for recorded times
 * and the durations derived from them, and access to the disposition, the original user and RTP
 * quality samples. LoggedCallUtil reads calls only through this bag, using get, getInt, getBoolean
 * and getString with keys such as "pstnChannel", "type", "ani" and "dnis".
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.cc.interfaces.RtpQualityInfo;

import java.util.Hashtable;

@Deprecated
public interface LoggedCall {
    public static final String RCSID = "$Id$";
    
    /*
     * billing
     */
    @Deprecated
    public String getBillingCode();
    
    @Deprecated
    public void startBilling();
    
    @Deprecated
    public void startBilling(int prematureTime);

    @Deprecated
    public void endCall();

    @Deprecated
    public void enteredQueue();

    @Deprecated
    public void leaveQueue();

    @Deprecated
    public void startSession();

    @Deprecated
    public void setStartSession(long startTime);

    @Deprecated
    public void endAgentSession();

    @Deprecated
    public void endSession(long optionalEndSessionTime);
    
    @Deprecated
    public void onPlaceOnHold();

    @Deprecated
    public boolean onRetrieveFromHold();

    @Deprecated
    public Hashtable getCallProps();

    /**
     * LoggedCallUtil casts get("pstnChannel") straight to PstnChannel, so anything stored under
     * that key must be a PstnChannel or null, or that cast throws ClassCastException.
     */
    @Deprecated
    public Object get(String key);
    
    @Deprecated
    public void set(String key, Object value);
    
    @Deprecated
    public void unset(String key);
    
    @Deprecated
    public String getString(String key);
    @Deprecated
    public void setString(String key, String value);
    
    /**
     * A null return means the key is absent; LoggedCallUtil relies on this for "type", where null
     * matches no call type and makes getNumber fall back to "dnis".
     */
    @Deprecated
    public Integer getInt(String key);
    @Deprecated
    public void setInt(String key, int value);
    
    @Deprecated
    public Long getLong(String key);
    @Deprecated
    public void setLong(String key, long value);
    
    /**
     * LoggedCallUtil reads "hasCallDropped" through this getter and treats a null return as false.
     */
    @Deprecated
    public Boolean getBoolean(String key);
    @Deprecated
    public void setBoolean(String key, boolean value);

    @Deprecated
    public Object getObject(String key);
    @Deprecated
    public void setObject(String key, Object object);
    
    /*
     * internal times of call
     */
    @Deprecated
    public void setCreateTime(long ct);
    @Deprecated
    public long getCreateTime();
    @Deprecated
    public long getStartBillingTime();
    @Deprecated
    public long getStartSessionTime();
    @Deprecated
    public long getEndCallTime();
    @Deprecated
    public long getEndSessionTime();
    @Deprecated
    public long getTimeInQueue();
    @Deprecated
    public long getTimeEnteredQueue();

    /*
     * durations
     */
    @Deprecated
    public String getBillRateName();
    @Deprecated
    public long getBillingDuration();
    @Deprecated
    public long getCallDuration();
    @Deprecated
    public long getSessionDuration();
    @Deprecated
    public long getTalkDuration();
    @Deprecated
    public long getWrapDuration();
    @Deprecated
    public long getTotalHoldDuration();
    

    /**
     * @return id of disposition of this logged call
     */
    @Deprecated
    public long getDispositionId();
    
    @Deprecated
    public LoggedCallValue getLoggedCallValue();

    @Deprecated
    public void startSessionOrig();

    @Deprecated
    public long getSessionOrigDuration();
    
    @Deprecated
    public void setOrigUser(Long orig_user_id);
	
	@Deprecated
	public Long getOrigUser();

	@Deprecated
	public void addRtpQualityInfo(RtpQualityInfo rtp);

	@Deprecated
	public RtpQualityInfo getAverageRtpQualityInfo();
	
	@Deprecated
	public RtpQualityInfo getWorstRtpQualityInfo();
}
