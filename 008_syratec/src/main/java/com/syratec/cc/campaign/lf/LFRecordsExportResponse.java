package com.syratec.cc.campaign.lf;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Value;

/**
 * One page of the records of a list filtering export; nextAvailable tells whether more pages
 * remain to be read with the same request.
 */
@Value
public class LFRecordsExportResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String requestId;
    /**
     * Declared as ArrayList, a serializable type. nextAvailable is false on the last page.
     */
    private final ArrayList<LFRecord> records;
    private final boolean nextAvailable;
}
