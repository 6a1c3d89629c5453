/*
 * Holds a default frame size of 800 by 600 pixels.
 */
package com.syratec.cc.ui.supervisor;

public interface CCSupervisorConstants {
    public static final int DEFAULT_FRAME_WIDTH   = 800;
    public static final int DEFAULT_FRAME_HEIGHT  = 600;
}
