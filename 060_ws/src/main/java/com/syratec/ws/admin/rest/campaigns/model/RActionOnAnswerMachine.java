package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.ws.admin.rest.common.api.model.RData;
import com.syratec.ws.admin.rest.common.api.model.RTimer;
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
 * What happens to a call answered by an answering machine (bits 42 and 43 of the campaign flags): hang up, play a prompt or start an IVR script.
 */
@Schema(name = "ActionOnAnswerMachine")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class RActionOnAnswerMachine implements RData {

    private static final long serialVersionUID = 1L;

    /**
     * Null if the client sends none. fromDomainFlags never returns null.
     */
    @JsonProperty("actionType")
    private ActionTypeOnAnswerMachine actionType;

    /** The prompt played by PLAY_PROMPT. */
    @JsonProperty("prompt")
    private UriReference prompt;

    /** How long to wait for the end of the answering machine greeting before the prompt plays. */
    @JsonProperty("maxWaitTime")
    private RTimer maxWaitTime;

    /** The IVR script started by START_IVR_SCRIPT. */
    @JsonProperty("ivr")
    private UriReference ivr;

    public enum ActionTypeOnAnswerMachine {
        HANG_UP(CampaignAttributes.OnAnswerMachineAction.HANGUP),
        PLAY_PROMPT(CampaignAttributes.OnAnswerMachineAction.PLAY_PROMPT),
        START_IVR_SCRIPT(CampaignAttributes.OnAnswerMachineAction.START_IVR);

        private final CampaignAttributes.OnAnswerMachineAction domainValue;

        ActionTypeOnAnswerMachine(CampaignAttributes.OnAnswerMachineAction domainValue) {
            this.domainValue = domainValue;
        }

        /**
         * Flags whose action has no constant here read as HANG_UP.
         */
        public static ActionTypeOnAnswerMachine fromDomainFlags(long flags) {
            CampaignAttributes.OnAnswerMachineAction action = CampaignAttributes.OnAnswerMachineAction.getAction(flags);
            for (ActionTypeOnAnswerMachine value : values()) {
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
