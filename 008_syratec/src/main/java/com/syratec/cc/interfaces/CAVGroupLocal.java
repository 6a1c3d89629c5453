/*
 * Entity interface for a CAV group, keyed by Long, that reads and replaces its contents as full or
 * plain value objects.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface CAVGroupLocal extends EntityLocal<Long> {

    public Long getId();
    
    public CAVGroupFullValue getCAVGroupFullValue();
    public void setCAVGroupFullValue(CAVGroupFullValue value) ;

    public CAVGroupValue getCAVGroupValue();
    public void setCAVGroupValue(CAVGroupValue value) ;

}
