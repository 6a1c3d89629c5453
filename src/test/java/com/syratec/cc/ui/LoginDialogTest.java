package com.syratec.cc.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.syratec.cc.spi.SPIAgentLogin;
import com.syratec.inf.station.StationType;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Test;

/** The login window needs a display (run under xvfb-run); it is skipped where there is none. */
class LoginDialogTest {

    @Test
    void firstStartKeepsTheStationTypeTheDesktopPreselects() throws Exception {
        // Skips rather than fails on a headless JVM, where opening the window throws
        // HeadlessException.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        // Its own subclass: the preferences node is the test's, with no station type saved.
        LoginDialog dialog = new SPIAgentLogin() {
        };
        try {
            // With nothing saved, the preselected PSTN is kept.
            assertEquals(StationType.PSTN, dialog.createLoginData().getStationType());
        } finally {
            dialog.dispose();
            // Removing the subclass's node keeps the next run a first start, with no station type
            // saved.
            Persistency.userNodeForClass(dialog.getClass()).removeNode();
        }
    }
}
