/*
 * Holds fixed default values for account extents, such as counts, limits, discounts, prefixes and
 * an initial flag word. Every member is a public static final constant. All of them except the
 * flag word are compile-time constants, which javac inlines into the classes that read them. The
 * flag word is built once, when the class initialises, by passing a fixed list of bit positions to
 * FlagsUtil.setFlags with a starting value of 0L.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.util.FlagsUtil;

public class ExtentsDefaults {

	public static final int DEFAULT_NUM_DOMAINS = 1;
	public static final int DEFAULT_NUM_AGENTS = 4;

	public static final float DEFAULT_AGENT_DISCOUNT = 0.0f;

	public static final int DEFAULT_MAX_AGENTS = 12;
	public static final int DEFAULT_MAX_CONFERENCE = 3;
	
	public static final int DEFAULT_NUM_INBOUND_LINES = 0;
	public static final float DEFAULT_INBOUND_LINE_DISCOUNT = 0.0f;
	public static final int DEFAULT_MAX_USER_GROUPS = 10;
	public static final int DEFAULT_MAX_RUNNING_CAMPAIGNS = 10;
	public static final int DEFAULT_MAX_CRM_COLUMNS = 18;
        
    public static final int DEFAULT_MAX_SCHEDULED_REPORTS = 50;
    public static final int DEFAULT_MAX_CUSTOM_REPORTS = 10000;
        
	/**
	 * The dialling values are Strings rather than ints, so a prefix such as "011" keeps its
	 * leading zero.
	 */
	public static final String DEFAULT_COUNTRY_CODE = "1";
	public static final String DEFAULT_INTL_DIALING_PREFIX = "011";
	public static final String DEFAULT_NATIONAL_PREFIX = "1";
	
	// Extents flag bit positions enabled by default
	public static final long DEFAULT_EXTENTS_FLAGS =
		FlagsUtil.setFlags(0L,true,new int[]{
		    16,
		    17,
			22,
			32,
			33,
			34,
			50,
			61,
			58
			});
	
	public static final int DEFAULT_PLAY_PAUSE_CONF_WAIT = 300;
	public static final int DEFAULT_MAX_PLAY_FILES_PER_SKILL = 20;
	/**
	 * As a float literal, 0.9f is not exactly 0.9, and it widens to a double slightly different
	 * from 0.9 when assigned to one.
	 */
	public static final float DEFAULT_MAX_PLAY_CONF_RESOURCE_USAGE = 0.9f;
	
	public static final int DEFAULT_MAX_FREE_TTS_LICENCES = 30;
	
	public static final int DEFAULT_MAX_CONCURRENT_EMAIL_EW_SESSIONS = 100;
	public static final int DEFAULT_MSG_DEVELOPER_USERS = 0;
	public static final int DEFAULT_MAX_CONCURRENT_VIVR_SESSIONS = 100;
}
