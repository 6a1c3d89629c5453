/*
 * Holds one login request, read from a string-keyed Hashtable, and exposes it through getters. The
 * constructor reads every key, applies defaults for missing flags and for the application type,
 * and rejects a request that lacks either the user name or the user id. update(AutoLoginData) can
 * later fill in station type and station, but only where the request left them null, so it has to
 * run before those values are read. toString prints the request for logs with the password always
 * masked.
 */
package com.syratec.inf.domain;

import com.syratec.cc.interfaces.UserSessionType;
import com.syratec.inf.AutoLoginData;
import com.syratec.inf.interfaces.AgentApplicationType;
import com.syratec.inf.station.StationType;
import com.syratec.util.StrUtils;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Hashtable;

public class LoginProperties implements Serializable {
  private static final long serialVersionUID = -3563622329133970541L;
  private final Long domainId;
  private String domain;
  private String explicitPartition;
  private final Long userId;
  private final String userName;
  private Long superUserId;
  /**
   * Password and hash come from separate keys and either may be null; toString never prints either
   * value.
   */
  private String password;
  private String hash;
  private final UserSessionType userSessionType;
  private final String softwareName;
  private String softwareVersion;
  private String jreVersion;
  private String stationType;
  private String station;
  private String oldSessionId;
  private boolean isForce;
  private boolean isReconnect;
  private final AgentApplicationType agentApplicationType;
  private final InetAddress clientAddress;
  private boolean isSupportLogin;


  public InetAddress getClientAddress() {
    return clientAddress;
  }

  public boolean isSupportLogin() {
    return isSupportLogin;
  }

  public String getDomain() {
    return domain;
  }

  public Long getDomainId() {
    return domainId;
  }

  public String getStation() {
    return station;
  }

  public String getUserName() {
    return userName;
  }

  public String getStationType() {
    return stationType;
  }

  public void setStationType(String stationType) {
    this.stationType = stationType;
  }

  public UserSessionType getUserSessionType() {
    return userSessionType;
  }

  public boolean hasHash() {
    return !StrUtils.isBlank(hash);
  }

  public boolean hasPassword() {
    return !StrUtils.isEmpty(password);
  }

  public String getHash() {
    return hash;
  }

  public String getSoftwareName() {
    return softwareName;
  }

  public String getSoftwareVersion() {
    return softwareVersion;
  }

  public String getOldSessionId() {
    return oldSessionId;
  }

  public boolean isForce() {
    return isForce;
  }

  public boolean isReconnect() {
    return isReconnect;
  }

  public Long getUserId() {
    return userId;
  }

  public Long getSuperUserId() {
    return superUserId;
  }

  public String getExplicitPartition() {
    return explicitPartition;
  }

  public AgentApplicationType getAgentApplicationType() {
    return agentApplicationType;
  }

  /**
   * Each value is cast to the type its key is expected to hold, so a value of another type fails
   * with ClassCastException. An absent key gives null unless a default is applied below, and the
   * user id/name check runs only after every field has been assigned.
   */
  public LoginProperties(Hashtable<String, Object> props) {
    domainId = (Long) props.get("domainId");
    domain = (String) props.get("domain");
    String name = (String) props.get("username");
    // The name is trimmed, so "  agent1 " becomes "agent1"; a missing name stays null and triggers
    // the exception below.
    userName = name != null ? name.trim() : null;
    password = (String) props.get("password");
    hash = (String) props.get("hash");
    oldSessionId = (String) props.get("oldSession");
    Boolean force = (Boolean) props.get("force");
    // A missing "force" key counts as false.
    isForce = force != null ? force.booleanValue() : false;
    userId = (Long) props.get("_userID");
    superUserId = (Long) props.get("superUserID");
    // The session type is looked up by the title string stored under "sessionType".
    userSessionType = UserSessionType.findByTitle((String) props.get("sessionType"));
    softwareVersion = (String) props.get("softwareVersion");
    jreVersion = (String) props.get("jreVersion");
    softwareName = (String) props.get("softwareName");
    // Unlike force and supportLogin, reconnect is compared with Boolean.TRUE rather than cast, so
    // a missing key or a value of any other type gives false instead of an exception.
    isReconnect = Boolean.TRUE.equals(props.get("reconnect"));
    // The id must be a Long; without the key the type defaults to NONE rather than null.
    Object appTypeId = props.get("agentApplicationType");
    if (appTypeId != null) {
      agentApplicationType = AgentApplicationType.findById((Long) appTypeId);
    } else {
      agentApplicationType = AgentApplicationType.NONE;
    }
    stationType = (String) props.get("stationType");
    station = (String) props.get("station");
    Boolean supportLogin = (Boolean) props.get("supportLogin");
    // A missing "supportLogin" key counts as false.
    if (supportLogin == null) {
      isSupportLogin = false;
    } else {
      isSupportLogin = supportLogin.booleanValue();
    }
    clientAddress = (InetAddress) props.get("clientIP");
    // The partition is read from the key "specifiedPartition".
    explicitPartition = (String) props.get("specifiedPartition");

    // Validate user id/name
    if (userName == null || userId == null) {
      // Both values must be present; for example, a Hashtable with "username" but no "_userID"
      // fails here.
      throw new IllegalArgumentException("user id/name can't be null");
    }
  }

  @Override
  public String toString() {
    // The password is printed as *** whether it is set or not, and the hash as null when absent or
    // *** otherwise, so a log shows only whether a hash was supplied.
    return String.format(
        "userSessionType: %s, userName: %s, password: %s, hash: %s, superUserId: %s, oldSessionId: %s, force: %s, reconnect: %s, swName: %s, swVersion: %s, jreVersion: %s, partition: %s, stationType: %s, station: %s",
        userSessionType.getTitle(), userName, "***", hash == null ? null : "***", superUserId, oldSessionId, isForce,
        isReconnect, softwareName, softwareVersion, jreVersion, explicitPartition, stationType,
        station);
  }

  /**
   * Fills only gaps, and stationType is filled first because the station check reads it. The
   * station is copied only when the resulting station type differs from StationType.EMPTY's name.
   * For example, if both are null and autoLoginData gives the EMPTY name, stationType becomes that
   * name and station stays null. Values that came from the Hashtable are kept.
   */
  public void update(AutoLoginData autoLoginData) {
    if (stationType == null) {
      stationType = autoLoginData.getStationType();
    }
    if (station == null) {
      if (!StationType.EMPTY.getName().equals(stationType)) {
        station = autoLoginData.getStationID();
      }
    }
  }

}
