package com.syratec.cti.verint.ris;

/**
 * The media a RIS contact request is about.
 */
public enum MediaType {
    /**
     * Passed as mediaType in contact requests, where null means none is given.
     */
    Audio,
    AudioVideo,
    Video
}
