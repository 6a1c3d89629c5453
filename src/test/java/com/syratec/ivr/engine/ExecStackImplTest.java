package com.syratec.ivr.engine;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ExecStackImplTest {

    /** Point 0 is out of range and fails with the declared ExecStackException. */
    @Test
    void moveToZeroThrowsExecStackException() throws Exception {
        ExecStackImpl<String, String> stack = new ExecStackImpl<>();
        stack.call("script");
        stack.step("first");

        // The stack is not empty, yet 0 is still rejected, and the failure must be the checked
        // ExecStackException.
        assertThrows(ExecStackException.class, () -> stack.moveTo(0));
    }
}
