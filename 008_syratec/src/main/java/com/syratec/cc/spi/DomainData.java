/*
 * Serializable domain snapshot of host, state, timestamp, and call and agent counts, with
 * Lombok-generated accessors, equality and constructor.
 */
package com.syratec.cc.spi;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DomainData implements Serializable {
    private static final long serialVersionUID = 1L;

    Long domainId;
    long hostId;
    DomainState state;
    long timestamp;
    int callsCount;
    int agentCount;
}
