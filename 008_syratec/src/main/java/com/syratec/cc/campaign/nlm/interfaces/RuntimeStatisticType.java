/*
 * Kinds of per-list runtime statistic, each with a fixed id from 0 to 7 that follows declaration
 * order. NUMBER_OF_RS_PARAMS counts the constants and gives 8.
 */
package com.syratec.cc.campaign.nlm.interfaces;

public enum RuntimeStatisticType {
	RS_TOTAL                        (0),
	RS_FINAL                        (1),
	RS_UNREACHABLE_DNC              (2),
	RS_UNREACHABLE_MAX_ATTEMPTS     (3),
	RS_UNREACHABLE_CRITERIA         (4),
	RS_UNREACHABLE_DISABLED_NUMBERS (5),
	RS_NEW                          (6),
	RS_IN_PROGRESS                  (7);

	private int id;

	public int getId(){
		return id;
	}

	RuntimeStatisticType(int id){
		this.id = id;
	}

    public static final int NUMBER_OF_RS_PARAMS = RuntimeStatisticType.values().length;

}
