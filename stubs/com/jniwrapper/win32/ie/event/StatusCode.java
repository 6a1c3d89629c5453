// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie.event;

public class StatusCode {

    private final int value;

    public StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
