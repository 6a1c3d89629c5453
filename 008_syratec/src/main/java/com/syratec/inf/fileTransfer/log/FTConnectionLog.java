package com.syratec.inf.fileTransfer.log;

/**
 * Log a file transfer connection can be given to record its session.
 */
public interface FTConnectionLog {
}
