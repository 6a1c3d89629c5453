/*
 * Serializable holder for one switchover change, used as the notification's user data so that
 * remote JMX listeners can receive it; fields are set only in the constructor.
 */
package com.syratec.ha;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public final class SiSwitchoverStateChangeNotificationData implements Serializable {
  private static final long serialVersionUID = 6625441815023865916L;
  private String m_suName;
  private String m_siName;
  private SwitchoverState m_state;
  private long m_timestamp;

  public SiSwitchoverStateChangeNotificationData(String suName, String siName, SwitchoverState state, long timestamp) {
    m_suName = suName;
    m_siName = siName;
    m_state = state;
    m_timestamp = timestamp;
  }

  public String getServiceInstanceName() {
    return m_siName;
  }

  public String getServiceUnitName() {
    return m_suName;
  }

  public SwitchoverState getSwitchoverState() {
    return m_state;
  }

  public long getTimestamp() {
    return m_timestamp;
  }

  @Override
  public String toString() {
    // Reflection lists every field, so the output follows whatever fields are declared here.
    return ToStringBuilder.reflectionToString(this);
  }
}
