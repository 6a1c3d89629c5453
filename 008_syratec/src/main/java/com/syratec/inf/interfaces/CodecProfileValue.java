/*
 * Serializable value object carrying a codec profile's fields; the home's create method takes one,
 * and the local view returns one. Each field has a HasBeenSet flag that its setter and both full
 * constructors turn on, so callers can tell assigned fields from defaults. The primary key pk
 * mirrors id, because setId and setPrimaryKey each update both. equals needs identity, meaning an
 * id was set, and then compares id plus every other field, while isIdentical compares all fields
 * except id.
 */
package com.syratec.inf.interfaces;

public class CodecProfileValue extends com.syratec.inf.interfaces.NamedValue implements java.io.Serializable, com.syratec.inf.interfaces.NamedIdObject<java.lang.Long> {

    /**
     * Leaves every HasBeenSet flag false and id and pk null, so equals returns false against any
     * other object until an id is set.
     */
    public CodecProfileValue() {
        // nothing to do here
    }

    /**
     * Marks all seven fields as set, even when a passed value is null, and copies id into pk.
     */
    public CodecProfileValue(java.lang.Long id,
                             java.lang.String name,
                             long flags,
                             java.lang.String codecs,
                             java.lang.Integer PTime,
                             java.lang.Integer rfc2833PType,
                             java.lang.String cryptoSuites) {
        this.id = id;
        this.idHasBeenSet = true;
        this.name = name;
        this.nameHasBeenSet = true;
        this.flags = flags;
        this.flagsHasBeenSet = true;
        this.codecs = codecs;
        this.codecsHasBeenSet = true;
        this.PTime = PTime;
        this.PTimeHasBeenSet = true;
        this.rfc2833PType = rfc2833PType;
        this.rfc2833PTypeHasBeenSet = true;
        this.cryptoSuites = cryptoSuites;
        this.cryptoSuitesHasBeenSet = true;
        this.pk = getId();
    }

    /**
     * Copies the fields but not the source's HasBeenSet flags: every flag here becomes true. pk
     * comes from the source's id, not its pk, and a null source throws NullPointerException.
     */
    public CodecProfileValue(CodecProfileValue otherValue) {
        this.id = otherValue.id;
        this.idHasBeenSet = true;
        this.name = otherValue.name;
        this.nameHasBeenSet = true;
        this.flags = otherValue.flags;
        this.flagsHasBeenSet = true;
        this.codecs = otherValue.codecs;
        this.codecsHasBeenSet = true;
        this.PTime = otherValue.PTime;
        this.PTimeHasBeenSet = true;
        this.rfc2833PType = otherValue.rfc2833PType;
        this.rfc2833PTypeHasBeenSet = true;
        this.cryptoSuites = otherValue.cryptoSuites;
        this.cryptoSuitesHasBeenSet = true;
        this.pk = getId();
    }

    ////////////////////////////////////////////////////////////////////
    //////////////  FIELDS
    ////////////////////////////////////////////////////////////////////

    public java.lang.Long getPrimaryKey() {
        return this.pk;
    }

    /**
     * Goes through setId so that id, pk and idHasBeenSet stay in step.
     */
    public void setPrimaryKey(java.lang.Long pk) {
        this.pk = pk;
        this.setId(pk);
    }

    public java.lang.Long getId() {
        return this.id;
    }

    public void setId(java.lang.Long id) {
        this.id = id;
        this.idHasBeenSet = true;
        // Keeps pk equal to id, so getPrimaryKey returns whatever id was last set.
        this.pk = id;
    }

    private java.lang.Long id;
    private boolean idHasBeenSet = false;

    /**
     * True once setId, setPrimaryKey or a full constructor has run, even if the id it set was
     * null.
     */
    public boolean idHasBeenSet() {
        return this.idHasBeenSet;
    }

    public java.lang.String getName() {
        return this.name;
    }

    public void setName(java.lang.String name) {
        this.name = name;
        this.nameHasBeenSet = true;
    }

    private java.lang.String name;
    private boolean nameHasBeenSet = false;

    public boolean nameHasBeenSet() {
        return this.nameHasBeenSet;
    }

    public long getFlags() {
        return this.flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
        this.flagsHasBeenSet = true;
    }

    /**
     * Primitive, so an unset value reads as 0 rather than null.
     */
    private long flags;
    private boolean flagsHasBeenSet = false;

    public boolean flagsHasBeenSet() {
        return this.flagsHasBeenSet;
    }

    public java.lang.String getCodecs() {
        return this.codecs;
    }

    public void setCodecs(java.lang.String codecs) {
        this.codecs = codecs;
        this.codecsHasBeenSet = true;
    }

    private java.lang.String codecs;
    private boolean codecsHasBeenSet = false;

    public boolean codecsHasBeenSet() {
        return this.codecsHasBeenSet;
    }

    public java.lang.Integer getPTime() {
        return this.PTime;
    }

    public void setPTime(java.lang.Integer PTime) {
        this.PTime = PTime;
        this.PTimeHasBeenSet = true;
    }

