/*
 * Computes deadlines and remaining wait times for an HA operation. The inputs are the operation's
 * start timestamp and an optional switchover timeout operand, with the configured default BDC
 * switchover timeout as the fallback. The operand is multiplied by 1000 into milliseconds, and
 * getDefault starts the clock now with no operand. The wait methods scale the timeout by
 * configuration coefficients, subtract the time already elapsed and clamp the result at zero.
 */
package com.syratec.ha;

import com.syratec.ha.interfaces.HAOperationReadValue;

import org.apache.commons.lang.builder.ToStringBuilder;

class OperationTimes {
  OperationTimes(HAOperationReadValue oper, HaGlobalConfig config) {
    m_config = config;
    m_operationTimestamp = oper.getTimestampValue();
    m_operationSwitchoverTimeoutMs = HaUtils.getTimeoutOperand(oper);
    if (m_operationSwitchoverTimeoutMs != null) {
      m_operationSwitchoverTimeoutMs = m_operationSwitchoverTimeoutMs * 1000;
    }
  }
  static OperationTimes getDefault(HaGlobalConfig config) {
    return new OperationTimes(config);
  }

  /**
   * Returns true only once the current time is strictly past the target; at exactly the target
   * time it is still false.
   */
  boolean isAllTimeoutsPassed() {
    return System.currentTimeMillis() > getHaOperationTargetTimeMs();
  }

  /**
   * A negative operand is added as is here, whereas the wait methods below turn it into a zero
   * timeout.
   */
  long getHaOperationTargetTimeMs() {
    return m_operationTimestamp +
        (m_operationSwitchoverTimeoutMs != null ? m_operationSwitchoverTimeoutMs : m_config.getDefaultBdcSwitchoverTimeoutMs());
  }

  /**
   * Example: operand 60 s, coefficient 0.5, operation started 10000 ms ago. The timeout is 60000 *
   * 0.5 = 30000, so the wait is 30000 - 10000 = 20000 ms.
   */
  long getRemoteQuiescedWaitTimeoutMs() {
    double timeout;
    if (m_operationSwitchoverTimeoutMs == null) {
      timeout = m_config.getDefaultBdcSwitchoverTimeoutMs() * m_config.getHostStopDurationCoeff();
    } else {
      if (m_operationSwitchoverTimeoutMs < 0) {
        timeout = 0;
      } else {
        timeout = m_operationSwitchoverTimeoutMs * m_config.getHostStopDurationCoeff();
      }
    }
    long wait = m_operationTimestamp + Math.round(timeout) - System.currentTimeMillis();

    // Once the scaled deadline has passed, the result is 0 instead of a negative wait.
    if (wait < 0) {
      wait = 0;
    }
    return wait;
  }

  /**
   * Works like the quiesced wait but scales by the sum of the host-stop and replication
   * coefficients. The result is in whole seconds with the remainder dropped, so a 20500 ms wait
   * gives 20.
   */
  long getDbReplicationWaitTimeoutSec() {
    double timeout;
    if (m_operationSwitchoverTimeoutMs == null) {
      timeout = m_config.getDefaultBdcSwitchoverTimeoutMs() * (m_config.getHostStopDurationCoeff() + m_config.getDbReplicationWaitCoeff());
    } else {
      if (m_operationSwitchoverTimeoutMs < 0) {
        timeout = 0;
      } else {
        timeout = m_operationSwitchoverTimeoutMs * (m_config.getHostStopDurationCoeff() + m_config.getDbReplicationWaitCoeff());
      }
    }
    long wait = m_operationTimestamp + Math.round(timeout) - System.currentTimeMillis();

    if (wait < 0) {
      wait = 0;
    }
    return wait / 1000;
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this).append("operationTimestamp", m_operationTimestamp)
                                    .append("operationSwitchoverTimeout", m_operationSwitchoverTimeoutMs).toString();
  }
  /**
   * Used by getDefault. With no operand, the default timeout applies, counted from construction
   * time.
   */
  private OperationTimes(HaGlobalConfig config) { m_config = config; m_operationTimestamp = System.currentTimeMillis(); }

  private final HaGlobalConfig m_config;
  private static final String RCSID = "$Id$";
  private long m_operationTimestamp;
  private Long m_operationSwitchoverTimeoutMs = null;
}
