/*
 * Wraps a RecordingPathMatterId as a filename pattern item, which JAXB writes through
 * RecordingVarAdapter, and passes itself to a visitor's recordingVar method.
 */
package com.syratec.inf.recording.export.interfaces;

import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.inf.recording.export.interfaces.jaxb.RecordingVarAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public final class RecordingVar implements FilenamePatternItem {

    @XmlJavaTypeAdapter(RecordingVarAdapter.class)
    private RecordingPathMatterId variable;

    @Override
    public void accept(FilenamePatternItemVisitor visitor) {
        // Dispatch by item type lets each visitor handle recording variables without casting.
        visitor.recordingVar(this);
    }
}
