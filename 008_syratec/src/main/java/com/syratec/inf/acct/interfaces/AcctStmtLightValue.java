package com.syratec.inf.acct.interfaces;

import java.io.Serializable;

/**
 * Class AcctStmtLightValue
 *
 */
public class AcctStmtLightValue implements Serializable {

    // primary key fields
    private Long id;
    private boolean idHasBeenSet = false;

    // attribute fields
    private long stmtId;
    private boolean stmtIdHasBeenSet = false;
    private double startingBalance;
    private boolean startingBalanceHasBeenSet = false;
    private double endingBalance;
    private boolean endingBalanceHasBeenSet = false;
    private double periodTotal;
    private boolean periodTotalHasBeenSet = false;

    // other fields
    private Long pk;

    /**
     * Empty constructor
     */
    public AcctStmtLightValue() {
    }

    /**
     * Constructor for all fields
     */
    public AcctStmtLightValue(Long id, 
            long stmtId, 
            double startingBalance, 
            double endingBalance, 
            double periodTotal) {
        // set primary key values
        this.id = id;
        // The all-fields constructor sets every flag to true, so a caller cannot build a partly
        // set object this way.
        idHasBeenSet = true;

        // set attributes
        this.stmtId = stmtId;
        stmtIdHasBeenSet = true;
        this.startingBalance = startingBalance;
        startingBalanceHasBeenSet = true;
        this.endingBalance = endingBalance;
        endingBalanceHasBeenSet = true;
        this.periodTotal = periodTotal;
        periodTotalHasBeenSet = true;

        // other fields
        pk = getId();
    }

    /**
     * Copy constructor
     */
    public AcctStmtLightValue(AcctStmtLightValue otherValue) {
        // copy primary key
        id = otherValue.id;
        // The copy marks all fields as set regardless of the source object's flags.
        idHasBeenSet = true;

        // copy attributes
        stmtId = otherValue.stmtId;
        stmtIdHasBeenSet = true;
        startingBalance = otherValue.startingBalance;
        startingBalanceHasBeenSet = true;
        endingBalance = otherValue.endingBalance;
        endingBalanceHasBeenSet = true;
        periodTotal = otherValue.periodTotal;
        periodTotalHasBeenSet = true;

        // other fields
        pk = getId();
    }

    /**
     * Get primary key object
     */
    public Long getPrimaryKey() {
        // Returns the mirror of id; setId and setPrimaryKey keep the two equal.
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
        // pk is updated together with id so that getPrimaryKey returns the new value.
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
     * Getter for stmtId field
     *
     * @return value of stmtId field
     */
    public long getStmtId() {
        return stmtId;
    }

    /**
     * Setter for stmtId field
     *
     * @param newValue long value
     */
    public void setStmtId(long newValue) {
        stmtId = newValue;
        stmtIdHasBeenSet = true;
    }

    /**
     * "set" status determination for stmtId field
     *
     * @return boolean true if field has value been set
     */
    public boolean stmtIdHasBeenSet() {
        return stmtIdHasBeenSet;
    }

    /**
     * Getter for startingBalance field
     *
     * @return value of startingBalance field
     */
    public double getStartingBalance() {
        return startingBalance;
    }

    /**
     * Setter for startingBalance field
     *
     * @param newValue double value
     */
    public void setStartingBalance(double newValue) {
        startingBalance = newValue;
        startingBalanceHasBeenSet = true;
    }

    /**
     * "set" status determination for startingBalance field
     *
     * @return boolean true if field has value been set
     */
    public boolean startingBalanceHasBeenSet() {
        return startingBalanceHasBeenSet;
    }

    /**
     * Getter for endingBalance field
     *
     * @return value of endingBalance field
     */
    public double getEndingBalance() {
        return endingBalance;
    }

    /**
     * Setter for endingBalance field
     *
     * @param newValue double value
     */
    public void setEndingBalance(double newValue) {
        endingBalance = newValue;
        endingBalanceHasBeenSet = true;
    }

    /**
     * "set" status determination for endingBalance field
     *
     * @return boolean true if field has value been set
     */
    public boolean endingBalanceHasBeenSet() {
        return endingBalanceHasBeenSet;
    }

    /**
     * Getter for periodTotal field
     *
     * @return value of periodTotal field
     */
    public double getPeriodTotal() {
        return periodTotal;
    }

    /**
     * Setter for periodTotal field
     *
     * @param newValue double value
     */
    public void setPeriodTotal(double newValue) {
        periodTotal = newValue;
        periodTotalHasBeenSet = true;
    }

    /**
     * "set" status determination for periodTotal field
     *
     * @return boolean true if field has value been set
     */
    public boolean periodTotalHasBeenSet() {
        return periodTotalHasBeenSet;
    }

    /**
     * Value object string builder
     *
     * @return String value object string
     */
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId() + " stmtId=" + getStmtId() + " startingBalance=" + getStartingBalance() + " endingBalance=" + getEndingBalance() + " periodTotal=" + getPeriodTotal());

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
            // Without an id set, this object is equal to nothing but itself, whatever its balances
            // are.
            return false;
        }

        if (other instanceof AcctStmtLightValue) {
            AcctStmtLightValue that = (AcctStmtLightValue) other;

            // No identity on comparison means forget it
            if (!that.hasIdentity()) {
                return false;
            }

            boolean lEquals = true;

            // if id are not null, check for equality
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                // Two null ids compare as equal; a null id and a non-null id do not.
                lEquals = lEquals && (this.id.equals(that.id));
            }
            // Besides the id, stmtId and all three balances must match exactly for the objects to
            // be equal.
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
        if (other instanceof AcctStmtLightValue) {
            AcctStmtLightValue that = (AcctStmtLightValue) other;
            boolean lEquals = true;

            lEquals = lEquals && (this.stmtId == that.stmtId);
            // The balances are compared with ==, so NaN is never equal to itself, and 0.0 equals
            // -0.0 even though their hash parts differ.
            lEquals = lEquals && (this.startingBalance == that.startingBalance);
            lEquals = lEquals && (this.endingBalance == that.endingBalance);
            lEquals = lEquals && (this.periodTotal == that.periodTotal);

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
        result = 37 * result + (id != null ? id.hashCode() : 0);
        // The long stmtId is folded by XOR-ing its upper and lower 32 bits; for example 2^32 + 1
        // gives 1 ^ 1 = 0.
        result = 37 * result + (int) (stmtId ^ (stmtId >>> 32));
        f = Double.doubleToLongBits(startingBalance);
        result = 37 * result + (int) (f ^ (f >>> 32));
        f = Double.doubleToLongBits(endingBalance);
        result = 37 * result + (int) (f ^ (f >>> 32));
        f = Double.doubleToLongBits(periodTotal);
        // Every field that equals compares is also in the hash, so objects that are equal get the
        // same hash, except for the zero-sign case noted above.
        result = 37 * result + (int) (f ^ (f >>> 32));
        return result;
    }

}
