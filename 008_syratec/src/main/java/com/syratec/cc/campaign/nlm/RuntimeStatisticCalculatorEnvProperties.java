package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.impl.util.SystemProperty;

class RuntimeStatisticCalculatorEnvProperties {

  private static String PREFIX = "com.syratec.cc.campaign.nlm.RuntimeStatisticCalculatorEnvProperties.";

  private static int getInt(
          final int min,
          final int max,
          final int def,
          final String name) {
    return new SystemProperty.IntegerSystemProperty(PREFIX + name, min, max, def).get();
  }

  /**
   * Time to wait for latest reloads to be applied on all NLM nodes.
   * The system property is given in seconds (default 30); the constant holds milliseconds.
   */
  public static final int WAIT_FOR_REPLICATION_TIME_MS = getInt(-1,300, 30, "waitForReplicationTime") * 1000;
}
