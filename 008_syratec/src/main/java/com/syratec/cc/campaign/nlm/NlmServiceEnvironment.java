/*
 * Lifecycle contract for an NLM service: init before use, destroy at the end, plus access to its
 * DB executors wiper.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.nlm.db.DbExecutorsWiper;

public interface NlmServiceEnvironment {
    void init();

    DbExecutorsWiper getDbExecutorsWiper();

    void destroy();
}
