/*
 * Serializable value pairing a domain with a NAS; Lombok generates the accessors, field-wise
 * equality and toString.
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
public class DomainNasValue implements Serializable {

    private static final long serialVersionUID = 20190925100852L;

    private long domainId;

    private long nasId;

    /**
     * Boxed, so unlike the two primitive ids it can be null.
     */
    private Integer retention;

}
