/*
 * Declares a unit of dispatchable work that exposes a wait value, two processing entry points and
 * a dispatch priority.
 */
package com.syratec.cc.campaign.dispatcher.interfaces;

public interface Task {

    long waitUntil();

    void process();

    void processOnWait();

    double getDispatchPriority();
}
