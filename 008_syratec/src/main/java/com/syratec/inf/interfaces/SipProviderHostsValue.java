/*
 * Serializable snapshot of a SIP provider host's id, flags, URI, rank and calls per second. Each
 * field has a parallel has-been-set flag recording whether it was assigned. A separate pk field
 * mirrors id through both value constructors, setId and setPrimaryKey. Equality needs identity on
 * both sides: equals compares ids and then defers to isIdentical for content, while hashCode mixes
 * id and every content field.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class SipProviderHostsValue implements Serializable
{
    private java.lang.Long id;
    /**
     * Each has-been-set flag starts false and turns true on any setter call, even one passing null
     * or the current value. Nothing resets it.
     */
    private boolean idHasBeenSet = false;
    private int flags;
    private boolean flagsHasBeenSet = false;
    private java.lang.String uri;
    private boolean uriHasBeenSet = false;
    private int rank;
    private boolean rankHasBeenSet = false;
    private float cps;
    private boolean cpsHasBeenSet = false;

    /**
     * Holds the same value as id on every path that assigns either one.
     */
    private java.lang.Long pk;


    public SipProviderHostsValue()
    {
    }

    /**
     * Marks all five fields as set, so a value built here has identity even when id is null.
     */
    public SipProviderHostsValue(
        java.lang.Long id, int flags, java.lang.String uri, int rank, float cps)
    {
        this.id = id;
        this.idHasBeenSet = true;
        this.flags = flags;
        this.flagsHasBeenSet = true;
        this.uri = uri;
        this.uriHasBeenSet = true;
        this.rank = rank;
        this.rankHasBeenSet = true;
        this.cps = cps;
        this.cpsHasBeenSet = true;
        pk = this.getId();               
    }

    /**
     * Copies the values but marks every field as set regardless of the source's flags, so a copy
     * of a default-constructed value has identity. A null argument throws NullPointerException.
     */
    public SipProviderHostsValue(SipProviderHostsValue otherValue)
    {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.flags = otherValue.flags;
        this.flagsHasBeenSet = true;
        this.uri = otherValue.uri;
        this.uriHasBeenSet = true;
        this.rank = otherValue.rank;
        this.rankHasBeenSet = true;
        this.cps = otherValue.cps;
        this.cpsHasBeenSet = true;
        pk = this.getId();               
    }


    public java.lang.Long getPrimaryKey()
    {
        return pk;
    }

    /**
     * Goes through setId, which assigns pk again and marks id as set.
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


    public int getFlags()
    {
        return this.flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
        this.flagsHasBeenSet = true;
    }

    public boolean flagsHasBeenSet()
    {
        return flagsHasBeenSet;
    }


    public java.lang.String getUri()
    {
        return this.uri;
    }

    public void setUri(java.lang.String uri)
    {
        this.uri = uri;
        this.uriHasBeenSet = true;
    }

    public boolean uriHasBeenSet()
    {
        return uriHasBeenSet;
    }


    public int getRank()
    {
        return this.rank;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
        this.rankHasBeenSet = true;
    }

    public boolean rankHasBeenSet()
    {
        return rankHasBeenSet;
    }


    public float getCps()
    {
        return this.cps;
    }

    public void setCps(float cps)
    {
        this.cps = cps;
        this.cpsHasBeenSet = true;
    }

    public boolean cpsHasBeenSet()
    {
        return cpsHasBeenSet;
    }



    /**
     * Test for content equality.
     * @param other Other value object
     * @return <code>true</code> if content is the same, excluding identity.
     */
    public boolean isIdentical(Object other)
    {
        // Compares content only; id and the has-been-set flags are ignored. uri is compared
        // null-safely, and cps is compared with ==, so a NaN cps never matches.
        if (other instanceof SipProviderHostsValue) {

            SipProviderHostsValue that = (SipProviderHostsValue) other;


            boolean lEquals = true;

            lEquals = lEquals && this.flags==that.flags;
            if (this.uri==null) {
                lEquals = lEquals && that.uri==null;
            } else {
                lEquals = lEquals && this.uri.equals(that.uri);
            }
            lEquals = lEquals && this.rank==that.rank;
            lEquals = lEquals && this.cps==that.cps;

            return lEquals;

        }
        else
        {
            return false;
        }
    }

    /**
     * Reads through the getters, so a null id or uri prints as "null".
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer("{");

        str.append("id=" + getId());
        str.append(" flags=" + getFlags());
        str.append(" uri=" + getUri());
        str.append(" rank=" + getRank());
        str.append(" cps=" + getCps());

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
    public boolean equals(Object other)
    {
        // This is the only check that lets a value without identity equal anything, namely itself.
        if (this == other) {
            return true;
        }

        // Default: objects are different.
        if (!hasIdentity()) {
            // A default-constructed value lands here until setId or setPrimaryKey is called.
            return false;
        }

        if (other instanceof SipProviderHostsValue) {
            SipProviderHostsValue that=(SipProviderHostsValue) other;

            if (!that.hasIdentity()) {
                return false;
            }

            boolean lEquals = true;

            // Two null ids count as matching, provided both sides had id set.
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
	public int hashCode()
	{
        int result;
		// Worked example: id null, flags 0, uri null, rank 0 and cps 0.0f give 17, then 629,
		// 23273, 861101, 31860737 and finally 1178847269. Larger inputs wrap around in int
		// arithmetic. floatToIntBits turns cps into its bit pattern so it can be mixed in as an
		// int.
		result = 17;
        result = 37 * result + ((id != null) ? id.hashCode() : 0);
        result = 37 * result + this.flags;
        result = 37 * result + ((uri != null) ? uri.hashCode() : 0);
        result = 37 * result + this.rank;
        result = 37 * result + Float.floatToIntBits(this.cps);


        return result;
	}

}
