package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.UriReference;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * What happens to a call that waited in the queue for the maximum queue time (bits 40 and 41 of the campaign flags): hang up, play a prompt or start an IVR script.
 */
@Schema(name = "ActionOnQueueExpiration")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class RActionOnQueueExpiration implements RData {

    private static final long serialVersionUID = 1L;

    /**
     * Null if the client sends none. fromDomainFlags never returns null.
     */
    @JsonProperty("actionType")
    private ActionTypeOnQueueExpiration actionType;

    /** The prompt played by PLAY_PROMPT. */
    @JsonProperty("prompt")
    private UriReference prompt;

    /** The IVR script started by START_IVR_SCRIPT. */
    @JsonProperty("ivr")
    private UriReference ivr;

    public enum ActionTypeOnQueueExpiration {
        HANG_UP(CampaignAttributes.OnQueueTimeoutAction.HANGUP),
        PLAY_PROMPT(CampaignAttributes.OnQueueTimeoutAction.PLAY_PROMPT),
        START_IVR_SCRIPT(CampaignAttributes.OnQueueTimeoutAction.START_IVR);

        private final CampaignAttributes.OnQueueTimeoutAction domainValue;

        ActionTypeOnQueueExpiration(CampaignAttributes.OnQueueTimeoutAction domainValue) {
            this.domainValue = domainValue;
        }

        /**
         * Flags whose action has no constant here read as HANG_UP.
         */
        public static ActionTypeOnQueueExpiration fromDomainFlags(long flags) {
            CampaignAttributes.OnQueueTimeoutAction action = CampaignAttributes.OnQueueTimeoutAction.getAction(flags);
            for (ActionTypeOnQueueExpiration value : values()) {
                if (value.domainValue == action) {
                    return value;
                }
            }
            return HANG_UP;
        }

        /** The flags with their action replaced by this one. */
        public long mergeWithDomainFlags(long flags) {
            // Only the action bits change. Pass the campaign's current flags, not 0, to keep its
            // other settings.
            return domainValue.applyAction(flags);
        }
    }
}
