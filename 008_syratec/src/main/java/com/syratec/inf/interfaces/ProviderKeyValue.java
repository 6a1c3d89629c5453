package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * Holds the key of a ProviderLocal,
 * allowing for easy detachment outside the container
 */
public class ProviderKeyValue
        implements Serializable {
    /**
     * The id and pk fields always hold the same value. Every constructor and setter writes both of
     * them.
     */
    private Long id;
    /**
     * This separates "never set" from "explicitly set to null". equals depends on that difference.
     */
    private boolean idHasBeenSet = false;
    private Long pk;

    /**
     * Blank constructor
     */
    public ProviderKeyValue() {
    }

    /**
     * Use this when you only need to send the key fields to identify an object
     *
     * @param id
     *
     */
    public ProviderKeyValue(Long id) {
        this.id = id;
        idHasBeenSet = true;
        // This mirrors id into pk, so getPrimaryKey and getId agree from construction onward.
        pk = getId();
    }

    /**
     * Shallow copy of key value object
     *
     * @param otherValue
     *
     */
    public ProviderKeyValue(ProviderKeyValue otherValue) {
        this.id = otherValue.id;
        // The copy counts as identified even when otherValue's id was never set. Only the id value
        // is copied, not the flag.
        idHasBeenSet = true;
        pk = getId();
    }

    /**
     * Get the primary key for this record
     *
     * @return primary key
     *
     */
    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Set the primary key for this record
     *
     * @param pk
     *            primary key
     *
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        // setId assigns pk again with the same value and marks the id as set.
        setId(pk);
    }

    /**
     * Getter for Id
     *
     * @return getId
     */
    public Long getId() {
        return id;
    }

    /**
     * Setter for id
     *
     * @param id
     */
    public void setId(Long id) {
        this.id = id;
        idHasBeenSet = true;
        // Keeping pk in step here means setId and setPrimaryKey can be used interchangeably.
        pk = this.id;
    }

    /**
     * Tells whether `id' has been set, either through a constructor or
     * <code>setId</code>, even if its value is null
     *
     * @return the value of idHasBeenSet
     */
    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    /**
     * Returns a string implementation of this class
     *
     * @return {id=value}
     *
     */
    @Override
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId());

        str.append('}');
        return str.toString();
    }

    /**
     * @return true if this class is "identifiable" - to identify an object
     *         needs an ID or a value for a attribute that acts like an ID
     */
    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    /**
     * Override of equals method
     *
     * @param other
     * @return boolean
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An object without identity equals only itself. Two fresh blank instances are never
        // equal.
        if (!hasIdentity()) {
            return false;
        }
        if (other instanceof ProviderKeyValue) {
            ProviderKeyValue that = (ProviderKeyValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            // A null id equals another null id, but only when both ids were explicitly set.
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }
            // isIdentical always returns true for a ProviderKeyValue, so equality comes down to
            // the id alone.
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Compares non-idfields for equality
     *
     * @param other
     * @return boolean
     */
    public boolean isIdentical(Object other) {
        if (other instanceof ProviderKeyValue) {
            ProviderKeyValue that = (ProviderKeyValue) other;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Overide of hashCode
     *
     * @return int
     */
    @Override
    public int hashCode() {
        int result = 17;
        // This hashes only the id, which is consistent with equals. A null id gives 37 * 17 = 629.
        result = 37 * result + ((id != null) ? id.hashCode() : 0);
        return result;
    }

}
