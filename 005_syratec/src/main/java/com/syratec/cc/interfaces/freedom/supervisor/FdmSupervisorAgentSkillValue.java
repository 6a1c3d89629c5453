/*
 * Serializable value that holds a skill's id, name, level and active flag; Lombok generates its
 * getters, all-arguments constructor and toString.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@AllArgsConstructor
@ToString
public class FdmSupervisorAgentSkillValue implements Serializable {
    private final long id;
    private final String name;
    private final long level;
    private final boolean isActive;
}
