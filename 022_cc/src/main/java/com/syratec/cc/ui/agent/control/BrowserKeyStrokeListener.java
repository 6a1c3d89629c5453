package com.syratec.cc.ui.agent.control;

/**
 * Listens to key strokes that occur when a web page is focused.
 */

public interface BrowserKeyStrokeListener {

    /**
     * Invoked when a key is pressed.
     * 
     * @param keyCode
     *            The code of the pressed key.
     * @param inputFocusOnPage
     *            True if an input field on the page has focus.
     * @return True if the key was used, or false if it wasn't.
     */
    boolean keyPressed(int keyCode, boolean inputFocusOnPage);

}
