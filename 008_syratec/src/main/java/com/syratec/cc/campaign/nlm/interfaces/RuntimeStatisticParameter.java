package com.syratec.cc.campaign.nlm.interfaces;

/**
 * Single value of a list runtime statistic.
 */
public interface RuntimeStatisticParameter {

	/**
	 * @return parameter value
	 */
	long getValue();

}
