/*
 * Constant ordinals are the file_type numbers stored in replication queue rows, so order matters.
 */
package com.syratec.filerepl;

public enum ReplicableFileType {
    UNKNOWN,
    RECORDING,
    GREETING,
    PROMPT,
    CUSTOM_RESOURCE,
    EMAIL_UPLOADED_FILE,
    CERTIFICATE,
    SKILL_GREETING,
    ECHO_FILE
}
