/*
 * Names six keys for recording details, such as segment, length and timestamp.
 */
package com.syratec.cc.interfaces;

/**
 * Represents Recording information.
 * 
 */
public enum RecordingAttribute
{
    SEGMENT_ID, 

    RECORDING_MODULE,

    RECORDING_LENGTH,

    TIMESTAMP,

    SESSION_ID,
    
    CALL_NUMBER;
}
