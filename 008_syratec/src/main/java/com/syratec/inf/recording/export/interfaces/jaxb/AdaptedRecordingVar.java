/*
 * JAXB-friendly form of a recording variable, with its RecordingPathMatterId written as an
 * attribute named id. The no-arg constructor lets JAXB create it when unmarshalling.
 */
package com.syratec.inf.recording.export.interfaces.jaxb;

import com.syratec.cc.interfaces.RecordingPathMatterId;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
final class AdaptedRecordingVar {

    @XmlAttribute
    private RecordingPathMatterId id;
}
