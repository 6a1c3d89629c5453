/*
 * Groups an optional single PersonAddress with any number of PersonContact entries, with the
 * address written first.
 */
package com.syratec.verint.asi.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"personAddress", "personContact"})
@XmlRootElement(name = "Person")
public class Person {

    @XmlElement(name = "PersonAddress")
    protected PersonAddress personAddress;

    @XmlElement(name = "PersonContact")
    protected List<PersonContact> personContact;

    public PersonAddress getPersonAddress() {
        return personAddress;
    }

    public void setPersonAddress(PersonAddress value) {
        this.personAddress = value;
    }

    // Created lazily and returned live, with no setter; contacts are added through this list,
    // while JAXB, using field access, fills the field directly when reading.
    public List<PersonContact> getPersonContact() {
        if (personContact == null) {
            personContact = new ArrayList<>();
        }
        return this.personContact;
    }
}
