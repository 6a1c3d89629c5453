/*
 * Agent paired with a level; @Data adds constructor, accessors, equals and hashCode.
 */
package com.syratec.cc.acd.impl;

import lombok.Data;

import org.jetbrains.annotations.NotNull;

@Data
class RankedAgent {
    @NotNull
    final AgentImpl   agent;
    final int         level;
}
