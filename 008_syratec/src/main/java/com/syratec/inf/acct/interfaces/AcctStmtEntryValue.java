package com.syratec.inf.acct.interfaces;

import java.io.Serializable;

/**
 * Class AcctStmtEntryValue
 *
 */
public class AcctStmtEntryValue implements Serializable {

    // primary key fields
    private Long id;
    /**
     * Each value field has a paired flag that records whether a setter or constructor assigned it,
     * so an explicit zero, false or null can be told apart from a field never touched.
     */
    private boolean idHasBeenSet = false;

    // attribute fields
    private String category;
    private boolean categoryHasBeenSet = false;
    private double unitCost;
    private boolean unitCostHasBeenSet = false;
    private double units;
    private boolean unitsHasBeenSet = false;

    // other fields
    private Long pk;

    /**
     * Empty constructor
     */
    public AcctStmtEntryValue() {
    }

    /**
     * Constructor for all fields
     */
    public AcctStmtEntryValue(Long id, 
            String category, 
            double unitCost, 
            double units) {
        // set primary key values
        this.id = id;
        // Both constructors mark every field as set, even when the value passed is null or zero;
        // only the empty constructor leaves the flags false.
        idHasBeenSet = true;

        // set attributes
        this.category = category;
        categoryHasBeenSet = true;
        this.unitCost = unitCost;
        unitCostHasBeenSet = true;
        this.units = units;
        unitsHasBeenSet = true;

        // other fields
        pk = getId();
    }

    /**
     * Copy constructor
     */
    public AcctStmtEntryValue(AcctStmtEntryValue otherValue) {
        // copy primary key
        id = otherValue.id;
        // The copy takes the other object's values but not its flags: every flag becomes true here
        // even if the source had never set that field.
        idHasBeenSet = true;

        // copy attributes
        category = otherValue.category;
        categoryHasBeenSet = true;
        unitCost = otherValue.unitCost;
        unitCostHasBeenSet = true;
        units = otherValue.units;
        unitsHasBeenSet = true;

        // other fields
        pk = getId();
    }

    /**
     * Get primary key object
     */
    public Long getPrimaryKey() {
        // pk mirrors id; setId and setPrimaryKey both update it, so the two stay equal as long as
        // id is only changed through those setters.
        return pk;
    }

    /**
     * Set primary key object
     */
    public void setPrimaryKey(Long pk) {
        // set the object
        this.pk = pk;

        // and the fields
        // set id
        setId(pk);
    }

    /**
     * Getter for id field
     *
     * @return value of id field
     */
    public Long getId() {
        return id;
    }

    /**
     * Setter for id field
     *
     * @param newValue Long value
     */
    public void setId(Long newValue) {
        id = newValue;
        idHasBeenSet = true;
        // Keeping pk in step here means setPrimaryKey can simply delegate to this setter and
        // getPrimaryKey always returns the current id.
        pk = newValue;
    }

    /**
     * "set" status determination for id field
     *
     * @return boolean true if field has value been set
     */
    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    /**
     * Getter for category field
     *
     * @return value of category field
     */
    public String getCategory() {
        return category;
    }

    /**
     * Setter for category field
     *
     * @param newValue String value
     */
    public void setCategory(String newValue) {
        category = newValue;
        categoryHasBeenSet = true;
    }

    /**
     * "set" status determination for category field
     *
     * @return boolean true if field has value been set
     */
    public boolean categoryHasBeenSet() {
        return categoryHasBeenSet;
    }

    /**
     * Getter for unitCost field
     *
     * @return value of unitCost field
     */
    public double getUnitCost() {
        return unitCost;
    }

    /**
     * Setter for unitCost field
     *
     * @param newValue double value
     */
    public void setUnitCost(double newValue) {
        unitCost = newValue;
        unitCostHasBeenSet = true;
    }

    /**
     * "set" status determination for unitCost field
     *
     * @return boolean true if field has value been set
     */
    public boolean unitCostHasBeenSet() {
        return unitCostHasBeenSet;
    }

    /**
     * Getter for units field
     *
     * @return value of units field
     */
    public double getUnits() {
        return units;
    }

    /**
     * Setter for units field
     *
     * @param newValue double value
     */
    public void setUnits(double newValue) {
        units = newValue;
        unitsHasBeenSet = true;
    }

    /**
     * "set" status determination for units field
     *
     * @return boolean true if field has value been set
     */
    public boolean unitsHasBeenSet() {
        return unitsHasBeenSet;
    }

    /**
     * Value object string builder
     *
     * @return String value object string
     */
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId() + " category=" + getCategory() + " unitCost=" + getUnitCost() + " units=" + getUnits());

        str.append('}');
        return str.toString();
    }

    /**
     * Identity check
     *
     * @return boolean of has / does not have identity
     */
    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    /**
     * Identity check
     *
     * @return boolean of equal / not equal
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // No identity means forget it
        if (!hasIdentity()) {
            // An object whose id was never set is equal only to itself, so it will not match a
            // copy that holds the same values.
            return false;
        }

        if (other instanceof AcctStmtEntryValue) {
            AcctStmtEntryValue that = (AcctStmtEntryValue) other;

            // No identity on comparison means forget it
            if (!that.hasIdentity()) {
                return false;
            }

            boolean lEquals = true;

            // if id are not null, check for equality
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                // Ids are compared with Long.equals, so two null ids count as equal, but a null id
                // never equals a non-null one.
                lEquals = lEquals && (this.id.equals(that.id));
            }
            // Equality needs both the same id and identical attributes; two objects with the same
            // id but a different category or amount are not equal.
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Equality check for all fields
     *
     * @return boolean of equal / not equal
     */
    public boolean isIdentical(Object other) {
        if (other instanceof AcctStmtEntryValue) {
            AcctStmtEntryValue that = (AcctStmtEntryValue) other;
            boolean lEquals = true;

            // if categorys are not null, check for equality
            if (this.category == null) {
                lEquals = lEquals && (that.category == null);
            } else {
                lEquals = lEquals && (this.category.equals(that.category));
            }
            // Plain == on doubles means NaN never equals itself, while 0.0 and -0.0 are equal;
            // hashCode uses the bit patterns, so those two zeros can hash differently.
            lEquals = lEquals && (this.unitCost == that.unitCost);
            lEquals = lEquals && (this.units == that.units);

            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Hashcode builder
     *
     * @return int hashcode
     */
    public int hashCode() {
        int result;
        long f;
        result = 17;
        // The id and every attribute go into the hash, matching equals, which also compares them
        // all; the flags are left out of both.
        result = 37 * result + (id != null ? id.hashCode() : 0);
        result = 37 * result + (category != null ? category.hashCode() : 0);
        f = Double.doubleToLongBits(unitCost);
        // A double is folded to an int by XOR-ing the high and low 32 bits of its bit pattern, the
        // same way Double.hashCode does.
        result = 37 * result + (int) (f ^ (f >>> 32));
        f = Double.doubleToLongBits(units);
        result = 37 * result + (int) (f ^ (f >>> 32));
        return result;
    }

}
