/*
 * Creates the CDREventProcessor for a given AgentTask.
 */
package com.syratec.cc.acd.impl;

public interface CDREventProcessorFactory {
	CDREventProcessor create(AgentTask task);
}
