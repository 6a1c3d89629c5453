/*
 * Campaign leg request tagged with a task type, which defaults to INCOMING. The IVR transfer
 * settings are stored and returned only when the task is TRANSFER2IVR.
 */
package com.syratec.cc.app.data;

/**
 * Data class holding campaign leg request
 * Target could be incoming call or transfer
 */
public class CampaignLegRequest extends LegRequest {
	public enum TaskType {
		INCOMING,
		TRANSFER,
		TRANSFER2IVR 	
	}

	private final TaskType taskType;
	private TransferSetting ivrTransferSetting;
	public CampaignLegRequest() {
		this(TaskType.INCOMING);
	}
	
	public CampaignLegRequest(TaskType type) {
		this.taskType = type;
	}

	public boolean isTransferTask() {
		return taskType == TaskType.TRANSFER;
	}
	
	public boolean isIncomingTask() {
		return taskType == TaskType.INCOMING;
	}
	
	public boolean isTransfer2IvrTask() {
		return taskType == TaskType.TRANSFER2IVR;
	}
	
	public TransferSetting getIvrTransferSettings() {
		// For any other task type the getter returns null, even if settings were offered earlier.
		if(!isTransfer2IvrTask()) return null;
		return this.ivrTransferSetting;
	}
	
	public void setIvrTransferSettings(TransferSetting settings) {
		// For other task types the setter silently drops the settings.
		if(!isTransfer2IvrTask()) return;
		this.ivrTransferSetting = settings;
	}
	
	@Override
	public String toString() {
		return super.toString()+", taskType="+taskType;
	}
}
