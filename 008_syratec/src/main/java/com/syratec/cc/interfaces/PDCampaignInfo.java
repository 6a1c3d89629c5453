/*
 * Immutable serializable summary of a campaign: the constructor sets the four final fields once,
 * and the getters only read them.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * Short facts about a campaign: id, name, domain and state.
 */
public class PDCampaignInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    private final Long domainId;
    private final int state;

    public PDCampaignInfo(Long id, String name, Long domainId, int state) {
        this.id = id;
        this.name = name;
        this.domainId = domainId;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getDomainId() {
        return domainId;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        // Log text; a null id, name or domain id prints as "null".
        return "PDCampaignInfo[id=" + id + ", name=" + name + ", domainId=" + domainId + ", state=" + state + "]";
    }
}
