/*
 * Wraps a CRMFieldInfoLight as a filename pattern item, which CRMFieldInfoLightAdapter converts
 * for XML, and routes visitors to contactField.
 */
package com.syratec.inf.recording.export.interfaces;

import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.recording.export.interfaces.jaxb.CRMFieldInfoLightAdapter;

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
public final class ContactField implements FilenamePatternItem {

    /**
     * Because of field access, JAXB sets this field directly when unmarshalling and converts it
     * with the adapter instead of calling setters.
     */
    @XmlJavaTypeAdapter(CRMFieldInfoLightAdapter.class)
    private CRMFieldInfoLight variable;

    @Override
    public void accept(FilenamePatternItemVisitor visitor) {
        visitor.contactField(this);
    }
}
