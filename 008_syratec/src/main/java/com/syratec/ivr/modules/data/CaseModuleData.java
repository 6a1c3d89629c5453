package com.syratec.ivr.modules.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a Case module beyond its branches (which hold the conditions): only those every
 * module has.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CaseModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    public CaseModuleData() {
    }

    /**
     * Nothing beyond what every module has is held here, so super(other) is the whole copy.
     */
    public CaseModuleData(CaseModuleData other) {
        super(other);
    }
}
