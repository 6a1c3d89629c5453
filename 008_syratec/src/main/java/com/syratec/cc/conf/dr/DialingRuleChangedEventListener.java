/*
 * Callback through which DialingRuleChangedEvent objects are delivered to registered listeners.
 */
package com.syratec.cc.conf.dr;

public interface DialingRuleChangedEventListener {
    void onEvent(DialingRuleChangedEvent event);
}
