// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie.event;

public interface StatusEventListener {

    void backButtonEnabled(boolean enable);

    void dataEncryptionLevelChanged(DataEncryptionLevel encryptionLevel);

    void forwardButtonEnabled(boolean enable);

    void onFullScreen(boolean fullScreen);

    void privacyStateChanged(boolean secure);

    void statusTextChanged(String text);

    void titleChanged(String title);

    /** How strongly the shown page is encrypted. */
    enum DataEncryptionLevel {
        UNSECURE,
        MIXED,
        SECURE
    }
}
