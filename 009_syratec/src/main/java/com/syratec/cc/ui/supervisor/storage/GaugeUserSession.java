/*
 * Gauge owner of kind USER_SESSIONS, identified by a String session id.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.OwnerKind;

public class GaugeUserSession extends GaugeOwnerBase<String> {

  public GaugeUserSession(String sessionId) {
    super(OwnerKind.USER_SESSIONS, sessionId);
  }

}
