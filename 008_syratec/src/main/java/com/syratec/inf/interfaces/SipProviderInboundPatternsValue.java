/*
 * Serializable snapshot of a SIP provider inbound pattern's id, pattern, output and order id, each
 * paired with a flag recording whether it was assigned. It extends the shared patterns value base,
 * and its pattern, output and order-id getters override members of that base, so code typed
 * against the base reads these fields. pk mirrors id through the value constructors and the id and
 * primary-key setters. Equality needs identity on both sides plus matching ids and content, and
 * hashCode mixes id with all content.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class SipProviderInboundPatternsValue extends SipProviderPatternsValueBase implements Serializable
{
    private java.lang.Long id;
    private boolean idHasBeenSet = false;
    private java.lang.String pattern;
    private boolean patternHasBeenSet = false;
    private java.lang.String output;
    private boolean outputHasBeenSet = false;
    private int orderId;
    /**
     * Each flag starts false and turns true on any setter call, null included. None is ever
     * cleared.
     */
    private boolean orderIdHasBeenSet = false;

    private java.lang.Long pk;


    public SipProviderInboundPatternsValue()
    {
    }

    /**
     * Sets every flag, so the result has identity even when id is null.
     */
    public SipProviderInboundPatternsValue(
        java.lang.Long id, java.lang.String pattern, java.lang.String output, int orderId)
    {
        this.id = id;
        this.idHasBeenSet = true;
        this.pattern = pattern;
        this.patternHasBeenSet = true;
        this.output = output;
        this.outputHasBeenSet = true;
        this.orderId = orderId;
        this.orderIdHasBeenSet = true;
        pk = this.getId();               
    }

    /**
     * Assigns the four fields declared here and marks all of them set, whatever the source's flags
     * were. A null argument throws NullPointerException.
     */
    public SipProviderInboundPatternsValue(SipProviderInboundPatternsValue otherValue)
    {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.pattern = otherValue.pattern;
        this.patternHasBeenSet = true;
        this.output = otherValue.output;
        this.outputHasBeenSet = true;
        this.orderId = otherValue.orderId;
        this.orderIdHasBeenSet = true;
        pk = this.getId();               
    }


    public java.lang.Long getPrimaryKey()
    {
        return pk;
    }

    /**
     * Delegates to setId, so id, pk and the id flag all change together.
     */
    public void setPrimaryKey(java.lang.Long pk)
    {
        this.pk = pk;
        this.setId(pk);
    }


    public java.lang.Long getId()
    {
        return this.id;
    }

    public void setId(java.lang.Long id)
    {
        this.id = id;
        this.idHasBeenSet = true;
        pk = id;
    }

    public boolean idHasBeenSet()
    {
        return idHasBeenSet;
    }


    @Override
    public java.lang.String getPattern()
    {
        return this.pattern;
    }

    public void setPattern(java.lang.String pattern)
    {
        this.pattern = pattern;
        this.patternHasBeenSet = true;
    }

    public boolean patternHasBeenSet()
    {
        return patternHasBeenSet;
    }


    @Override
    public java.lang.String getOutput()
    {
        return this.output;
    }

    public void setOutput(java.lang.String output)
    {
        this.output = output;
        this.outputHasBeenSet = true;
    }

    public boolean outputHasBeenSet()
    {
        return outputHasBeenSet;
    }


    @Override
    public int getOrderId()
    {
        return this.orderId;
    }

    public void setOrderId(int orderId)
    {
        this.orderId = orderId;
        this.orderIdHasBeenSet = true;
    }

    public boolean orderIdHasBeenSet()
    {
        return orderIdHasBeenSet;
    }



    /**
     * Test for content equality.
     * @param other Other value object
     * @return <code>true</code> if content is the same, excluding identity.
     */
    public boolean isIdentical(Object other)
    {
        // Compares pattern and output null-safely and orderId by value. Because id is left out,
        // snapshots of different rows with equal content still match here.
        if (other instanceof SipProviderInboundPatternsValue) {

            SipProviderInboundPatternsValue that = (SipProviderInboundPatternsValue) other;


            boolean lEquals = true;

            if (this.pattern==null) {
                lEquals = lEquals && that.pattern==null;
            } else {
                lEquals = lEquals && this.pattern.equals(that.pattern);
            }
            if (this.output==null) {
                lEquals = lEquals && that.output==null;
            } else {
                lEquals = lEquals && this.output.equals(that.output);
            }
            lEquals = lEquals && this.orderId==that.orderId;

            return lEquals;

        }
        else
        {
            return false;
        }
    }

    @Override
    public String toString()
    {
        // Reads through the getters, so null fields print as "null".
        StringBuffer str = new StringBuffer("{");

        str.append("id=" + getId());
        str.append(" pattern=" + getPattern());
        str.append(" output=" + getOutput());
        str.append(" orderId=" + getOrderId());

        str.append('}');

        return str.toString();
    }

    protected boolean hasIdentity()
    {
        return idHasBeenSet;
    }

    /**
     * Test for equality.
     * @param other Object to test.
     * @return True if other is an instance of this class, both have an identity,
     * the identity values match and the content is identical.
     * False if other is null or is not an instance of this class.
     */
    @Override
    public boolean equals(Object other)
    {
        // Identity shortcut; it is the only way a value without an id can equal anything.
        if (this == other) {
            return true;
        }

        // Default: objects are different.
        if (!hasIdentity()) {
            return false;
        }

        if (other instanceof SipProviderInboundPatternsValue) {
            SipProviderInboundPatternsValue that=(SipProviderInboundPatternsValue) other;

            if (!that.hasIdentity()) {
                return false;
            }

            boolean lEquals = true;

            // Both ids being null counts as a match once both sides have identity.
            if (this.id==null) {
                lEquals = lEquals && that.id==null;
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }


            lEquals = lEquals && this.isIdentical(that);

            return lEquals;

        } else {
            return false;
        }

    }

    /**
     * Return a hash built from the identity and all content fields.
     */
    @Override
	public int hashCode()
	{
        int result;
		// Worked example: id 5L, pattern null, output null and orderId 2 give 17, then 634, 23458,
		// 867946 and finally 32114004.
		result = 17;
        result = 37 * result + ((id != null) ? id.hashCode() : 0);
        result = 37 * result + ((pattern != null) ? pattern.hashCode() : 0);
        result = 37 * result + ((output != null) ? output.hashCode() : 0);
        result = 37 * result + this.orderId;


        return result;
	}

}
