/*
 * Checks that a voicemail cursor over a mailbox with no messages reports no first record.
 */
package com.syratec.ivr.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.ivr.common.util.LogWrapper;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class VoicemailCursorTest {

    @Test
    void emptyMailboxHasNoFirstRecord() throws Exception {
        SystemObjectsProvider provider = mock(SystemObjectsProvider.class);
        when(provider.getVoicemails(any(), any(), any())).thenReturn(Collections.emptyList());
        // The first argument is left null, and the provider returns an empty list for any query,
        // so next() has no record to move onto and must return false.
        VoicemailCursor cursor = new VoicemailCursor(null, mock(LogWrapper.class), provider, 10);

        assertFalse(cursor.next());
    }
}
