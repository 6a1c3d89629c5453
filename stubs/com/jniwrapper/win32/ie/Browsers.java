// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie;

public final class Browsers {

    public static final InternetFeatures PROCESS_FEATURES = new InternetFeatures();
    public static final InternetFeatures THREAD_FEATURES = new InternetFeatures();
    public static final InternetFeatures THREAD_INTERNET_FEATURES = new InternetFeatures();
    public static final InternetFeatures THREAD_INTRANET_FEATURES = new InternetFeatures();
    public static final InternetFeatures THREAD_LOCALMACHINE_FEATURES = new InternetFeatures();
    public static final InternetFeatures THREAD_RESTRICTED_FEATURES = new InternetFeatures();
    public static final InternetFeatures THREAD_TRUSTED_FEATURES = new InternetFeatures();

    private Browsers() {
    }

    public static String getIEVersion() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public static String getDisplayMixedContentSetting() {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }

    public static void turnOnCompatibilityMode(String ieVersion) {
        throw new UnsupportedOperationException("no Internet Explorer engine on this system");
    }
}
