// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie;

public class BrowserOptions {

    private final boolean isolatedProcess;

    public BrowserOptions(boolean isolatedProcess) {
        this.isolatedProcess = isolatedProcess;
    }

    public boolean isIsolatedProcess() {
        return isolatedProcess;
    }
}
