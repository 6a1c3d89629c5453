/*
 * Identifies a trunk by group and number. Both are kept as free-text strings with no format check,
 * and the type is used in MediaInformation's trunk list.
 */
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrunkIdentifier", propOrder = {"trunkGroup", "trunkNumber"})
public class TrunkIdentifier {

    // Either value may be null, and an unset value is simply left out of the XML.
    protected String trunkGroup;
    protected String trunkNumber;

    public String getTrunkGroup() {
        return trunkGroup;
    }

    public void setTrunkGroup(String value) {
        this.trunkGroup = value;
    }

    public String getTrunkNumber() {
        return trunkNumber;
    }

    public void setTrunkNumber(String value) {
        this.trunkNumber = value;
    }

}
