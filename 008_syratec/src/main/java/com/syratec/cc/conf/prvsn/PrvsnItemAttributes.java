/*
 * Six int constants numbered 0 to 5; as interface fields they are public, static and final even
 * without those modifiers.
 */
package com.syratec.cc.conf.prvsn;

public interface PrvsnItemAttributes {
    static final int ALL_DOMAINS_FLAG = 0;
    static final int ALTOCLOUD_DOMAINS_FLAG = 1;
    static final int ENGAGEMENT_WORKFLOW_DOMAINS_FLAG = 2;
    static final int DOMAIN_WITH_SF_AGENTS = 3;
    static final int DOMAIN_WITH_CHAT_WO_EXT_ROUTING = 4;
    static final int DOMAIN_WITH_EXT_ROUTING = 5;
}
