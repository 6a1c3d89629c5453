/*
 * Wraps a collection of rules for listeners; the collection is kept and returned as passed,
 * without copying.
 */
package com.syratec.cc.ui.supervisor.colorcoding;

import java.util.Collection;

public class RuleNotificationEvent {
  
  public RuleNotificationEvent(Collection<IRule> rules) {
    this.rules = rules;
  }
  
  public Collection<IRule> getRules() {
    return rules;
  }
  
  private final Collection<IRule> rules;

}
