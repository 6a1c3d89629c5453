/*
 * Holds the defaults a script falls back on: TTS voice, fetch URL, data access method and fetch
 * timeout, VIVR timeout, language and two boolean flags. Every value is set through the one
 * constructor, and Lombok's @Data adds getters, setters, equals, hashCode and toString, so holders
 * can change them later.
 */
package com.syratec.ivr.common;

import com.syratec.ivr.modules.data.QueryData;

import lombok.Data;

@Data
public class IVRScriptDefaultProps {

    public static final int DEF_VIVR_TIMEOUT = 5;
    public static final int MIN_VIVR_TIMEOUT = 1;
    public static final int MAX_VIVR_TIMEOUT = 30;

    private String   defaultTtsVoice;
    private String   defaultUrl;
    private QueryData.DataAccessMethodType defaultMethod;
    private int      defaultFetchTimeout;
    /**
     * The initializer of 5 is overwritten, because the only constructor always assigns vivrTimeout
     * here.
     */
    private int      defaultVivrTimeout = DEF_VIVR_TIMEOUT;
    private String   defaultLanguage;
    private boolean  resetErrorCode;
    private boolean  useIvrTimeZoneInAssignment;


    public IVRScriptDefaultProps(String defaultTtsVoice, String defaultUrl, QueryData.DataAccessMethodType defaultMethod,
                                 int defaultFetchTimeout, int vivrTimeout, String defaultLanguage, boolean resetErrorCode,
                                 boolean useIvrTimeZoneInAssignment) {
        super();
        this.defaultTtsVoice = defaultTtsVoice;
        this.defaultUrl = defaultUrl;
        this.defaultMethod = defaultMethod;
        this.defaultFetchTimeout = defaultFetchTimeout;
        // Stored exactly as passed; nothing here checks it against MIN_VIVR_TIMEOUT or
        // MAX_VIVR_TIMEOUT.
        this.defaultVivrTimeout = vivrTimeout;
        this.defaultLanguage = defaultLanguage;
        this.resetErrorCode = resetErrorCode;
        this.useIvrTimeZoneInAssignment = useIvrTimeZoneInAssignment;
    }
}
