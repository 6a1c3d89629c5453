/*
 * Checks that trim leaves a remote file path of more than 300 characters unchanged.
 */
package com.syratec.datamodel.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.cc.interfaces.TranscriptBacklogValue;

import org.junit.jupiter.api.Test;

class TranscriptBacklogImplTest {

    @Test
    void trimKeepsARemoteFilePathLongerThanTheUrlLimit() {
        StringBuilder path = new StringBuilder("/transcripts");
        // "/transcripts" has 12 characters and each "/folder" adds 7. The loop stops after 42
        // appends, at 12 + 294 = 306 characters.
        while (path.length() < 300) {
            path.append("/folder");
        }
        TranscriptBacklogValue backlog = new TranscriptBacklogValue();
        backlog.setRemoteFile(path.toString());

        TranscriptBacklogImpl.trim(backlog);

        // The path must come back identical, with no truncation.
        assertEquals(path.toString(), backlog.getRemoteFile());
    }
}
