/*
 * Checks that when the call refuses to start a digit collection or a playback, the helper returns
 * false and is not left marked busy.
 */
package com.syratec.ivr.common.media;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.Mockito.mock;

import com.syratec.cc.interfaces.Call;
import com.syratec.ivr.common.IvrFSM;

import org.junit.jupiter.api.Test;

class CallMediaHelperImplTest {

    @Test
    void getDigitsNotStartedLeavesCallFree() throws Exception {
        // The mocked call refuses to start the operation (returns false), so no callback follows.
        CallMediaHelperImpl helper = new CallMediaHelperImpl(mock(IvrFSM.class), mock(Call.class));
        char[] term = {'#'};

        // The second identical request must also return false without throwing, which shows the
        // first refusal left no operation in progress.
        assertFalse(helper.getDigitsAsync(4, 5, 10, term, false, false));
        assertFalse(helper.getDigitsAsync(4, 5, 10, term, false, false));
    }

    @Test
    void playNotStartedLeavesCallFree() throws Exception {
        CallMediaHelperImpl helper = new CallMediaHelperImpl(mock(IvrFSM.class), mock(Call.class));
        char[] term = {'#'};

        // This is the same double check, this time for playback.
        assertFalse(helper.playAsync("hello.wav", 1, term, false));
        assertFalse(helper.playAsync("hello.wav", 1, term, false));
    }
}
