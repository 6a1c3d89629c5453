// Stand-in for the JExplorer embedded Internet Explorer (com.jniwrapper.win32.ie): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.jniwrapper.win32.ie;

public class InternetFeatures {

    public boolean isAddOnManagement() {
        return false;
    }

    public boolean isBehaviors() {
        return false;
    }

    public boolean isBlockInputPrompts() {
        return false;
    }

    public boolean isDisableLegacyCompression() {
        return false;
    }

    public boolean isDisableMkProtocol() {
        return false;
    }

    public boolean isDisableNavigationSounds() {
        return false;
    }

    public boolean isDisableTelnetProtocol() {
        return false;
    }

    public boolean isFeeds() {
        return false;
    }

    public boolean isForceAddAndStatus() {
        return false;
    }

    public boolean isGetUrlDomFilepathUnencoded() {
        return false;
    }

    public boolean isHttpUsernamePasswordDisable() {
        return false;
    }

    public boolean isLocalMachineLockDown() {
        return false;
    }

    public boolean isMimeHandling() {
        return false;
    }

    public boolean isMimeSniffing() {
        return false;
    }

    public boolean isObjectCaching() {
        return false;
    }

    public boolean isPopupManagement() {
        return false;
    }

    public boolean isProtocolLockDown() {
        return false;
    }

    public boolean isRestrictActiveXInstall() {
        return false;
    }

    public boolean isRestrictFileDownload() {
        return false;
    }

    public boolean isSafeBindToObject() {
        return false;
    }

    public boolean isSecurityBand() {
        return false;
    }

    public boolean isSslux() {
        return false;
    }

    public boolean isUncSavedFileCheck() {
        return false;
    }

    public boolean isValidateNavigateUrl() {
        return false;
    }

    public boolean isWindowRestrictions() {
        return false;
    }

    public boolean isXmlhttp() {
        return false;
    }

    public boolean isZoneElevation() {
        return false;
    }
}
