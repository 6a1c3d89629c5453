package com.syratec.cc.workflow;

/**
 * Something that happened and that workflow rules may react to (a campaign event, a timer).
 */
public interface Event {
}
