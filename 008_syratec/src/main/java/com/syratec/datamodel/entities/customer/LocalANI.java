package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.ForeignKey;

/**
 * Hibernate entity for one local ANI of an ANI group: the ANI shown for calls to an area code. An
 * area code has one ANI per group.
 */
@SuppressWarnings("serial")
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "local_ani", uniqueConstraints = @UniqueConstraint(name = "uk_area_code_group_fk", columnNames = {"area_code", "group_fk"}))
public class LocalANI extends IdEntity {

    public static final String IDENTITY_NAME = "LocalANI";

    private String ani;
    private String areaCode;
    // equals, hashCode and toString reach the group only through ANIGroup.getId(group).
    private ANIGroup group;

    // No-argument constructor for Hibernate.
    public LocalANI() {
    }

    public LocalANI(String ani, String areaCode, ANIGroup group) {
        this.ani = ani;
        this.areaCode = areaCode;
        this.group = group;
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "ani", nullable = false)
    public String getAni() {
        return ani;
    }

    public void setAni(String ani) {
        this.ani = ani;
    }

    @Column(name = "area_code", nullable = false)
    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    // Together with area_code this column is unique, so a group holds at most one ANI per area
    // code.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "group_fk", nullable = false)
    @ForeignKey(name = "fk_local_ani_group")
    public ANIGroup getGroup() {
        return group;
    }

    public void setGroup(ANIGroup group) {
        this.group = group;
    }

    /**
     * Equal when the ANI, the area code and the group's id are equal, whatever the row id: a value
     * removed from a group is matched to its row this way.
     */
    @Override
    public boolean equals(Object obj) {
        // The row id is left out: two unsaved LocalANIs with the same values are equal, and a
        // HashSet keeps only one of them. Changing ani, areaCode or group while the object sits in
        // a hash set strands it in the wrong bucket.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalANI)) {
            return false;
        }
        LocalANI other = (LocalANI) obj;
        return java.util.Objects.equals(ani, other.ani) && java.util.Objects.equals(areaCode, other.areaCode)
                && java.util.Objects.equals(ANIGroup.getId(group), ANIGroup.getId(other.group));
    }

    @Override
    public int hashCode() {
        // Built from the same three values as equals, so equal objects hash alike.
        return java.util.Objects.hash(ani, areaCode, ANIGroup.getId(group));
    }

    @Override
    public String toString() {
        // Shows the group by its id only.
        return "LocalANI[id=" + id + ", ani=" + ani + ", areaCode=" + areaCode + ", group=" + ANIGroup.getId(group) + "]";
    }
}
