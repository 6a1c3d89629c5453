package com.syratec.cti.verint.ris;

/**
 * What of a contact a recording request is about.
 */
public enum ContentType {
    /**
     * Same constants as MediaType, but the two are separate types with no conversion between them.
     */
    Audio,
    AudioVideo,
    Video
}
