/*
 * Pairs a meta name with a collection of named field values; Lombok generates the two-argument
 * constructor, getters and toString.
 */
package com.syratec.cc.interfaces.freedom.agent;

import java.io.Serializable;
import java.util.Collection;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class AgentUnifiedCommunication implements Serializable {

    private final String metaName;
    private final Collection<AgentUnifiedCommunicationField> fields;


}
