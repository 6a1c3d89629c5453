/*
 * Serializable value object that carries one contact's fields between the entity and its callers.
 * Each field has a getter, a setter and a HasBeenSet flag that the setter raises, so a caller can
 * tell which fields were given a value, even a null one. The id doubles as the primary key and is
 * kept in step with pk by setId and setPrimaryKey. Equality requires both sides to have an id set
 * and then compares the id and every other field, while the hash code mixes the same twelve
 * fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class ContactValue extends NamedValue implements Serializable {

    private Long id;
    /**
     * Each flag starts false and becomes true through the matching setter or either full
     * constructor; it records that a value was supplied, not that the value is non-null.
     */
    private boolean idHasBeenSet = false;
    private String entityVersion;
    private boolean entityVersionHasBeenSet = false;
    private String name;
    private boolean nameHasBeenSet = false;
    private String addr1;
    private boolean addr1HasBeenSet = false;
    private String addr2;
    private boolean addr2HasBeenSet = false;
    private String city;
    private boolean cityHasBeenSet = false;
    private String state;
    private boolean stateHasBeenSet = false;
    private String zip;
    private boolean zipHasBeenSet = false;
    private String country;
    private boolean countryHasBeenSet = false;
    private String phone;
    private boolean phoneHasBeenSet = false;
    private String fax;
    private boolean faxHasBeenSet = false;
    private String email;
    private boolean emailHasBeenSet = false;

    /**
     * Mirrors id as the primary key, but is not part of equals, isIdentical, hashCode or toString.
     */
    private Long pk;

    /**
     * Leaves every field null and every flag false, so the instance has no identity and equals
     * returns false against anything but itself.
     */
    public ContactValue() {
    }

    /**
     * Marks all twelve flags true, so even a null id gives the instance identity for equals.
     */
    public ContactValue(
            Long id,
            String entityVersion,
            String name,
            String addr1,
            String addr2,
            String city,
            String state,
            String zip,
            String country,
            String phone,
            String fax,
            String email
    ) {
        this.id = id;
        this.idHasBeenSet = true;
        this.entityVersion = entityVersion;
        this.entityVersionHasBeenSet = true;
        this.name = name;
        this.nameHasBeenSet = true;
        this.addr1 = addr1;
        this.addr1HasBeenSet = true;
        this.addr2 = addr2;
        this.addr2HasBeenSet = true;
        this.city = city;
        this.cityHasBeenSet = true;
        this.state = state;
        this.stateHasBeenSet = true;
        this.zip = zip;
        this.zipHasBeenSet = true;
        this.country = country;
        this.countryHasBeenSet = true;
        this.phone = phone;
        this.phoneHasBeenSet = true;
        this.fax = fax;
        this.faxHasBeenSet = true;
        this.email = email;
        this.emailHasBeenSet = true;
        // Copies the id just stored into pk, so getPrimaryKey matches getId right after
        // construction, even when the id is null.
        pk = getId();
    }

    /**
     * Sets every flag true whatever the flags of otherValue were, so a copy of an instance without
     * an id still has identity. A null otherValue throws NullPointerException at the first field
     * read.
     */
    public ContactValue(
            ContactValue otherValue
    ) {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.entityVersion = otherValue.entityVersion;
        this.entityVersionHasBeenSet = true;
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        this.addr1 = otherValue.addr1;
        this.addr1HasBeenSet = true;
        this.addr2 = otherValue.addr2;
        this.addr2HasBeenSet = true;
        this.city = otherValue.city;
        this.cityHasBeenSet = true;
        this.state = otherValue.state;
        this.stateHasBeenSet = true;
        this.zip = otherValue.zip;
        this.zipHasBeenSet = true;
        this.country = otherValue.country;
        this.countryHasBeenSet = true;
        this.phone = otherValue.phone;
        this.phoneHasBeenSet = true;
        this.fax = otherValue.fax;
        this.faxHasBeenSet = true;
        this.email = otherValue.email;
        this.emailHasBeenSet = true;
        pk = getId();
    }

    /**
     * Returns pk, which setId and both full constructors keep equal to id.
     */
    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Goes through setId, which stores the same value in id and pk and marks the id as set, so the
     * assignment to pk just before it is repeated with the same value.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        setId(pk);
    }

    public Long getId() {
        return id;
    }

    /**
     * Also updates pk, so the two keys cannot drift apart through this setter.
     */
    public void setId(Long newValue) {
        this.id = newValue;
        this.idHasBeenSet = true;
        this.pk = newValue;
    }

    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    public String getEntityVersion() {
        return entityVersion;
    }

    public void setEntityVersion(String newValue) {
        this.entityVersion = newValue;
        this.entityVersionHasBeenSet = true;
    }

    public boolean entityVersionHasBeenSet() {
        return entityVersionHasBeenSet;
    }

    public String getName() {
        return name;
    }

    public void setName(String newValue) {
        this.name = newValue;
        this.nameHasBeenSet = true;
    }

    public boolean nameHasBeenSet() {
        return nameHasBeenSet;
    }

    public String getAddr1() {
        return addr1;
    }

    public void setAddr1(String newValue) {
        this.addr1 = newValue;
        this.addr1HasBeenSet = true;
    }

    public boolean addr1HasBeenSet() {
        return addr1HasBeenSet;
    }

    public String getAddr2() {
        return addr2;
    }

    public void setAddr2(String newValue) {
        this.addr2 = newValue;
        this.addr2HasBeenSet = true;
    }

    public boolean addr2HasBeenSet() {
        return addr2HasBeenSet;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String newValue) {
        this.city = newValue;
        this.cityHasBeenSet = true;
    }

    public boolean cityHasBeenSet() {
        return cityHasBeenSet;
    }

    public String getState() {
        return state;
    }

    public void setState(String newValue) {
        this.state = newValue;
        this.stateHasBeenSet = true;
    }

    public boolean stateHasBeenSet() {
        return stateHasBeenSet;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String newValue) {
        this.zip = newValue;
        this.zipHasBeenSet = true;
    }

    public boolean zipHasBeenSet() {
        return zipHasBeenSet;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String newValue) {
        this.country = newValue;
        this.countryHasBeenSet = true;
    }

    public boolean countryHasBeenSet() {
        return countryHasBeenSet;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String newValue) {
        this.phone = newValue;
        this.phoneHasBeenSet = true;
    }

    public boolean phoneHasBeenSet() {
        return phoneHasBeenSet;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String newValue) {
        this.fax = newValue;
        this.faxHasBeenSet = true;
    }

    public boolean faxHasBeenSet() {
        return faxHasBeenSet;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String newValue) {
        this.email = newValue;
        this.emailHasBeenSet = true;
    }

    public boolean emailHasBeenSet() {
        return emailHasBeenSet;
    }

    /**
     * Renders every field in declaration order and shows a null as "null", for example {id=5
     * entityVersion=null name=Acme addr1=null ...} closed by a brace.
     */
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId()
                + " entityVersion=" + getEntityVersion()
                + " name=" + getName()
                + " addr1=" + getAddr1()
                + " addr2=" + getAddr2()
                + " city=" + getCity()
                + " state=" + getState()
                + " zip=" + getZip()
                + " country=" + getCountry()
                + " phone=" + getPhone()
                + " fax=" + getFax()
                + " email=" + getEmail());
        str.append('}');
        return (str.toString());
    }

    /**
     * Identity means only that the id flag was raised, even if the id value is null.
     */
    protected boolean hasIdentity() {
        return this.idHasBeenSet;
    }

    /**
     * The reference check comes first, so an instance without identity still equals itself.
     * Otherwise both sides must have identity, so a default-constructed value and a copy of it
     * with the same fields are unequal, because only the copy has its id flag set.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!hasIdentity()) {
            return false;
        }
        if (other instanceof ContactValue) {
            ContactValue that = (ContactValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            // Compares ids in a null-safe way: two null ids match, but a null and a non-null id do
            // not.
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }
            // Leaves the other eleven fields to isIdentical. For example, ids 7 and 7 with the
            // name Acme on both sides but different phones give false.
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Compares every field except id, with two nulls counting as equal, and ignores the HasBeenSet
     * flags, so two values with different ids can still be identical. Any object that is not a
     * ContactValue, including null, gives false.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof ContactValue) {
            ContactValue that = (ContactValue) other;
            boolean lEquals = true;
            if (this.entityVersion == null) {
                lEquals = lEquals && (that.entityVersion == null);
            } else {
                lEquals = lEquals && this.entityVersion.equals(that.entityVersion);
            }
            if (this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && this.name.equals(that.name);
            }
            if (this.addr1 == null) {
                lEquals = lEquals && (that.addr1 == null);
            } else {
                lEquals = lEquals && this.addr1.equals(that.addr1);
            }
            if (this.addr2 == null) {
                lEquals = lEquals && (that.addr2 == null);
            } else {
                lEquals = lEquals && this.addr2.equals(that.addr2);
            }
            if (this.city == null) {
                lEquals = lEquals && (that.city == null);
            } else {
                lEquals = lEquals && this.city.equals(that.city);
            }
            if (this.state == null) {
                lEquals = lEquals && (that.state == null);
            } else {
                lEquals = lEquals && this.state.equals(that.state);
            }
            if (this.zip == null) {
                lEquals = lEquals && (that.zip == null);
            } else {
                lEquals = lEquals && this.zip.equals(that.zip);
            }
            if (this.country == null) {
                lEquals = lEquals && (that.country == null);
            } else {
                lEquals = lEquals && this.country.equals(that.country);
            }
            if (this.phone == null) {
                lEquals = lEquals && (that.phone == null);
            } else {
                lEquals = lEquals && this.phone.equals(that.phone);
            }
            if (this.fax == null) {
                lEquals = lEquals && (that.fax == null);
            } else {
                lEquals = lEquals && this.fax.equals(that.fax);
            }
            if (this.email == null) {
                lEquals = lEquals && (that.email == null);
            } else {
                lEquals = lEquals && this.email.equals(that.email);
            }
            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Starts at 17 and, for each of the twelve fields in turn, multiplies by 37 and adds the
     * field's hash, or 0 for a null field. With all fields null, the result is 17 multiplied by 37
     * twelve times, wrapping in int arithmetic. Equal values agree on every field, so they always
     * get the same hash.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37 * result + ((this.entityVersion != null) ? this.entityVersion.hashCode() : 0);
        result = 37 * result + ((this.name != null) ? this.name.hashCode() : 0);
        result = 37 * result + ((this.addr1 != null) ? this.addr1.hashCode() : 0);
        result = 37 * result + ((this.addr2 != null) ? this.addr2.hashCode() : 0);
        result = 37 * result + ((this.city != null) ? this.city.hashCode() : 0);
        result = 37 * result + ((this.state != null) ? this.state.hashCode() : 0);
        result = 37 * result + ((this.zip != null) ? this.zip.hashCode() : 0);
        result = 37 * result + ((this.country != null) ? this.country.hashCode() : 0);
        result = 37 * result + ((this.phone != null) ? this.phone.hashCode() : 0);
        result = 37 * result + ((this.fax != null) ? this.fax.hashCode() : 0);
        result = 37 * result + ((this.email != null) ? this.email.hashCode() : 0);
        return result;
    }
}
