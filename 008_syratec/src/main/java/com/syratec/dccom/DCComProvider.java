package com.syratec.dccom;

import java.io.Serializable;

/**
 * <pre>
 * Service provides messaging to groups of sessions/vms/dcs
 * Usage:
 * Step 1: register DCComMessageListener to implement your message processing logic
 * Step 2: add your session to flexible group
 * Step 3: send your message to selected group filter. Message has to be Serializable
 * </pre>
 */
public interface DCComProvider {

  String SERVICE_NAME = "DCComRmq";

  /**
   * Null as a target means every data center, and null host means every host.
   */
  String DATACENTER_ALL = null;
  String HOST_ALL = null;

  /**
   * Sends to the given data center and host, either of which may be the all-targets null.
   */
  void sendMessage(String targetDataCenter, String targetHost, Serializable message) throws DCComException;

  /**
   * Sends to all sessions that joined groupId through addToGroup.
   */
  void sendMessage(String groupId, Serializable message) throws DCComException;

  void addListener(DCComMessageListener messageListener);

  void removeListener(DCComMessageListener messageListener);

  void addToGroup(String groupId);

  void removeFromGroup(String groupId);

}
