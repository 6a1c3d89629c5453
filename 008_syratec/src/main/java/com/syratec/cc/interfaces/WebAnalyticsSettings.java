package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Web analytics of a domain: the partner application and the credentials of the domain there.
 */
public class WebAnalyticsSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final WebAnalyticsAppType appType;
    private final String clientId;
    private final String clientSecret;

    public WebAnalyticsSettings(WebAnalyticsAppType appType, String clientId, String clientSecret) {
        this.appType = appType;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * @throws IllegalArgumentException for an application id that stands for no partner
     */
    public WebAnalyticsSettings(int appTypeId, String clientId, String clientSecret) {
        // getById runs before any field is set, so an unknown id fails before a settings object
        // exists.
        this(WebAnalyticsAppType.getById(appTypeId), clientId, clientSecret);
    }

    public WebAnalyticsAppType getAppType() {
        return appType;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    @Override
    public String toString() {
        // clientSecret is left out of the text, so it does not reach logs through toString.
        return "WebAnalyticsSettings[appType=" + appType + ", clientId=" + clientId + "]";
    }
}
