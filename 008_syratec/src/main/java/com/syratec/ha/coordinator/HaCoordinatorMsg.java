/*
 * Serializable value pairing a coordinator name with the host that holds that role;
 * HaDbCoordinator broadcasts one whenever the coordinator host changes.
 */
package com.syratec.ha.coordinator;

import java.io.Serializable;

public class HaCoordinatorMsg implements Serializable {
  private static final long serialVersionUID = 1L;
  private String coordinatorName;
  private String hostName;

  public HaCoordinatorMsg(String coordinatorName, String hostName) {
    this.coordinatorName = coordinatorName;
    this.hostName = hostName;
  }

  public String getCoordinatorName() {
    return coordinatorName;
  }

  public String getHostName() {
    return hostName;
  }

  @Override
  public String toString() {
    // Slash-joined form: name "db" and host "h1" give "HaCoordinatorMsg/db/h1".
    return "HaCoordinatorMsg" + "/" + coordinatorName + "/" + hostName;
  }
}
