/*
 * Callback that receives a RuleNotificationEvent holding a collection of rules.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import java.util.EventListener;

public interface RuleNotificationListener extends EventListener {
  
  void onRuleNotification(RuleNotificationEvent event);

}
