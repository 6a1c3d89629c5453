package com.syratec.ws.provider;

/**
 * Internal error codes of the provider look-up; they are logged and sent to the client as the
 * message of a {@link WsProviderException}.
 */
public final class WsProviderConstants {

    /**
     * Clients receive these values as the message, so changing one changes what they see; the
     * meaning stays in the logs.
     */
    public static final String INTERR_200_GETWSURL_FAILURE = "INTERR-200";
    public static final String INTERR_201_GETUSER_FAILURE = "INTERR-201";
    public static final String INTERR_220_EMPTY_DB_WS_URL = "INTERR-220";
    public static final String INTERR_221_EMPTY_DB_PROVIDER_NAME = "INTERR-221";
    public static final String INTERR_222_EMPTY_DB_DOMAIN_ID = "INTERR-222";
    public static final String INTERR_250_NO_WORKING_WS = "INTERR-250";

    private WsProviderConstants() {
    }
}
