/*
 * Campaign dialing limits queried per phone number (dial time window, enablement, number count,
 * attempt limit), plus flags and text fragments for ordering and CRM filtering.
 */
package com.syratec.cc.campaign.nlm.db;

public interface Restrictions {
    long getStartDialTime(int effectiveNumberId);
    long getStopDialTime(int effectiveNumberId);
    boolean isNumberEnabled(int id);
    int getPhoneNumbersCount();
    int getMaximumDialAttempts();
    boolean checkInDnc();
    boolean isOrderBySimple();
    boolean useStateDialingRules();
    String getOrderByForUnion(int numberId);
    boolean isActiveCrmFkList();
    String getActiveCrmFkFragment();
    boolean isTrainingMode();
}
