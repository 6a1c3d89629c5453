/*
 * Holds the web-service, release, VCC build and API version constants; the admin REST initializer
 * prints several of them in its startup banner.
 */
package com.syratec.ws;

public class WsVersion {
    public static final String WS_VERSION = "13.0.00";
    public static final String WS_RELEASE = "13.0";
    public static final String VCC_VERSION = "13.0.6";
    public static final String VCC_BUILD_ID = "09122021-dh01_nn-13.0.6";
    public static final String WS_API_MAX_VERSION = "v13";
    public static final String WS_API_MIN_VERSION = "";
}
