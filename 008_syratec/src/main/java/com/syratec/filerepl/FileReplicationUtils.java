/*
 * Maps replicable file types to queue priorities. Each type has a base value: greeting 100, prompt
 * and custom resource 200, and recording 300. The two-argument overloads add a band offset of 0
 * for backup data-center replication or 10000 for local replication. Since every base value is
 * below 10000, the bands never overlap.
 */
package com.syratec.filerepl;

/**
 * Helper class for Replication logic.
 */
public final class FileReplicationUtils {
	private static final int GREETING_PRIORITY = 100;
	private static final int PROMPT_PRIORITY = 200;
	private static final int CUSTOM_RESOURCE_PRIORITY = 200;
	private static final int RECORD_PRIORITY = 300;

	private static final int FILE_TYPE_PRIORITY_MODULO = 10000;

	/**
	 * This is 9999, the top of the backup band. Every value from getBDCQueuePriorityForType, at
	 * most 300, stays at or below it, and every local value is at least 10100.
	 */
	public static final int MAX_BDC_PRIORITY = FILE_TYPE_PRIORITY_MODULO - 1;
	
	private FileReplicationUtils() {
	}

	/**
	 * Base queue priority for the file type. Use
	 * getLocalQueuePriorityForType / getBDCQueuePriorityForType
	 * 
	 * @deprecated
	 */
	@Deprecated
	public static int getQueuePriorityForType(ReplicableFileType type) {
		switch (type) {
		case GREETING:
			return GREETING_PRIORITY;
		case PROMPT:
			return PROMPT_PRIORITY;
		case RECORDING:
			return RECORD_PRIORITY;
		case CUSTOM_RESOURCE:
			return CUSTOM_RESOURCE_PRIORITY;
		default:
			throw new IllegalArgumentException("unexpected type " + type);
		}
	}

	public static int getQueuePriorityForType(ReplicableFileType type, boolean isBDC) {
		if (isBDC)
			return getBDCQueuePriorityForType(type);
		else
			return getLocalQueuePriorityForType(type);
	}

	/**
	 * @param base  
	 * 		0 for backup
	 * 		1 for local
	 */
	private static int getQueuePriorityForType(ReplicableFileType type, int base) {
		// Example: a recording in the local band gives 1 * 10000 + 300 = 10300, and in the backup
		// band 0 + 300 = 300.
		int baseValue = base * FILE_TYPE_PRIORITY_MODULO;
		int fileTypeValue;
		switch (type) {
		case GREETING:
			fileTypeValue = GREETING_PRIORITY;
			break;
		case PROMPT:
			fileTypeValue = PROMPT_PRIORITY;
			break;
		case RECORDING:
			fileTypeValue = RECORD_PRIORITY;
			break;
		case CUSTOM_RESOURCE:
			fileTypeValue = CUSTOM_RESOURCE_PRIORITY;
			break;
		default:
			throw new IllegalArgumentException("unexpected type " + type);
		}
		
		return baseValue+fileTypeValue;
	}

	/**
	 * Priority for file replication data in BDC
	 */
	public static int getBDCQueuePriorityForType(ReplicableFileType type) {
		return getQueuePriorityForType(type, 0);
	}

	/**
	 * Priority for file replication data in local replication set
	 */
	public static int getLocalQueuePriorityForType(ReplicableFileType type) {
		return getQueuePriorityForType(type, 1);
	}
}
