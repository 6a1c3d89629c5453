/*
 * Reads tuning values once, at class initialization, from system properties named PREFIX plus a
 * key.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.impl.util.SystemProperty;

public class DbQueriesEnvProperties {
	/**
	 * Must stay declared above the constants, because static fields initialize in textual order
	 * and getInt reads it.
	 */
	private static String PREFIX = "com.syratec.cc.campaign.nlm.db.DbQueriesEnvProperties.";
	
	private static int getInt(int min, int max, int def, String name){
		return  new SystemProperty.IntegerSystemProperty(PREFIX+name, min, max, def).get();
	}
	
	
	public static final int LOOKUP_TZ_BY_NUMBER_THRESHOLD = getInt(0, Integer.MAX_VALUE, 10, "lookupTzByNumberOptimizationThreshold");
	

}
