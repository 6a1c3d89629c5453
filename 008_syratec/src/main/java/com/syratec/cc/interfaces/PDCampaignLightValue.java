package com.syratec.cc.interfaces;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

/**
 * Light-weight campaign value holding only the id, name, file transfer credentials and flags.
 */
public class PDCampaignLightValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    /**
     * The campaign's Id (primary key).
     */
    private Long id;

    /**
     * The campaign's name.
     */
    private String name;

    /**
     * The file transfer credentials. **/
    private FTCredentials   ftCredentials;

    /**
     * The campaign's flags.
     */
    private long flags;

    /**
     * Second flag word, kept apart from flags; equals() and hashCode() both include it.
     */
    private long flags2;


    /**
     * Creates a new empty PDCampaignLightValue.
     */
    public PDCampaignLightValue() {
    }


    /**
     * Creates a new PDCampaignLightValue with a full set of attribute values.
     *
     * @param id             the campaign's Id.
     * @param name           the campaign's name.
     * @param ftCredentials  the file transfer credentials
     * @param flags          the campaign's flags.
     * @param flags2         the campaign's second set of flags.
     */
    public PDCampaignLightValue(Long id, String name,  FTCredentials ftCredentials,  long flags, long flags2) {
        // Stores the arguments as given; nothing is validated here, so a null id yields a value
        // with no identity.
        this.id = id;
        this.name = name;
        this. ftCredentials =  ftCredentials;
        this.flags = flags;
        this.flags2 = flags2;
    }


    /**
     * Creates a new PDCampaignLightValue by copying another PDCampaignLightValue.
     *
     * @param otherValue The source of the copy.
     */
    public PDCampaignLightValue(PDCampaignLightValue otherValue) {
        // Shallow copy: the new value shares the same FTCredentials instance with otherValue.
        this.id = otherValue.id;
        this.name = otherValue.name;
        this.ftCredentials = otherValue.ftCredentials;
        this.flags = otherValue.flags;
        this.flags2 = otherValue.flags2;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    public FTCredentials getFtCredentials() {
        return ftCredentials;
    }

    public void setFtCredentials(FTCredentials ftCredentials) {
        this.ftCredentials = ftCredentials;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public long getFlags2() {
        return flags2;
    }

    public void setFlags2(long flags2) {
        this.flags2 = flags2;
    }

    /**
     * Null fields print as "null"; the credentials text comes from the FTCredentials string form.
     */
    public String toString() {
        StringBuilder out = new StringBuilder(256);
        out.append('{');
        out.append("id=");
        out.append(getId());
        out.append(" ");
        out.append("name=");
        out.append(getName());
        out.append(" ");
        out.append("ftCredentials={");
        out.append(getFtCredentials());
        out.append("} ");
        out.append("flags=");
        out.append(getFlags());
        out.append(" ");
        out.append("flags2=");
        out.append(getFlags2());
        out.append('}');

        return out.toString();
    }


     /**
     * Checks whether the identity is filled.
     *
     * @return true, if identity set
     */
    protected boolean hasIdentity() {
        // A value counts as identified only once id is set; equals() relies on this.
        return this.id != null;
    }

    /**
     * Two distinct instances are equal only if both have an id, the ids match and isIdentical()
     * holds. A value without an id equals nothing but itself.
     */
    public boolean equals(Object other) {
        if (this == other)
            return true;
        else if (!hasIdentity())
            return false;

        if (other instanceof PDCampaignLightValue) {
            PDCampaignLightValue that = (PDCampaignLightValue) other;
            if (!that.hasIdentity())
                return false;

            boolean lEquals = true;

            if (this.id == null)
                lEquals = lEquals && that.id == null;
            else
                lEquals = lEquals && this.id.equals(that.id);

            lEquals = lEquals && this.isIdentical(that);

            return lEquals;
        } else
            return false;
    }

    /**
     * Compares every field except id: name, credentials, flags and flags2. Two values with
     * different ids can still be identical.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof PDCampaignLightValue) {
            PDCampaignLightValue that = (PDCampaignLightValue) other;

            boolean lEquals = true;

            if (this.name == null)
                lEquals = lEquals && that.name == null;
            else
                lEquals = lEquals && this.name.equals(that.name);

            if (this.ftCredentials == null)
                lEquals = lEquals && that.ftCredentials == null;
            else
                lEquals = lEquals && this.ftCredentials.equals(that.ftCredentials);
            lEquals = lEquals && this.flags == that.flags;
            lEquals = lEquals && this.flags2 == that.flags2;

            return lEquals;
        } else
            return false;
    }

    /**
     * Mixes the same fields that equals() compares, so equal values always hash alike.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37 * result + ((this.name != null) ? this.name.hashCode() : 0);
        result = 37 * result + ((this.ftCredentials != null) ? this.ftCredentials.hashCode() : 0);
        // Folds the 64-bit flags into 32 bits. For example, flags = 0x100000001 gives 0x100000001
        // ^ 0x1 = 0x100000000, which casts to int 0.
        result = 37 * result + (int) (this.flags ^ (this.flags >>> 32));
        result = 37 * result + (int) (this.flags2 ^ (this.flags2 >>> 32));

        return result;
    }
}
