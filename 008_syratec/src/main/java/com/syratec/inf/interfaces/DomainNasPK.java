/*
 * Composite key of a domain id and a NAS id. Lombok equality and hash code compare both ids, so
 * two keys with the same pair match as map or set keys.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DomainNasPK implements Serializable {

    public Long domainId;

    public Long nasId;

    /**
     * Leaves both ids null until the setters run.
     */
    public DomainNasPK() { }

    public DomainNasPK(Long domainId, Long nasId) {
        this.domainId = domainId;
        this.nasId = nasId;
    }
}
