/*
 * Gauge owner of kind CHAT_SESSIONS, identified by a String id.
 */
package com.syratec.cc.ui.supervisor.storage;

import com.syratec.cc.ui.supervisor.gauge.OwnerKind;

public class GaugeChatSession extends GaugeOwnerBase<String> {

  public GaugeChatSession(String id) {
    super(OwnerKind.CHAT_SESSIONS, id);
  }

}
