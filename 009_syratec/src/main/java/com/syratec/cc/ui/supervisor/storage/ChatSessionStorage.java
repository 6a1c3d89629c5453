/*
 * Owner storage keyed by String ids that creates a GaugeChatSession on first lookup.
 */
package com.syratec.cc.ui.supervisor.storage;

class ChatSessionStorage extends GaugeOwnerStorage<String, GaugeChatSession> {

  @Override
  protected GaugeChatSession create(String id) {
    return new GaugeChatSession(id);
  }

}
