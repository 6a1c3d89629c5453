/*
 * Serializable id and name pair for a dialing list. Lombok supplies toString, equals and hashCode
 * over both fields. There is no @Getter, so the two getters are written by hand to implement
 * NamedIdObject.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A dialing list as freedom (web) supervisors see it: id and name.
 */
@ToString
@EqualsAndHashCode
public class FdmSupervisorListValue implements NamedIdObject<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;

    public FdmSupervisorListValue(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