    private java.lang.Integer PTime;
    private boolean PTimeHasBeenSet = false;

    public boolean PTimeHasBeenSet() {
        return this.PTimeHasBeenSet;
    }

    public java.lang.Integer getRfc2833PType() {
        return this.rfc2833PType;
    }

    public void setRfc2833PType(java.lang.Integer rfc2833PType) {
        this.rfc2833PType = rfc2833PType;
        this.rfc2833PTypeHasBeenSet = true;
    }

    private java.lang.Integer rfc2833PType;
    private boolean rfc2833PTypeHasBeenSet = false;

    public boolean rfc2833PTypeHasBeenSet() {
        return this.rfc2833PTypeHasBeenSet;
    }

    public java.lang.String getCryptoSuites() {
        return this.cryptoSuites;
    }

    public void setCryptoSuites(java.lang.String cryptoSuites) {
        this.cryptoSuites = cryptoSuites;
        this.cryptoSuitesHasBeenSet = true;
    }

    private java.lang.String cryptoSuites;
    private boolean cryptoSuitesHasBeenSet = false;

    public boolean cryptoSuitesHasBeenSet() {
        return this.cryptoSuitesHasBeenSet;
    }


    /**
     * @see Object#toString()
     */
    public String toString() {
        // Builds text like {id=7 name=a flags=0 codecs=null PTime=null rfc2833PType=null
        // cryptoSuites=null}, with null fields printed as the text null.
        StringBuffer str = new StringBuffer("{");
        str.append("id=" + getId() +
                " " + "name=" + getName() +
                " " + "flags=" + getFlags() +
                " " + "codecs=" + getCodecs() +
                " " + "PTime=" + getPTime() +
                " " + "rfc2833PType=" + getRfc2833PType() +
                " " + "cryptoSuites=" + getCryptoSuites());
        str.append('}');
        return (str.toString());
    }

    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals(final Object other) {
        if (this == other) return true;
        // A value whose id was never set equals only itself, even against another value with the
        // same fields.
        if (!hasIdentity()) {
            return false;
        }

        if (other instanceof CodecProfileValue) {
            final CodecProfileValue that = (CodecProfileValue) other;
            // Both sides need identity: two values built with the full constructor from the same
            // fields are equal, but not if either one's id was never set.
            if (!that.hasIdentity()) {
                return false;
            }

            boolean lEquals = true;
            // Null-safe id check: two null ids match, as long as both were explicitly set.
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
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
     * Compare all fields except id to determine if this value objects
     * has changed.
     */
    public boolean isIdentical(Object other) {
        // Does not check identity, so two values whose ids were never set can still be identical;
        // a null or non-CodecProfileValue argument returns false.
        if (other instanceof CodecProfileValue) {
            final CodecProfileValue that = (CodecProfileValue) other;

            boolean lEquals = true;
            if (this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && this.name.equals(that.name);
            }

            // flags is primitive, so it is compared with == rather than equals.
            lEquals = lEquals && this.flags == that.flags;

            if (this.codecs == null) {
                lEquals = lEquals && (that.codecs == null);
            } else {
                lEquals = lEquals && this.codecs.equals(that.codecs);
            }

            if (this.PTime == null) {
                lEquals = lEquals && (that.PTime == null);
            } else {
                lEquals = lEquals && this.PTime.equals(that.PTime);
            }

            if (this.rfc2833PType == null) {
                lEquals = lEquals && (that.rfc2833PType == null);
            } else {
                lEquals = lEquals && this.rfc2833PType.equals(that.rfc2833PType);
            }

            if (this.cryptoSuites == null) {
                lEquals = lEquals && (that.cryptoSuites == null);
            } else {
                lEquals = lEquals && this.cryptoSuites.equals(that.cryptoSuites);
            }

            return lEquals;
        } else {
            return false;
        }
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        // Mixes id and every other field into the hash, multiplying by 37 from a seed of 17, so
        // equal values hash alike; the HasBeenSet flags and pk are left out.
        int result = 17;
        result = 37 * result + ((this.id != null) ? this.id.hashCode() : 0);
        result = 37 * result + ((this.name != null) ? this.name.hashCode() : 0);
        // Folds the 64-bit flags into 32 bits by XOR of its high and low halves: flags = 1L << 32
        // gives 0x100000001, whose low int is 1.
        result = 37 * result + ((int) (this.flags ^ (this.flags >>> 32)));
        result = 37 * result + ((this.codecs != null) ? this.codecs.hashCode() : 0);
        result = 37 * result + ((this.PTime != null) ? this.PTime.hashCode() : 0);
        result = 37 * result + ((this.rfc2833PType != null) ? this.rfc2833PType.hashCode() : 0);
        result = 37 * result + ((this.cryptoSuites != null) ? this.cryptoSuites.hashCode() : 0);
        return result;
    }

    /**
     * Kept equal to id by setId and both full constructors; the no-arg constructor leaves it null.
     */
    private java.lang.Long pk;
}
