package com.syratec.cc.interfaces;

/**
 * Flag bits of a disposition of a campaign: which calls the disposition may be set on.
 */
public final class PDCampaignDispositionAttributes {

    /** The disposition may be set on regular calls. */
    public static final int REGULAR_CALL_FLAG = 0;
    /** The disposition may be set on calls placed from a preview record. */
    public static final int PREVIEW_CALL_FLAG = 1;
    /** The disposition may be set on preview records skipped without calling. */
    public static final int SKIP_PREVIEW_TASK_FLAG = 2;

    /** All the flag bits a disposition of a campaign may have. */
    public static final long DISPOSITION_FLAGS_MASK =
            (1L << REGULAR_CALL_FLAG) | (1L << PREVIEW_CALL_FLAG) | (1L << SKIP_PREVIEW_TASK_FLAG);

    /**
     * Holds constants only. The flags above are bit positions, not bit values: REGULAR_CALL_FLAG 0
     * is value 1, and the mask is 1 | 2 | 4 = 7.
     */
    private PDCampaignDispositionAttributes() {
    }
}
