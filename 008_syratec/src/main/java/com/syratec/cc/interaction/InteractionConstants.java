/*
 * String keys whose values equal their own names, so code using a constant and code using the same
 * literal text refer to the same key. They name an inactivity timeout, switches for callback,
 * chat, video, email and sentiment feedback, a CSS theme, E.164 and country-code settings,
 * X-Frame-Options settings and a restart URL.
 */
package com.syratec.cc.interaction;

public class InteractionConstants {
    public static final String INACTIVITY_TIMEOUT = "INACTIVITY_TIMEOUT";
    public static final String CALLBACK_ENABLED = "CALLBACK_ENABLED";
    public static final String CHAT_ENABLED = "CHAT_ENABLED";
    public static final String VIDEO_ENABLED = "VIDEO_ENABLED";
    public static final String EMAIL_ENABLED = "EMAIL_ENABLED";
    public static final String SENTIMENT_FEEDBACK_ENABLED = "SENTIMENT_FEEDBACK_ENABLED";
    public static final String CSS_THEME = "CSS_THEME";
    public static final String IS_E164 = "IS_E164";
    public static final String COUNTRY_CODE = "COUNTRY_CODE";
    public static final String XFRAME_OPTION_ENABLED = "XFRAME_OPTION_ENABLED";
    public static final String XFRAME_OPTION = "XFRAME_OPTION";
    public static final String RESTART_URL = "RESTART_URL";
}
