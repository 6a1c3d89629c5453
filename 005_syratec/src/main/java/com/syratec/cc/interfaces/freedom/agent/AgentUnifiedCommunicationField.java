/*
 * One meta name with its string value, the element type of AgentUnifiedCommunication's fields;
 * Lombok generates the constructor and getters.
 */
package com.syratec.cc.interfaces.freedom.agent;

import java.io.Serializable;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@RequiredArgsConstructor
public class AgentUnifiedCommunicationField implements Serializable {

    private final String metaName;
    private final String value;


}
