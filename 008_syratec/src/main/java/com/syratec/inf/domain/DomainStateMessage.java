/*
 * Serializable wrapper that pairs a domain state snapshot with the ID of the core host it came
 * from.
 */
package com.syratec.inf.domain;

import com.syratec.cc.spi.DomainStateInfo;

import java.io.Serializable;

/**
 * DESCRIPTION Domain State Message
 * 
 */
public final class DomainStateMessage implements Serializable {
    /**
     * Prefix used by toString, giving for example DomainStateMessage:domainStateInfo=<info>;
     * sourceCoreHostId=7.
     */
    private final static String TYPE = "DomainStateMessage";
    private final long sourceCoreHostId;
    private final DomainStateInfo domainStateInfo;

    /**
     * @param domainStateInfo
     */
    public DomainStateMessage(DomainStateInfo domainStateInfo, long sourceCoreHostId) {
	this.domainStateInfo = domainStateInfo;
	this.sourceCoreHostId = sourceCoreHostId;
    }

    /**
     * @return the domainStateInfo
     */
    public DomainStateInfo getDomainStateInfo() {
	return domainStateInfo;
    }


    /**
     * @return the sourceCoreHostId
     */
    public long getSourceCoreHostId() {
        return sourceCoreHostId;
    }

    @Override
    public String toString() {
	// The middle part comes from DomainStateInfo's own toString, and a null info prints as null.
	return TYPE+":domainStateInfo="+domainStateInfo+"; sourceCoreHostId="+sourceCoreHostId;
    }
}
