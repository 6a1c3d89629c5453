package com.syratec.ivr.scheduler;

/**
 * X-Frame-Options policy of the visual IVR pages of a schedule entry.
 */
public enum XFrameOption {
    DENY,
    SAMEORIGIN,
    ALLOW_FROM;

    /**
     * @param url the origin allowed to frame the pages, used by ALLOW_FROM only
     * @return the X-Frame-Options header value
     */
    public String getHttpHeaderValue(String url) {
        switch (this) {
            case ALLOW_FROM:
                return "ALLOW-FROM " + url;
            default:
                // DENY and SAMEORIGIN are already the header values as spelled. Only ALLOW_FROM
                // needs the hyphen and the url, and the url is ignored otherwise.
                return name();
        }
    }
}
