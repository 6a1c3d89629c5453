/*
 * Defines the local entity view of one dial profile keyed by a Long id, owned by a domain. It
 * exposes the profile's scheduling hours, minutes and three start/stop time pairs, queue,
 * priority, requeue, charge, redial and dial-time limits, ANI, flags, CRM and disposition
 * criteria. It also converts to and from light, regular and full value objects, so callers can
 * read or write many fields in one call.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

import java.util.Set;

import javax.ejb.FinderException;

public interface DialProfileLocal extends EntityLocal<Long> {

    Long getId();

    Long getDomainId();

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    long getFlags();

    void setFlags(long flags);

    String getANI();

    void setANI(String ANI);

    int getMaxQueueTime();

    void setMaxQueueTime(int maxQueueTime);

    int getCallPriority();

    void setCallPriority(int callPriority);

    int getMaxRequeues();

    void setMaxRequeues(int maxRequeues);

    int getMaxCharges();

    void setMaxCharges(int maxCharges);

    int getMaxRedials();

    void setMaxRedials(int maxRedials);

    int getStartHour();

    void setStartHour(int startHour);

    int getStartMinute();

    void setStartMinute(int startMinute);

    int getStopHour();

    void setStopHour(int stopHour);

    int getStopMinute();

    void setStopMinute(int stopMinute);

    long getStartTime1();

    void setStartTime1(long time);

    long getStopTime1();

    void setStopTime1(long time);

    long getStartTime2();

    void setStartTime2(long time);

    long getStopTime2();

    void setStopTime2(long time);

    long getStartTime3();

    void setStartTime3(long time);

    long getStopTime3();

    void setStopTime3(long time);

    String getCRMCriteria();

    void setCRMCriteria(String criteria);

    String getDispositionCriteria();

    void setDispositionCriteria(String criteria);

    int getMaxDialTime();

    void setMaxDialTime(int maxDialTime);

    byte getAsapMaxDialAttemps();

    void setAsapMaxDialAttemps(byte asapMaxDialAttemps);

    DialProfileLightValue getDialProfileLightValue();

    void setDialProfileLightValue(DialProfileLightValue dialProfileLightValue);

    DialProfileValue getDialProfileValue();

    void setDialProfileValue(DialProfileValue dialProfileValue);

    /**
     * The full value has no plain setter here; writing it goes through
     * setDialProfileValueWithAttributes, which also takes attribute ids and may throw
     * FinderException.
     */
    DialProfileFullValue getDialProfileFullValue();

    /**
     * Read-only in this interface; no matching setter is declared.
     */
    boolean getUseAgentDIDNumberForOutbANI();

    void setDialProfileValueWithAttributes(DialProfileFullValue dialProfileValue, Set<Long> attributeIds) throws FinderException;

}
