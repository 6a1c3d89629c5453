/*
 * Wraps a CAVValue as one filename pattern item, which JAXB serializes through CAVValueAdapter.
 */
package com.syratec.inf.recording.export.interfaces;

import com.syratec.cc.cav.CAVValue;
import com.syratec.inf.recording.export.interfaces.jaxb.CAVValueAdapter;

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
public final class CallVariable implements FilenamePatternItem {

    @XmlJavaTypeAdapter(CAVValueAdapter.class)
    private CAVValue variable;

    @Override
    public void accept(FilenamePatternItemVisitor visitor) {
        // Double dispatch: the item tells the visitor its own type, so visitors need no instanceof
        // checks.
        visitor.callVariable(this);
    }
}
