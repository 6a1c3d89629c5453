/*
 * Rounds a queue may end on before RatioQueueManager sends it to the back.
 */
package com.syratec.cc.campaign.nlm.queues;

public interface Ratio {
	int getRatio();
}
