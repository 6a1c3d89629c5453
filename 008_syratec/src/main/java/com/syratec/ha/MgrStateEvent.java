/*
 * Immutable, serializable record of one manager state change. It adds a timestamp, data center,
 * host and domain ids, an operation id and a role to the state and data kept by MgrStateInfo.
 * These are the events MgrStateStorage stores and returns.
 */
package com.syratec.ha;

public class MgrStateEvent extends MgrStateInfo {

  /**
   * The opId parameter is stored as operationId, and state and data are passed to the superclass.
   */
  public MgrStateEvent(long ts, long dataCenterId, long hostId, long domainId, String opId, String role, MgrState state, String data) {
    super(state, data);
    this.ts = ts;
    this.dataCenterId = dataCenterId;
    this.hostId = hostId;
    this.domainId = domainId;
    operationId = opId;
    this.role = role;
  }

  public long getTs() {
    return ts;
  }

  public long getDataCenterId() {
    return dataCenterId;
  }

  public long getHostId() {
    return hostId;
  }

  public long getDomainId() {
    return domainId;
  }

  public String getOperationId() {
    return operationId;
  }

  public String getRole() {
    return role;
  }

  @Override
  public String toString() {
    // State and data are read through the superclass getters because those fields are private in
    // MgrStateInfo.
    return "MgrStateEvent[ts=" + ts + ",dataCenterId=" + dataCenterId + ",hostId=" + hostId + ",domainId=" + domainId + ",operationId=" + operationId
        + ",role=" + role + ",state=" + getState() + ",data=" + getData() + "]";
  }


  private static final long serialVersionUID = 1873525180294186747L;
  private final long ts;
  private final long dataCenterId;
  private final long hostId;
  private final long domainId;
  private final String operationId;
  private final String role;
}
