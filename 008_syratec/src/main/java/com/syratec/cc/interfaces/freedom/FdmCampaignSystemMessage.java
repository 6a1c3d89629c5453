package com.syratec.cc.interfaces.freedom;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * The last system message of a campaign and when it was set.
 */
@Getter
@ToString
@EqualsAndHashCode
public class FdmCampaignSystemMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Milliseconds since the epoch; null when unknown. */
    private final Long time;
    private final String text;

    /**
     * Both fields are immutable types, so they are kept as given and compared by value.
     */
    public FdmCampaignSystemMessage(Long time, String text) {
        this.time = time;
        this.text = text;
    }
}
