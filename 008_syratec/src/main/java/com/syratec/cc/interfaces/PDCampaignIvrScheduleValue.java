/*
 * Value object holding a name and an ivrSchedule string under a Long id; the copy constructor
 * takes all three fields from another instance. An instance without an id equals only itself. Two
 * instances with ids are equal when the ids match and isIdentical agrees on name and schedule.
 * isIdentical ignores id and compares content alone.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

public class PDCampaignIvrScheduleValue extends NamedValue implements Serializable, NamedIdObject<Long> {
    /**
     * The getName and setName overrides read and write this class's own name field.
     */
    private Long id;
    private String name;
    private String ivrSchedule;

    public PDCampaignIvrScheduleValue() {
    }

    public PDCampaignIvrScheduleValue(Long id, String name, String ivrSchedule) {
        this.id = id;
        this.name = name;
        this.ivrSchedule = ivrSchedule;
    }

    /**
     * Throws NullPointerException when otherValue is null. The strings are shared, which is
     * harmless because String is immutable.
     */
    public PDCampaignIvrScheduleValue(PDCampaignIvrScheduleValue otherValue) {
        this.id = otherValue.id;
        this.name = otherValue.name;
        this.ivrSchedule = otherValue.ivrSchedule;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getIvrSchedule() {
        return ivrSchedule;
    }

    public void setIvrSchedule(String ivrSchedule) {
        this.ivrSchedule = ivrSchedule;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(256);
        out.append("id=");
        out.append(getId());
        out.append(" name=");
        out.append(getName());
        out.append(" ivrSchedule=");
        out.append(getIvrSchedule());
        out.append('}');
        return out.toString();
    }

    /**
     * Identity means a non-null id; equals requires it on both sides.
     */
    protected boolean hasIdentity() {
        return id != null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // This check runs before the type test, so an instance without an id never equals another
        // object, even one with identical fields.
        if (!hasIdentity()) {
            return false;
        }

        if (other instanceof PDCampaignIvrScheduleValue) {
            PDCampaignIvrScheduleValue that = (PDCampaignIvrScheduleValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;

            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && (this.id.equals(that.id));
            }
            // For example, ids 4 and 4 with names "A" and "a" fail here, because the name
            // comparison is case-sensitive.
            lEquals = lEquals && this.isIdentical(that);
            return lEquals;
        }
        return false;
    }

    /**
     * Compares only name and ivrSchedule; each pair matches when both are null or equal, and
     * anything that is not this type gives false.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof PDCampaignIvrScheduleValue) {
            PDCampaignIvrScheduleValue that = (PDCampaignIvrScheduleValue) other;
            boolean lEquals = true;

            if (this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && (this.name.equals(that.name));
            }

            if (this.ivrSchedule == null) {
                lEquals = lEquals && (that.ivrSchedule == null);
            } else {
                lEquals = lEquals && (this.ivrSchedule.equals(that.ivrSchedule));
            }

            return lEquals;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Seeds with 17 and folds in id, name and ivrSchedule with multiplier 37, nulls adding 0.
        // Equal instances share all three fields, so their hashes agree.
        int result = 17;
        result = 37 * result + (id != null ? id.hashCode() : 0);
        result = 37 * result + (name != null ? name.hashCode() : 0);
        result = 37 * result + (ivrSchedule != null ? ivrSchedule.hashCode() : 0);
        return result;
    }
}
