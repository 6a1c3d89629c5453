// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie.event;

public class StatusEventAdapter implements StatusEventListener {

    public void backButtonEnabled(boolean enable) {
    }

    public void dataEncryptionLevelChanged(DataEncryptionLevel encryptionLevel) {
    }

    public void forwardButtonEnabled(boolean enable) {
    }

    public void onFullScreen(boolean fullScreen) {
    }

    public void privacyStateChanged(boolean secure) {
    }

    public void statusTextChanged(String text) {
    }

    public void titleChanged(String title) {
    }
}
