/*
 * Checks that creating a second new case in the e-mail model closes the thread that the first call
 * created, looked up by the key the test reads back.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class SFEmailModelImplTest {

    @Test
    void secondNewCaseClosesTheFirstThread() {
        SFEmailModelImpl model = new SFEmailModelImpl();
        model.createNewCase();
        SFEmailThreadModel first = model.getThread("new ecase");

        model.createNewCase();

        assertFalse(first.isOpen());
    }
}
