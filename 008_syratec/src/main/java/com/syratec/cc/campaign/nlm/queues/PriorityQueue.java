package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.nlm.NlmRecord;

/**
 * Allows to use priority.
 */
public interface PriorityQueue extends Queue<NlmRecord>, Priority {

}
