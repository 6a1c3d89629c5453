package com.syratec.cc.campaign.lf;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Value;

/**
 * The records of a list filtering preview, tied to the request that asked for them.
 */
@Value
public class LFRecordsPreviewResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String requestId;
    /**
     * Declared as ArrayList, a serializable type. The list may be empty.
     */
    private final ArrayList<LFRecord> records;
}
