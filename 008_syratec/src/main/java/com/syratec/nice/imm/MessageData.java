/*
 * Carries one SpecificData item plus any number of PrivateData entries, and is attached to a
 * Participant through its data field.
 */
package com.syratec.nice.imm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageData", propOrder = {"specificData", "privateData"})
public class MessageData {

    protected SpecificData specificData;
    protected List<PrivateData> privateData;
	
    public SpecificData getSpecificData() {
        return specificData;
    }

    public void setSpecificData(SpecificData value) {
        this.specificData = value;
    }

    // Creates the list on the first call and returns that same live list afterwards, so callers
    // add entries to it directly rather than through a setter.
    public List<PrivateData> getPrivateData() {
        if (privateData == null) {
            privateData = new ArrayList<PrivateData>();
        }
        return this.privateData;
    }

}
