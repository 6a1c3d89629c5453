package com.syratec.ui;

/** Something shown highlighted or not, as a BlinkManager switches it. */
public interface Highlighter {

    /**
     * True shows the highlighted look, false the normal one.
     */
    void highlight(boolean highlighted);
}
