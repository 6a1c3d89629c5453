/*
 * Reports a record buffer's capacity, size, read traffic, lifetime and controller state; capacity
 * and lifetime can also be set.
 */
package com.syratec.cc.campaign.nlm.queues;

public interface BufferStatus {

	int getCapacity();

	int getSize();

	long getLifeTime();

	void setLifeTime(long totalTime);

	int getReadTraffic();

	void setCapacity(int capacity);

	BufferController.State getState();
}
