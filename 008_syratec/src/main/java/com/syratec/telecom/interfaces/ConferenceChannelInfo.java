package com.syratec.telecom.interfaces;

import java.io.Serializable;

/**
 * What the core is told of a conference channel of a telephony host: its name and its conference
 * resources (free, total, and the most used at once).
 */
public class ConferenceChannelInfo implements Serializable {

    /**
     * Sent to the core as a serialized object, so changing the fields changes the serialized form.
     */
    private static final long serialVersionUID = 1L;

    private final String channelName;
    private final int availableResourceCount;
    private final int resourceCount;
    /**
     * Shown only in toString; no getter reads it.
     */
    private final int maxResourceUsed;

    public ConferenceChannelInfo(String channelName, int availableResourceCount, int resourceCount, int maxResourceUsed) {
        this.channelName = channelName;
        this.availableResourceCount = availableResourceCount;
        this.resourceCount = resourceCount;
        this.maxResourceUsed = maxResourceUsed;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getAvailableResourceCount() {
        return availableResourceCount;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    @Override
    public String toString() {
        // For example: "conf1 [free=3, total=8, maxUsed=6]".
        return channelName + " [free=" + availableResourceCount + ", total=" + resourceCount + ", maxUsed="
                + maxResourceUsed + "]";
    }
}
