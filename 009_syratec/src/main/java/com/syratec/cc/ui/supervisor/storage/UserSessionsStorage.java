/*
 * Owner storage keyed by String session ids that creates a GaugeUserSession on first lookup.
 */
package com.syratec.cc.ui.supervisor.storage;

class UserSessionsStorage extends GaugeOwnerStorage<String, GaugeUserSession> {

  @Override
  protected GaugeUserSession create(String id) {
    return new GaugeUserSession(id);
  }

}
