package com.syratec.telecom;

import java.io.Serializable;

/**
 * What was detected during a recording: the number of words (speech bursts) heard.
 */
public class DetectionSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int wordsCount;

    /**
     * A recording in which no words were heard.
     */
    public DetectionSummary() {
        this(0);
    }

    public DetectionSummary(int wordsCount) {
        this.wordsCount = wordsCount;
    }

    public int getWordsCount() {
        return wordsCount;
    }

    @Override
    public String toString() {
        return "words=" + wordsCount;
    }
}
