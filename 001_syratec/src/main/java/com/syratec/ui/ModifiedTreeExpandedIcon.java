package com.syratec.ui;

import java.awt.Graphics;

/** The "-" box an expanded tree node shows in the Windows XP scheme. */
public class ModifiedTreeExpandedIcon extends ModifiedTreeCollapsedIcon {

    /**
     * Left empty so only the horizontal bar is drawn, which gives the "-" sign.
     */
    @Override
    protected void paintVertical(Graphics g, int x, int y) {
    }
}
