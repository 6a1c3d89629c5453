/*
 * Groups the fixed text labels for the kinds of state in one place. Each is a public compile-time
 * string constant, so the class holds no mutable data and nothing here is computed at run time.
 */
package com.syratec.cc.campaign.common;

/**
 * Constants for campaign-related states
 *
 */
public class CampaignConstants {
    /**
     * Because these are compile-time constants, code that uses them copies the text in when it is
     * compiled; after changing a value, recompile every class that reads it.
     */
    public final static String PLAY_STATE = "Play State";
    public final static String START_LOOP_STATE = "Start Loop State";
    /**
     * Unlike its neighbours, this label has no trailing State word, so anything matching on the
     * text must use End Loop exactly.
     */
    public final static String END_LOOP_STATE = "End Loop";
    public final static String AGENT_TRANSFER_STATE = "Agent Transfer State";
    public final static String EXT_TRANSFER_STATE = "Extension Transfer State";
    public final static String SKILL_XFER_STATE = "Skill Transfer State";
    public final static String THIRD_PARTY_STATE = "Third Party State";
    public final static String QUEUE_STATE = "Queue State";
    public final static String FAIL_STATE = "Fail State";
    public final static String PASS_DIGIT_STATE = "Pass Digit State";
    public final static String ANSWER_MACHINE_STATE = "Answer Machine State";
    public final static String GET_ANI_STATE = "Get ANI State";
    public final static String GET_DNIS_STATE = "Get DNIS State";
	public final static String FINISH_STATE = "Finish State";
	public final static String LIVE_AGENT_STATE = "Live Agent State";
	public final static String CASE_STATE = "Case State";
  public final static String LOOKUP_CRM_STATE = "Lookup CRM State";
  public final static String SET_CRM_FIELD_STATE = "Set CRM Field State";
  public final static String IF_ELSE_STATE = "If Else State";
  public final static String INIT_STATE = "Init State";
  public final static String END_STATE = "End State";
  public final static String HANGUP_STATE = "Hangup State";
  public final static String TIME_ROUTE_STATE = "Time Route State";
  public final static String SET_DNC_STATE = "Set DNC State";
}
