/*
 * Carries a Long that JAXB writes as an id attribute; when reading, JAXB uses the no-arg
 * constructor and then fills in id.
 */
package com.syratec.inf.recording.export.interfaces.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import lombok.Getter;

@Getter
@XmlAccessorType(XmlAccessType.FIELD)
final class LongId {

    @XmlAttribute
    private Long id;

    public LongId(Long id) {
        this.id = id;
    }
    
    public LongId() {
    }
}
