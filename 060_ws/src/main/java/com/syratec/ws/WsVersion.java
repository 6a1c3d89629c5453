/*
 * Holds string constants for the service version and release, the VCC version and build id, and
 * the highest API version.
 */
package com.syratec.ws;

public class WsVersion {

    public static final String WS_VERSION = "13.0.00";
    public static final String WS_RELEASE = "13.0";
    public static final String VCC_VERSION = "13.0.75";
    public static final String VCC_BUILD_ID = "25082022-dh01_nn-13.0.75";

    public static final String WS_API_MAX_VERSION =  "v13";
    public static final String WS_API_MIN_VERSION =  "";
}
