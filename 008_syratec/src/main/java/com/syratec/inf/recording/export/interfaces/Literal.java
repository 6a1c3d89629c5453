/*
 * Holds one piece of constant file name text. Lombok supplies accessors, equals, hashCode and both
 * constructors, JAXB binds the field directly, and visitors receive it through literal.
 */
package com.syratec.inf.recording.export.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Constant text of a file name pattern.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
public final class Literal implements FilenamePatternItem {

    private String value;

    @Override
    public void accept(FilenamePatternItemVisitor visitor) {
        visitor.literal(this);
    }
}
