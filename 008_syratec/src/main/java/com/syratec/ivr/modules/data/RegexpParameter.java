/*
 * Holds one pair made of a capture group index and the name of the variable that the group's text
 * is bound to. Fields are set only by the constructors and read through generated getters.
 */
package com.syratec.ivr.modules.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public final class RegexpParameter {

    private static final String RCSID = "$Id$";
    private int groupIndex;
    private String variable;

    @SuppressWarnings("unused")
    RegexpParameter() {
        groupIndex = 0;
        variable = null;
    }

    public RegexpParameter(int groupIndex, String variable) {
        this.groupIndex = groupIndex;
        this.variable = variable;
    }
}
