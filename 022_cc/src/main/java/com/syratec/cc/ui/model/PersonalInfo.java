/*
 * Declares only getters, so code holding a PersonalInfo can read the logged-in identity, station,
 * domain, session and display settings but cannot change them through this type; Connection is
 * parameterized on it.
 */
package com.syratec.cc.ui.model;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.inf.SecureValue;
import com.syratec.inf.station.StationType;

import java.util.TreeMap;

/** Who is logged in: the user, the station, the session and its settings. */
public interface PersonalInfo {

    String getUserName();

    StationType getStationType();

    String getStationName();

    String getFullName();

    long getDomainId();

    String getDomainName();

    String getExtension();

    long getUserId();

    String getSessionId();

    /**
     * Returned as SecureValue rather than String, like the topic ticket hash below.
     */
    SecureValue getReconnectHash();

    SecureValue getTopicTicketHash();

    String getUserRoleName();

    RoledId getRoledId();

    String getSoCoCareURL();

    PhoneUtils.NumberFormat getPhoneNumberFormat();

    /**
     * Typed as a TreeMap, so callers get the prefixes ordered by their integer key.
     */
    TreeMap<Integer, String> getPhonePrefixMap();

    boolean isSystemUser();
}
