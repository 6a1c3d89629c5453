package com.syratec.cc.ui.agent;

import java.awt.Color;
import java.awt.Insets;

/** The looks of the agent desktop's navigation panel; the main window class inherits them. */
public class CCAgentConstants {

    public static final Insets NAV_BUTTON_INSETS = new Insets(5, 5, 0, 5);
    public static final Insets NAV_LABEL_INSETS = new Insets(0, 5, 5, 5);
    public static final Color NAV_LABEL_COLOR = new Color(0x33, 0x33, 0x66);

    /**
     * Protected rather than private so a subclass can inherit these constants.
     */
    protected CCAgentConstants() {
    }
}
