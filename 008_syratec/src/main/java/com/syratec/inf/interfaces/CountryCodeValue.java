/*
 * Serializable value object that carries every country code field between a bean and its callers.
 * Each field has a companion flag recording whether it was assigned, so a caller can tell an
 * explicit value from a Java default. Setters and the two full constructors raise these flags,
 * while the no-argument constructor leaves them all false. pk mirrors id: both constructors and
 * setId copy id into it, and setPrimaryKey writes both. equals requires both sides to have an
 * identity and then compares id and, through isIdentical, every other field; hashCode hashes
 * exactly those fields, so equal objects share a hash.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class CountryCodeValue extends MetaValue implements Serializable {

  private String id;
  /**
   * The matching setter raises each HasBeenSet flag even when the value is null or unchanged, and
   * nothing in this class clears the flags.
   */
  private boolean idHasBeenSet = false;
  private String entityVersion;
  private boolean entityVersionHasBeenSet = false;
  private String countryCode;
  private boolean countryCodeHasBeenSet = false;
  private int gmtOffset;
  private boolean gmtOffsetHasBeenSet = false;
  private String countryName;
  private boolean countryNameHasBeenSet = false;
  private String nationalPrefix;
  private boolean nationalPrefixHasBeenSet = false;
  private String internationalPrefix;
  private boolean internationalPrefixHasBeenSet = false;
  private long flags;
  private boolean flagsHasBeenSet = false;
  private String alpha2Code;
  private boolean alpha2CodeHasBeenSet = false;

  /**
   * Every write path in this class keeps pk equal to id, so getPrimaryKey and getId return the
   * same value.
   */
  private String pk;

  /**
   * Leaves every field at its Java default and every flag false, so the object has no identity
   * until setId or setPrimaryKey runs.
   */
  public CountryCodeValue() {
  }


  /**
   * Marks all nine fields as set even when null arguments are passed, so the result always has an
   * identity.
   */
  public CountryCodeValue(String id, String entityVersion, String countryCode, int gmtOffset,
                          String countryName, String nationalPrefix, String internationalPrefix,
                          long flags, String alpha2Code) {
    this.id = id;
    idHasBeenSet = true;
    this.entityVersion = entityVersion;
    entityVersionHasBeenSet = true;
    this.countryCode = countryCode;
    countryCodeHasBeenSet = true;
    this.gmtOffset = gmtOffset;
    gmtOffsetHasBeenSet = true;
    this.countryName = countryName;
    countryNameHasBeenSet = true;
    this.nationalPrefix = nationalPrefix;
    nationalPrefixHasBeenSet = true;
    this.internationalPrefix = internationalPrefix;
    internationalPrefixHasBeenSet = true;
    this.flags = flags;
    flagsHasBeenSet = true;
    this.alpha2Code = alpha2Code;
    alpha2CodeHasBeenSet = true;

    pk = getId();
  }

  /**
   * Reads otherValue's fields directly and marks every field as set regardless of otherValue's own
   * flags, so copying an unidentified object yields one with an identity and a null id. A null
   * argument throws NullPointerException at the first field read.
   */
  public CountryCodeValue(CountryCodeValue otherValue) {
    this.id = otherValue.id;
    idHasBeenSet = true;
    this.entityVersion = otherValue.entityVersion;
    entityVersionHasBeenSet = true;
    this.countryCode = otherValue.countryCode;
    countryCodeHasBeenSet = true;
    this.gmtOffset = otherValue.gmtOffset;
    gmtOffsetHasBeenSet = true;
    this.countryName = otherValue.countryName;
    countryNameHasBeenSet = true;
    this.nationalPrefix = otherValue.nationalPrefix;
    nationalPrefixHasBeenSet = true;
    this.internationalPrefix = otherValue.internationalPrefix;
    internationalPrefixHasBeenSet = true;
    this.flags = otherValue.flags;
    flagsHasBeenSet = true;
    this.alpha2Code = otherValue.alpha2Code;
    alpha2CodeHasBeenSet = true;

    pk = getId();
  }

  public String getPrimaryKey() {
    return pk;
  }

  /**
   * Goes through setId, which also raises idHasBeenSet and writes pk a second time with the same
   * value.
   */
  public void setPrimaryKey(String pk) {
    this.pk = pk;
    setId(pk);
  }

  /**
   * Returns the Id
   */
  public String getId() {
    return id;
  }

  /**
   * Set the Id
   */
  public void setId(String value) {
    id = value;
    idHasBeenSet = true;

    pk = value;
  }

  /**
   * True once setId or setPrimaryKey has run, even with a null value, or after either of the
   * field-copying constructors.
   */
  public boolean idHasBeenSet() {
    return idHasBeenSet;
  }

  /**
   * Returns the EntityVersion
   */
  public String getEntityVersion() {
    return entityVersion;
  }

  /**
   * Set the EntityVersion
   */
  public void setEntityVersion(String value) {
    entityVersion = value;
    entityVersionHasBeenSet = true;
  }

  public boolean entityVersionHasBeenSet() {
    return entityVersionHasBeenSet;
  }

  /**
   * Returns the CountryCode
   */
  public String getCountryCode() {
    return countryCode;
  }

  /**
   * Set the CountryCode
   */
  public void setCountryCode(String value) {
    countryCode = value;
    countryCodeHasBeenSet = true;
  }

  public boolean countryCodeHasBeenSet() {
    return countryCodeHasBeenSet;
  }

  /**
   * Returns the GmtOffset
   */
  public int getGmtOffset() {
    return gmtOffset;
  }

  /**
   * Set the GmtOffset
   */
  public void setGmtOffset(int value) {
    gmtOffset = value;
    gmtOffsetHasBeenSet = true;
  }

  public boolean gmtOffsetHasBeenSet() {
    return gmtOffsetHasBeenSet;
  }

  /**
   * Returns the CountryName
   */
  public String getCountryName() {
    return countryName;
  }

  /**
   * Set the CountryName
   */
  public void setCountryName(String value) {
    countryName = value;
    countryNameHasBeenSet = true;
  }

  public boolean countryNameHasBeenSet() {
    return countryNameHasBeenSet;
  }

  /**
   * Returns the NationalPrefix
   */
  public String getNationalPrefix() {
    return nationalPrefix;
  }

  /**
   * Set the NationalPrefix
   */
  public void setNationalPrefix(String value) {
    nationalPrefix = value;
    nationalPrefixHasBeenSet = true;
  }

  public boolean nationalPrefixHasBeenSet() {
    return nationalPrefixHasBeenSet;
  }

  /**
   * Returns the InternationalPrefix
   */
  public String getInternationalPrefix() {
    return internationalPrefix;
  }

  /**
   * Set the InternationalPrefix
   */
  public void setInternationalPrefix(String value) {
    internationalPrefix = value;
    internationalPrefixHasBeenSet = true;
  }

  public boolean internationalPrefixHasBeenSet() {
    return internationalPrefixHasBeenSet;
  }

  /**
   * Returns the Flags
   */
  public long getFlags() {
    return flags;
  }

  /**
   * Set the Flags
   */
  public void setFlags(long value) {
    flags = value;
    flagsHasBeenSet = true;
  }

  public boolean flagsHasBeenSet() {
    return flagsHasBeenSet;
  }

  /**
   * Returns the Alpha2Code
   */
  public String getAlpha2Code() {
    return alpha2Code;
  }

  /**
   * Set the Alpha2Code
   */
  public void setAlpha2Code(String value) {
    alpha2Code = value;
    alpha2CodeHasBeenSet = true;
  }

  public boolean alpha2CodeHasBeenSet() {
    return alpha2CodeHasBeenSet;
  }




  /**
   * Gets the String representation of this ValueObject.
   */
  public String toString() {
    // Null strings print as null through string concatenation; the HasBeenSet flags and pk are
    // left out.
    StringBuffer str = new StringBuffer("{");
    str.append("id=" + getId()
            + " entityVersion=" + getEntityVersion()
            + " countryCode=" + getCountryCode()
            + " gmtOffset=" + getGmtOffset()
            + " countryName=" + getCountryName()
            + " nationalPrefix=" + getNationalPrefix()
            + " internationalPrefix=" + getInternationalPrefix()
            + " flags=" + getFlags()
            + " alpha2Code=" + getAlpha2Code()
    );
    str.append('}');
    return (str.toString());

  }

  /**
   * The value object has an identity once its id has been set
   */
  protected boolean hasIdentity() {
    // Depends on the flag, not on id being non-null: setId(null) still gives an identity, and
    // equals then treats two null ids as equal.
    return idHasBeenSet;
  }

  /**
   * Compares identity and all fields of the two value objects
   */
  public boolean equals(Object other) {

    if (this == other) {
      return true;
    }

    // Two fresh no-argument instances are therefore never equal, though each still equals itself
    // through the reference check above.
    if (!hasIdentity()) {
      return false;
    }

    if (other instanceof CountryCodeValue) {
      CountryCodeValue that = (CountryCodeValue) other;
      if (!that.hasIdentity()) {
        return false;
      }
      boolean lEquals = true;
      // isIdentical skips id, so id is compared here first, with null matching only null.
      if (this.id == null) {
        lEquals = lEquals && (that.id == null);
      } else {
        lEquals = lEquals && this.id.equals(that.id);
      }

      // The && short-circuits, so isIdentical runs only when the ids already match.
      lEquals = lEquals && isIdentical(that);

      return lEquals;
    } else {
      return false;
    }
  }

  /**
   * Checks equality of all fields of two value objects
   */
  public boolean isIdentical(Object other) {
    // Compares every field except id and ignores identity, the HasBeenSet flags and pk; two values
    // with different ids but the same country data are identical here but not equal.
    if (other instanceof CountryCodeValue) {
      boolean lEquals = true;
      CountryCodeValue that = (CountryCodeValue) other;


      // Each string field uses the same null-safe pattern: null matches only null, and otherwise
      // String.equals decides.
      if (this.entityVersion == null) {
        lEquals = lEquals && (that.entityVersion == null);
      } else {
        lEquals = lEquals && this.entityVersion.equals(that.entityVersion);
      }

      if (this.countryCode == null) {
        lEquals = lEquals && (that.countryCode == null);
      } else {
        lEquals = lEquals && this.countryCode.equals(that.countryCode);
      }

      lEquals = lEquals && this.gmtOffset == that.gmtOffset;

      if (this.countryName == null) {
        lEquals = lEquals && (that.countryName == null);
      } else {
        lEquals = lEquals && this.countryName.equals(that.countryName);
      }

      if (this.nationalPrefix == null) {
        lEquals = lEquals && (that.nationalPrefix == null);
      } else {
        lEquals = lEquals && this.nationalPrefix.equals(that.nationalPrefix);
      }

      if (this.internationalPrefix == null) {
        lEquals = lEquals && (that.internationalPrefix == null);
      } else {
        lEquals = lEquals && this.internationalPrefix.equals(that.internationalPrefix);
      }

      lEquals = lEquals && this.flags == that.flags;

      if (this.alpha2Code == null) {
        lEquals = lEquals && (that.alpha2Code == null);
      } else {
        lEquals = lEquals && this.alpha2Code.equals(that.alpha2Code);
      }


      return lEquals;
    } else {
      return false;
    }
  }

  /**
   * Computes the hashcode
   */
  public int hashCode() {
    // Standard 17/37 accumulation over id and the same fields that isIdentical compares; int
    // overflow simply wraps.
    int result = 17;
    result = 37 * result + (this.id != null ? this.id.hashCode() : 0);
    result = 37 * result + (this.entityVersion != null ? this.entityVersion.hashCode() : 0);
    result = 37 * result + (this.countryCode != null ? this.countryCode.hashCode() : 0);
    result = 37 * result + this.gmtOffset;
    result = 37 * result + (this.countryName != null ? this.countryName.hashCode() : 0);
    result = 37 * result + (this.nationalPrefix != null ? this.nationalPrefix.hashCode() : 0);
    result = 37 * result + (this.internationalPrefix != null ? this.internationalPrefix.hashCode() : 0);
    // Folds the 64-bit flags into 32 bits by XORing the high half onto the low half: flags = 1L <<
    // 32 gives 0x100000001, which casts to 1.
    result = 37 * result + (int) (this.flags ^ (this.flags >>> 32));
    result = 37 * result + (this.alpha2Code != null ? this.alpha2Code.hashCode() : 0);
    return result;
  }


}
