/*
 * Swap collection of strings whose files use a fixed name prefix. The default threshold is 2000,
 * and both constructors pass true and 1 to the base class.
 */
package com.syratec.inf.report.server;

public class StringSwapCollection extends SwapCollection<String> {

    private static final int DEFAULT_THRESHOLD = 2000;
    public static final String STRING_SWAP_COLLECTION_FILE_PREFIX = "report_preparation_queries_";

    public StringSwapCollection() {
        super(DEFAULT_THRESHOLD, true, 1, STRING_SWAP_COLLECTION_FILE_PREFIX);
    }
    
    public StringSwapCollection(int thresholdValue) {
        super(thresholdValue, true, 1, STRING_SWAP_COLLECTION_FILE_PREFIX);
    }

}
