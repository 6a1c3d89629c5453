package com.syratec.inf.audioEncoder;

/**
 * All constants used in module audioencoder
 * 
 */
public class AudioEncoderConstants {

	/** Timeout before deleting encoded file */
	public final static long TIMEOUT_BEFORE_DELETING_ENCODED_FILE = 3600000;

	/** Timeout of statistics output in log */
	public final static long STATISTIC_LOG_PERIOD = 3600000;

	/**
     * Timeout before stop waiting of encoding recording and notifying
     */
	public final static long TIMEOUT_BEFORE_NOTIFYING = 10000L;

	/** Max time of encoding */
	public final static long MAXIMAL_ENCODING_PERIOD = 60000;

	/** name of default encoding configuration */
	public static final String DEFAULT_CONFIGURATION_NAME = "fast";


	/** Threshold constant in milliseconds */
	public final static long ENCODING_CONFIGURATION_THRESHOLD = 5000;

}
