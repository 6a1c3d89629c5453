/*
 * Maps a host role to the identifier used for inter-host remote calls.
 */
package com.syratec.cc.campaign.impl.switchover;

interface InterHostCommunicationsIdGenerator {

	String getHandlerId(boolean primary);
	
	String getProxyId(boolean primary);

}
