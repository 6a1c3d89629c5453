/*
 * Maps an agent by appending a fixed non-null suffix, so suffix "-r" turns "a7" into "a7-r".
 */
package com.syratec.cti.verint;

import com.google.common.base.Preconditions;

public final class SuffixAgentMapper implements AgentMapper {

    public SuffixAgentMapper(String suffix) {
        this.suffix = Preconditions.checkNotNull(suffix);
    }

    @Override
    public String convert(String agent) {
        return agent + suffix;
    }

    private final String suffix;
}
