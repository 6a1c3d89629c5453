/*
 * One phone number of a CRM record with its dialing state: its index, last disposition and time,
 * next dial time and why it was set, attempt count, and DNC flag. It also carries a changed flag
 * and a fragment of DB values used when persisting.
 */
package com.syratec.cc.campaign.nlm;

public interface NlmRecordNumber {
    /**
     * Causes for a next dial time, recorded by setNextDialTime(long, NdtCause) and read back
     * through getNdtCause.
     */
    public enum NdtCause {NOT_DEFINED, DND, DND_TO, REDIAL, REDIAL_TO, ASAP, SKIP_TO};

    boolean isChanged();

    String getDbValuesFragment();

    long getCrmFk();

    int getIndex();

    String getNumber();

    boolean setNumber(String num);

    Long getLastDisposition();

    Long getLastDispositionTime();

    long getNextDialTime();

    int getDialAttempt();

    void init(String number, Long lastDisposition, Long lastDispositionTime, long nextDialTime, int dialAttempt, Boolean inDnc);

    boolean isInDnc();

    /**
     * Also takes a time along with the new DNC state.
     */
    void setInDnc(boolean inDnc, long time);

    void setNextDialTime(long nextDialTime, NdtCause cause);

    NdtCause getNdtCause();

    void setNextDialTime(long nextDialTime);

    void setDialAttempt(int dialAttempt);

    void setLastDispositionTime(Long lastDispositionTime);

    void setLastDisposition(Long lastDisposition);
}
