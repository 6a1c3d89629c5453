// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie;

public interface KeyFilter {

    boolean isFilter(KeyEvent event);

    /** A key the browser got. */
    class KeyEvent {

        private final int keyCode;
        private final boolean controlPressed;

        public KeyEvent(int keyCode, boolean controlPressed) {
            this.keyCode = keyCode;
            this.controlPressed = controlPressed;
        }

        public int getKeyCode() {
            return keyCode;
        }

        public boolean isControlPressed() {
            return controlPressed;
        }
    }
}
