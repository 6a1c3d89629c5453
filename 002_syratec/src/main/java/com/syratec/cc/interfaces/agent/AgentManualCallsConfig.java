/*
 * Serializable settings read through public final fields rather than getters: a default campaign
 * id and two selection permissions.
 */
package com.syratec.cc.interfaces.agent;

import lombok.ToString;

import java.io.Serializable;

@ToString
public class AgentManualCallsConfig implements Serializable {
    public final long defCampaign;
    public final boolean maySelect;
    public final boolean maySelectNone;

    public AgentManualCallsConfig(long defCampaign, boolean maySelect, boolean maySelectNone) {
        this.defCampaign = defCampaign;
        this.maySelect = maySelect;
        // maySelectNone holds only when maySelect does; for example, (5, false, true) stores
        // false.
        this.maySelectNone = maySelect ? maySelectNone : false;
    }
}
