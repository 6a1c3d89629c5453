/*
 * Checks WorksheetWizard.matches: plain values match when equal, and an answer with a zone offset
 * is compared with the rule in GMT, so 03:04 at +0100 matches 02:04 but not 03:04.
 */
package com.syratec.cc.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WorksheetWizardTest {

    @Test
    void zonedAnswerMatchesRuleInGmt() {
        assertTrue(WorksheetWizard.matches("2", "2"));
        assertTrue(WorksheetWizard.matches("2020-01-02 03:04:05.678+0100", "2020-01-02 02:04:05.678"));
        assertFalse(WorksheetWizard.matches("2020-01-02 03:04:05.678+0100", "2020-01-02 03:04:05.678"));
    }
}
