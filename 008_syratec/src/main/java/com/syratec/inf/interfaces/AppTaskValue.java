/*
 * Carries one task record as a serializable value object: id, name, status id, schedule id, a data
 * string and an attached AppAuxEntityValue, each paired with a flag that records whether it was
 * ever assigned. Constructors and setters write a field and raise its flag. setId and
 * setPrimaryKey keep id and pk equal, so getId and getPrimaryKey report the same value. equals
 * needs both objects to have a flagged id, then compares id and hands the other fields to
 * isIdentical; hashCode mixes all six fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 *	AppTaskValue is a representation of AppTask row. AppTaskValue can be used to transfer traffic between EJB layers
 */
public class AppTaskValue
    extends NamedValue
    implements Serializable, NamedIdObject<Long>
{
    private Long id; // identity
    /**
     * Flags start false and nothing here lowers them, so once a field is set, by constructor or
     * setter, its flag stays true even if the value assigned was null.
     */
    private boolean idHasBeenSet = false;
    private String name;
    private boolean nameHasBeenSet = false;
    /**
     * Primitive long, so it defaults to 0 and can never be null; isIdentical compares it with ==
     * and hashCode folds its two 32-bit halves.
     */
    private long appScheduleStatusId;
    private boolean appScheduleStatusIdHasBeenSet = false;
    /**
     * No setter exists for this field; only the two argument-taking constructors assign it.
     */
    private Long appScheduleId;
    private boolean appScheduleIdHasBeenSet = false;
    private String data;
    private boolean dataHasBeenSet = false;
    /**
     * Assigned by the copy constructor and setAppAuxEntity but not by the five-argument
     * constructor; it takes part in isIdentical and hashCode but is left out of toString.
     */
    private AppAuxEntityValue appAuxEntity;
    private boolean appAuxEntityHasBeenSet = false;
    /**
     * Mirrors id; every path that writes id also writes pk.
     */
    private Long pk; // primary key

    public AppTaskValue()
    {
    }

    /**
     * pk is copied from id at the end, so id must already be assigned when getId() runs.
     */
    public AppTaskValue(Long id, 
                        String name, 
                        long appScheduleStatusId, 
                        Long appScheduleId, 
                        String data)
    {
        this.id = id;
        this.idHasBeenSet = true;
        this.name = name;
        this.nameHasBeenSet = true;
        this.appScheduleStatusId = appScheduleStatusId;
        this.appScheduleStatusIdHasBeenSet = true;
        this.appScheduleId = appScheduleId;
        this.appScheduleIdHasBeenSet = true;
        this.data = data;
        this.dataHasBeenSet = true;
        this.pk = getId();
    }

    /**
     * Reference copy: the new object shares the same String and AppAuxEntityValue instances as
     * otherValue. Every flag is raised whatever otherValue's flags were, and a null otherValue
     * throws NullPointerException.
     */
    public AppTaskValue(AppTaskValue otherValue)
    {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        this.appScheduleStatusId = otherValue.appScheduleStatusId;
        this.appScheduleStatusIdHasBeenSet = true;
        this.appScheduleId = otherValue.appScheduleId;
        this.appScheduleIdHasBeenSet = true;
        this.data = otherValue.data;
        this.dataHasBeenSet = true;
        this.appAuxEntity = otherValue.appAuxEntity;
        this.appAuxEntityHasBeenSet = true;
        this.pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * setId writes pk a second time with the same value, so id, pk and the id flag all end up in
     * step.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        setId(pk);
    }

    public Long getId()
    {
      return id;
    }

    public void setId(Long id)
    {
        this.id = id;
        this.idHasBeenSet = true;
        this.pk = id;
    }

    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
        this.name = name;
        this.nameHasBeenSet = true;
    }

    public boolean nameHasBeenSet() {
        return nameHasBeenSet;
    }

    public long getAppScheduleStatusId()
    {
      return appScheduleStatusId;
    }

    public void setAppScheduleStatusId(long appScheduleStatusId)
    {
        this.appScheduleStatusId = appScheduleStatusId;
        this.appScheduleStatusIdHasBeenSet = true;
    }

    public boolean appScheduleStatusIdHasBeenSet() {
        return appScheduleStatusIdHasBeenSet;
    }

    public Long getAppScheduleId()
    {
      return appScheduleId;
    }

    public String getData()
    {
      return data;
    }

    public void setData(String data)
    {
        this.data = data;
        this.dataHasBeenSet = true;
    }

    public boolean dataHasBeenSet() {
        return dataHasBeenSet;
    }

    public AppAuxEntityValue getAppAuxEntity() {
      return appAuxEntity;
    }

    public void setAppAuxEntity(AppAuxEntityValue appAuxEntity) {
        this.appAuxEntity = appAuxEntity;
        this.appAuxEntityHasBeenSet = true;
    }

    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId() + " " +
            "name=" + getName() + " " +
            "appScheduleStatusId=" + getAppScheduleStatusId() + " " +
            "appScheduleId=" + getAppScheduleId() + " " +
            "data=" + getData());

        str.append('}');
        return(str.toString());
    }

    /**
     * An object built with the no-argument constructor has no identity until setId or
     * setPrimaryKey is called.
     */
    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Without an assigned id, the object equals nothing but itself, even another object with
        // identical field values.
        if (!hasIdentity()) {
            return false;
        }
        if (other instanceof AppTaskValue) {
            AppTaskValue that = (AppTaskValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && (this.id.equals(that.id));
            }
            // isIdentical skips id, so callers can use it alone to compare the contents of two
            // records that have different ids.
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        }
        return false;
    }

    public boolean isIdentical(Object other) {
        if (other instanceof AppTaskValue) {
            AppTaskValue that = (AppTaskValue) other;
            boolean lEquals = true;
            if (this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && (this.name.equals(that.name));
            }
            lEquals = lEquals && (this.appScheduleStatusId == that.appScheduleStatusId);
            if (this.appScheduleId == null) {
                lEquals = lEquals && (that.appScheduleId == null);
            } else {
                lEquals = lEquals && (this.appScheduleId.equals(that.appScheduleId));
            }
            if (this.data == null) {
                lEquals = lEquals && (that.data == null);
            } else {
                lEquals = lEquals && (this.data.equals(that.data));
            }
            if (this.appAuxEntity == null) {
                lEquals = lEquals && (that.appAuxEntity == null);
            } else {
                lEquals = lEquals && (this.appAuxEntity.equals(that.appAuxEntity));
            }
            return lEquals;
        }
        return false;
    }

    /**
     * Equal objects have equal fields in all six positions, so they always produce the same hash.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37 * result + ((this.name != null) ? this.name.hashCode() : 0);
        // Same folding as Long.hashCode; for a status id of 5 the high half is 0 and the term adds
        // 5.
        result = 37 * result + (int)(this.appScheduleStatusId ^ (this.appScheduleStatusId >>> 32));
        result = 37 * result + ((this.appScheduleId != null) ? this.appScheduleId.hashCode() : 0);
        result = 37 * result + ((this.data != null) ? this.data.hashCode() : 0);
        result = 37 * result + ((this.appAuxEntity != null) ? this.appAuxEntity.hashCode() : 0);
        return result;
    }

}
