/*
 * Serializable name/value pair with both fields final; Lombok generates getters and a toString
 * over the meta name and value.
 */
package com.syratec.cc.interfaces.freedom.agent;

import lombok.Getter;
import lombok.ToString;

import java.io.Serializable;

@Getter
@ToString
public class AgentUnifiedCommunicationField implements Serializable {

    private final String metaName;

    private final String value;

    public AgentUnifiedCommunicationField(String metaName, String value) {
        this.metaName = metaName;
        this.value = value;
    }
}
