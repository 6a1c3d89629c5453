/*
 * Serializable value that pairs a meta name with a collection of name/value fields; the collection
 * reference is stored as passed, so later changes to it show through the getter.
 */
package com.syratec.cc.interfaces.freedom.agent;

import lombok.Getter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Collection;

@Getter
@ToString
public class AgentUnifiedCommunication implements Serializable {

    private final String metaName;

    private final Collection<AgentUnifiedCommunicationField> fields;

    public AgentUnifiedCommunication(String metaName, Collection<AgentUnifiedCommunicationField> fields) {
        this.metaName = metaName;
        this.fields = fields;
    }
}
