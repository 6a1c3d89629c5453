// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie.event;

import com.jniwrapper.win32.ie.WebBrowser;

public interface NewWindowEventHandler {

    NewWindowAction newWindow();

    /** What to do with a window the page opens. */
    class NewWindowAction {

        public static final int ACTION_CANCEL = 0;
        public static final int ACTION_REPLACE_BROWSER = 1;

        private final int action;
        private WebBrowser browser;

        public NewWindowAction(int action) {
            this.action = action;
        }

        public int getAction() {
            return action;
        }

        public void setBrowser(WebBrowser browser) {
            this.browser = browser;
        }

        public WebBrowser getBrowser() {
            return browser;
        }
    }
}
