package com.syratec.inf.cdr.interfaces;

import com.syratec.inf.acct.interfaces.CallBillRate;

/**
 * A party on the public telephone network: a dialed or calling number.
 */
public interface PSTNParticipant extends ChannelParticipant {

	CallBillRate getBillRate();

	/**
	 * isAnsweringMachineDetectionStarted tells whether a detection result is to be reported
	 * through answeringMachineDetectionEnded.
	 */
	void pstnConnected(long connectTimeStamp, boolean isAnsweringMachineDetectionStarted);

	void answeringMachineDetectionEnded(long detectionTimeStamp, AnsweringMachineDetectionResult result);

	/**
	 * sipResponseCode is the SIP status of the failed dial, kept next to the coarser DialResult.
	 */
	void dialFailed(long inputTimeStamp, DialResult result, int sipResponseCode);

	void setCarrierName(String carrierName);

	String getANI();

	void setAni(String ani);

	String getDNIS();
}
