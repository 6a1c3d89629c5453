package com.syratec.cc.interfaces.freedom;

import java.io.Serializable;

import lombok.Data;

/**
 * Mutable bean with generated accessors, equals and hashCode.
 */
@Data
public class DomainInfo implements Serializable {
    private long domainId;
    private String domainName;
    private long coreHostId;
    private String jmsHost;
}
