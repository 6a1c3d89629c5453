/*
 * Serializable holder for one additional domain-NAS row; Lombok generates the accessors, equality
 * over every field, and toString.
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
public class DomainNasAddlValue
        implements Serializable
{
    private static final long serialVersionUID = 20190919123810L;

    private Long id;

    private Long domainId;

    private Long nasId;

    /**
     * Primitive, so it defaults to 0 where the other fields default to null.
     */
    private long flags;

    private Integer prefer;

    private Integer retention;

}
