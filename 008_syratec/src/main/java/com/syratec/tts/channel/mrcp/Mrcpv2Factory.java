/*
 * Supplies what a channel needs to connect: named SIP channels, MRCP connections by session ID and
 * address, the SIP destination, and SIP channel removal.
 */
package com.syratec.tts.channel.mrcp;

import com.syratec.telecom.SipChannel;
import com.syratec.telecom.interfaces.SipException;

import java.net.InetAddress;

import org.mrcp4j.client.MrcpChannel;

public interface Mrcpv2Factory {
	SipChannel allocateSipChannel(String name) throws SipException;

	MrcpChannel allocateMrcpChannel(String id, InetAddress ip, int port) throws Exception;

	String getSipDestinationAddress();

	void removeSipChannel(String name);
}
