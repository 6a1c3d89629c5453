/*
 * Holds the visual channel settings of an inbound IVR schedule entry: switches for callback, chat,
 * video, sentiment feedback and email, a theme reference, and the x-frame options sent with the
 * page. Lombok generates all other accessors; the x-frame ones are written by hand with
 * @JsonProperty so their JSON names match the field names, and RXFrameOption converts the option
 * to and from the IVR scheduler's XFrameOption.
 */
package com.syratec.ws.admin.rest.campaigns.model.schedule;

import com.syratec.ivr.scheduler.XFrameOption;
import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;
import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.UriReference;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Settings of the visual channel (web page) of an inbound IVR schedule entry.
 */
@Schema(name = "VisualChannelSettings")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RVisualChannelSettings implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("callbackEnabled")
    private Boolean callbackEnabled;

    @JsonProperty("chatEnabled")
    private Boolean chatEnabled;

    @JsonProperty("videoEnabled")
    private Boolean videoEnabled;

    @JsonProperty("sentimentFeedbackEnabled")
    private Boolean sentimentFeedbackEnabled;

    @JsonProperty("emailEnabled")
    private Boolean emailEnabled;

    @JsonProperty("ccsTheme")
    private UriReference ccsTheme;

    /**
     * The name on the field and on both accessors must stay identical, or Jackson sees the field
     * and the accessors as separate properties.
     */
    @JsonProperty("xFrameOption")
    private RXFrameOption xFrameOption;

    @JsonProperty("xFrameOptionsEnabled")
    private Boolean xFrameOptionsEnabled;

    @JsonProperty("xFrameOptionUrl")
    private String xFrameOptionUrl;

    // Jackson 1 would name the accessors of the x-frame fields "xframe...": they carry the fields' names.

    @JsonProperty("xFrameOption")
    public RXFrameOption getXFrameOption() {
        // Lombok writes no getter or setter where a method of that name already exists, so these
        // hand-written ones replace the generated ones.
        return xFrameOption;
    }

    /**
     * The setter also carries the name so that reading JSON accepts the same xFrameOption key that
     * writing produces.
     */
    @JsonProperty("xFrameOption")
    public void setXFrameOption(RXFrameOption xFrameOption) {
        this.xFrameOption = xFrameOption;
    }

    @JsonProperty("xFrameOptionsEnabled")
    public Boolean getXFrameOptionsEnabled() {
        return xFrameOptionsEnabled;
    }

    @JsonProperty("xFrameOptionsEnabled")
    public void setXFrameOptionsEnabled(Boolean xFrameOptionsEnabled) {
        this.xFrameOptionsEnabled = xFrameOptionsEnabled;
    }

    @JsonProperty("xFrameOptionUrl")
    public String getXFrameOptionUrl() {
        return xFrameOptionUrl;
    }

    @JsonProperty("xFrameOptionUrl")
    public void setXFrameOptionUrl(String xFrameOptionUrl) {
        this.xFrameOptionUrl = xFrameOptionUrl;
    }

    /**
     * Whether browsers may show the visual channel page in a frame of another site.
     */
    public enum RXFrameOption implements DomainConvertable<XFrameOption> {
        DENY(XFrameOption.DENY),
        SAMEORIGIN(XFrameOption.SAMEORIGIN),
        ALLOW_FROM(XFrameOption.ALLOW_FROM);

        private final XFrameOption domainValue;

        RXFrameOption(XFrameOption domainValue) {
            this.domainValue = domainValue;
        }

        @Override
        public XFrameOption toDomain() {
            return domainValue;
        }

        /** Null for null. */
        public static RXFrameOption fromDomainValue(XFrameOption domainValue) {
            // Linear search by identity over the three constants: a matching domain option gives
            // its constant, while null, or any value no constant wraps, falls through to null.
            for (RXFrameOption option : values()) {
                if (option.domainValue == domainValue) {
                    return option;
                }
            }
            return null;
        }
    }
}
