package com.syratec.inf.recording.export.interfaces;

/**
 * How the recordings matched by an export rule are delivered. The ordinal is the delivery mode
 * stored in the pattern flags (FileExportRuleFlags.getDeliveryMode); the first two deliver the
 * recordings one by one, the others combine (stitch) them.
 */
public enum DeliveryType {
    /** Every recording of a call in which a recording matched the filter. */
    INDIVIDUAL_RECORDINGS_ENTIRE_CALL(false),
    /** Only the recordings that matched the filter. */
    INDIVIDUAL_RECORDINGS_MATCH_FILTER(false),
    /** One combined recording of the recordings that matched the filter. */
    COMBINED_RECORDING_MATCH_FILTER(true),
    /** One combined recording per call. */
    COMBINED_RECORDING_PER_CALL(true),
    /** One combined recording per agent. */
    COMBINED_RECORDING_PER_AGENT(true);

    private final boolean stitched;

    private DeliveryType(boolean stitched) {
        this.stitched = stitched;
    }

    /**
     * This ordinal is stored in the pattern flags. Existing constants must keep their order, and
     * new ones go at the end.
     */
    public int getOrdinal() {
        return ordinal();
    }

    /**
     * True for the three combined deliveries; the first two deliver the recordings one by one.
     */
    public boolean isStitched() {
        return stitched;
    }
}
