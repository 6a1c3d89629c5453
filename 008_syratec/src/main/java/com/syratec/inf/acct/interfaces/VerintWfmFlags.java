/*
 * Holds named int constants in two groups, 0 through 12 and 60 through 63. The private constructor
 * keeps the class from being instantiated.
 */
package com.syratec.inf.acct.interfaces;

public final class VerintWfmFlags {

    public final static int WFM_OUTBOUND_STATS = 0;
    public final static int WFM_INBOUND_STATS = 1;
    public final static int WFM_AGENT_STATE = 2;
    public final static int WFM_LIST_STATS = 3;
    public final static int WFM_SCORECARD = 4;
    public final static int WFM_AGENT_LEVEL_PACKAGES = 5;
    public final static int WFM_SCM_SCORECARD = 6;
    public final static int WFM_ASI = 7;
    public final static int WFM_EXT_SYNC = 8;
    public final static int EMAIL_SCORECARD = 9;
    public final static int CHAT_SCORECARD = 10;
    public final static int EMAIL_TRANSCRIPTS = 11;
    public final static int CHAT_TRANSCRIPTS = 12;

    /**
     * Listed from 63 downward, unlike the ascending group above.
     */
    public final static int WFM_PRIMARY_RIS_HTTPS_DEPRECATED = 63;
    public final static int WFM_SECONDARY_RIS_HTTPS = 62;
    public final static int WFM_EM_HTTPS = 61;
    public final static int WFM_PRIMARY_RIS_HTTPS = 60;


    private VerintWfmFlags() {
    }

}
