/*
 * Immutable settings of one web application: its id, an on/off switch and two resource addresses.
 * Every field may be null. Two values are equal only when all four fields match and both are of
 * exactly this class.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * The customization of one web application of a domain: whether it is on and the script and style
 * sheet it loads.
 */
public class WebCustomizationValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer appId;
    /**
     * A Boolean rather than a boolean, so it may be null. isEnabled returns it as is, so writing
     * if (v.isEnabled()) throws NullPointerException when the value is null.
     */
    private final Boolean enabled;
    private final String jsUrl;
    private final String cssUrl;

    public WebCustomizationValue(Integer appId, Boolean enabled, String jsUrl, String cssUrl) {
        this.appId = appId;
        this.enabled = enabled;
        this.jsUrl = jsUrl;
        this.cssUrl = cssUrl;
    }

    public Integer getAppId() {
        return appId;
    }

    public String getJsUrl() {
        return jsUrl;
    }

    public String getCssUrl() {
        return cssUrl;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares classes exactly, so a subclass instance never equals a plain value.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WebCustomizationValue other = (WebCustomizationValue) o;
        return Objects.equals(appId, other.appId)
                && Objects.equals(enabled, other.enabled)
                && Objects.equals(jsUrl, other.jsUrl)
                && Objects.equals(cssUrl, other.cssUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, nulls included.
        return Objects.hash(appId, enabled, jsUrl, cssUrl);
    }

    @Override
    public String toString() {
        return "WebCustomizationValue[appId=" + appId + ", enabled=" + enabled + ", jsUrl=" + jsUrl + ", cssUrl=" + cssUrl + "]";
    }
}
