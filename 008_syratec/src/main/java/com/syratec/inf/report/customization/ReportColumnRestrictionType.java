/*
 * Kinds of value a column restriction takes, exposed as a JAXB XML type.
 */
package com.syratec.inf.report.customization;

import javax.xml.bind.annotation.XmlType;

@XmlType
public enum ReportColumnRestrictionType {
    STRING,
    INTEGER,
    VALUE_LIST,
    BOOLEAN,
    ;
}
