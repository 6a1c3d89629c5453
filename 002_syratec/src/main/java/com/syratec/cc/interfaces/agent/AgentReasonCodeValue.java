/*
 * Immutable copy of a ReasonCodeLightValue's id, name, type, shortcut and enabled flag, exposed as
 * a NamedIdObject keyed by Long; Lombok @ToString prints the fields.
 */
package com.syratec.cc.interfaces.agent;

import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.ReasonCodeType;
import lombok.ToString;

@ToString
public class AgentReasonCodeValue implements NamedIdObject<Long> {

    private final Long id;
    private final String name;
    private final ReasonCodeType type;
    /**
     * Boxed, so it can hold null, unlike the primitive enabled flag.
     */
    private final Character shortcut;
    private final boolean enabled;

    public AgentReasonCodeValue(ReasonCodeLightValue value) {
        this.id = value.getId();
        this.name = value.getName();
        this.type = value.getType();
        this.shortcut = value.getShortcut();
        this.enabled = value.getEnabled();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ReasonCodeType getType() {
        return type;
    }

    public Character getShortcut() {
        return shortcut;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
