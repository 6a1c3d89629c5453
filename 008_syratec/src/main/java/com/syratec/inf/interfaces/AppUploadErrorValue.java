/*
 * Carries one upload-error record, an id and a name, as a serializable value object, with a flag
 * per field recording whether it was assigned. setId and setPrimaryKey keep id and the pk field
 * equal. equals needs both sides to have a flagged id and then compares id plus name through
 * isIdentical; hashCode combines the same two fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 *	AppUploadErrorValue is a representation of AppUploadError row. AppUploadErrorValue can be used to transfer traffic between EJB layers
 */
public class AppUploadErrorValue
    extends NamedValue
    implements Serializable, NamedIdObject<Long>
{
    private Long id; // identity
    private boolean idHasBeenSet = false;
    private String name;
    private boolean nameHasBeenSet = false;
    /**
     * Mirrors id; the constructors, setId and setPrimaryKey write both.
     */
    private Long pk; // primary key

    public AppUploadErrorValue()
    {
    }

    public AppUploadErrorValue(Long id, String name)
    {
        this.id = id;
        this.idHasBeenSet = true;
        this.name = name;
        this.nameHasBeenSet = true;
        // getId() returns the id assigned just above, so pk starts equal to it.
        this.pk = getId();
    }

    /**
     * Every flag is raised whatever otherValue's flags were; a null otherValue throws
     * NullPointerException.
     */
    public AppUploadErrorValue(AppUploadErrorValue otherValue)
    {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        this.pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        // setId writes pk again with the same value, keeping id, pk and the id flag in step.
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

    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId() + " " +
            "name=" + getName());

        str.append('}');
        return(str.toString());
    }

    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An object with no assigned id equals only itself, even when its name matches.
        if (!hasIdentity()) {
            return false;
        }
        if (other instanceof AppUploadErrorValue) {
            AppUploadErrorValue that = (AppUploadErrorValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && (this.id.equals(that.id));
            }
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        }
        return false;
    }

    /**
     * Compares name only and ignores id; two null names count as equal.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof AppUploadErrorValue) {
            AppUploadErrorValue that = (AppUploadErrorValue) other;
            boolean lEquals = true;
            if (this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && (this.name.equals(that.name));
            }
            return lEquals;
        }
        return false;
    }

    /**
     * Example with id 1L and a null name: 17*37+1 = 630, then 630*37+0 = 23310.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37 * result + ((this.name != null) ? this.name.hashCode() : 0);
        return result;
    }

}
