/*
 * Serializable data holder for one provider pattern: id, pattern, output and order id, each paired
 * with a flag that records whether it has been set. pk mirrors id, because setId and setPrimaryKey
 * each assign both. The getters it overrides let it inherit pattern matching, transformation and
 * order-id sorting from SipProviderPatternsValueBase. equals requires both sides to have an id set
 * and then compares all four fields, while isIdentical ignores the id.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class SipProviderPatternsValue extends SipProviderPatternsValueBase implements Serializable {
    private Long id;
    /**
     * Each flag starts false and becomes true on its setter or in either full constructor. Nothing
     * resets a flag.
     */
    private boolean idHasBeenSet = false;
    private String pattern;
    private boolean patternHasBeenSet = false;
    private String output;
    private boolean outputHasBeenSet = false;
    private int orderId;
    private boolean orderIdHasBeenSet = false;
    /**
     * Kept equal to id, because every path that assigns one also assigns the other.
     */
    private Long pk;

    /**
     * All flags stay false, so until setId or setPrimaryKey is called, such a value equals only
     * itself.
     */
    public SipProviderPatternsValue() {
    }

    public SipProviderPatternsValue(Long id, String pattern, String output, int orderId) {
        this.id = id;
        idHasBeenSet = true;
        this.pattern = pattern;
        patternHasBeenSet = true;
        this.output = output;
        outputHasBeenSet = true;
        this.orderId = orderId;
        orderIdHasBeenSet = true;
        // getId() returns the id just assigned, so pk starts equal to id.
        pk = getId();
    }

    /**
     * Copies the fields directly but marks every flag true, whatever otherValue's flags were. A
     * null argument throws NullPointerException.
     */
    public SipProviderPatternsValue(SipProviderPatternsValue otherValue) {
        this.id = otherValue.id;
        idHasBeenSet = true;
        this.pattern = otherValue.pattern;
        patternHasBeenSet = true;
        this.output = otherValue.output;
        outputHasBeenSet = true;
        this.orderId = otherValue.orderId;
        orderIdHasBeenSet = true;
        pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * setId assigns pk again with the same value, and it also marks the id as set.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        setId(pk);
    }

    public Long getId() {

        return id;
    }

    /**
     * Even a null id sets the flag, so it still counts as an identity in equals.
     */
    public void setId(Long id) {
        this.id = id;
        idHasBeenSet = true;
        pk = id;
    }

    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    @Override
	public String getPattern() {

        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
        patternHasBeenSet = true;
    }

    public boolean patternHasBeenSet() {
        return patternHasBeenSet;
    }

    @Override
	public String getOutput() {

        return output;
    }

    public void setOutput(String output) {
        this.output = output;
        outputHasBeenSet = true;
    }

    public boolean outputHasBeenSet() {
        return outputHasBeenSet;
    }

    @Override
	public int getOrderId() {

        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
        orderIdHasBeenSet = true;
    }

    public boolean orderIdHasBeenSet() {
        return orderIdHasBeenSet;
    }

    @Override
	public String toString() {
        StringBuffer buffer = new StringBuffer("{");
        // For id 5, pattern NXX, output 9{IN} and order 2, this yields {id=5 pattern=NXX
        // output=9{IN} orderId=2}.
        buffer.append("id" + "=" + getId()).append(" ").append("pattern" + "=" + getPattern()).append(" ").append("output" + "=" + getOutput()).append(" ").append("orderId" + "=" + getOrderId());
        buffer.append('}');
        return buffer.toString();
    }

    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    @Override
	public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // With no id set, this value equals no other object, not even an identical copy.
        if (!hasIdentity()) {
            return false;
        }
        if (other instanceof SipProviderPatternsValue) {
            SipProviderPatternsValue that = (SipProviderPatternsValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            // Two null ids count as equal.
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }

            // Once the ids match, the remaining fields must match as well.
            lEquals = lEquals && isIdentical(that);

            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * Compares all fields except the id.
     */
    public boolean isIdentical(Object other) {
        // Returns false for null and for other types, and ignores both the id and the set flags.
        if (other instanceof SipProviderPatternsValue) {
            SipProviderPatternsValue that = (SipProviderPatternsValue) other;
            boolean lEquals = true;

            if (this.pattern == null) {
                lEquals = lEquals && (that.pattern == null);
            } else {
                lEquals = lEquals && this.pattern.equals(that.pattern);
            }

            if (this.output == null) {
                lEquals = lEquals && (that.output == null);
            } else {
                lEquals = lEquals && this.output.equals(that.output);
            }

            lEquals = lEquals && (this.orderId == that.orderId);

            return lEquals;
        } else {
            return false;
        }

    }

    /**
     * Combines the same four fields as equals using 17 and 37, so equal values hash alike. For
     * example, with every field null and order 0 the result is 17·37⁴ = 31860737.
     */
    @Override
	public int hashCode() {
        int result = 17;
        result = 37 * result + (id != null ? id.hashCode() : 0);
        result = 37 * result + (pattern != null ? pattern.hashCode() : 0);
        result = 37 * result + (output != null ? output.hashCode() : 0);
        result = 37 * result + orderId;
        return result;
    }
}
