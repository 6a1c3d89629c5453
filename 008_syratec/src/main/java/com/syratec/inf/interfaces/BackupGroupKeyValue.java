/*
 * Serializable value object pairing a backup group's primary key with its name. Equality depends
 * only on the key, and only once the key was supplied through the two-argument constructor. The
 * hash is taken from the name alone.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class BackupGroupKeyValue implements Serializable
{
  private static final long serialVersionUID = 3106774902496479482L;

  private static final String RCSID = "$Id$";
  
  private String name;
  /**
   * Set by both constructors that take values, but never read in this class.
   */
  private boolean nameHasBeenSet = false;

  /**
  * primary key fields
  */
  private BackupGroupBeanPK pk;
  /**
   * Only the two-argument constructor sets this. The copy constructor and setPrimaryKey leave it
   * false.
   */
  private boolean primaryKeyHasBeenSet = false;

  /**
  * Default constructor
  */
  public BackupGroupKeyValue() {
  }

  /**
  * Create a new BackupGroupKeyValue
  */
  public BackupGroupKeyValue(BackupGroupBeanPK pk, String name) {
    this.name = name;
    this.nameHasBeenSet = true;
    this.pk = pk;
    this.primaryKeyHasBeenSet = true;
  }

  /**
  * copy constructor for convenience
  */
  public BackupGroupKeyValue(BackupGroupKeyValue otherValue) {
    this.name = otherValue.name;
    this.nameHasBeenSet = true;
    // The copy shares the same key object and leaves primaryKeyHasBeenSet false.
    this.pk = otherValue.getPrimaryKey();
  }

  /**
  * Determine primary key field values.
  */
  public BackupGroupBeanPK getPrimaryKey ( ) { return pk; }

  public void setPrimaryKey(BackupGroupBeanPK pk) {
    this.pk = pk;
  }

  /**
  * Determine name field value.
  */
  public String getName ( ) { return name; }

  /**
  * produce readable line of values
  */
  public String  toString()
  {
    // An example output is "{pk=~5 name=Main}": the key prints its '~' marker when its HA-disabled
    // flag is set.
    StringBuffer str = new StringBuffer("{");
    str.append("pk=" + getPrimaryKey());
    str.append(" ");
    str.append("name=" + getName());
    str.append('}');
    return str.toString();
  }

  protected boolean hasIdentity() {
    return primaryKeyHasBeenSet;
  }

  /**
  * Compare equality (identity) of two keyvalue objects.
  */
  public boolean equals(Object other) {
    if (this == other) 
      return true;
    // An object without identity equals only itself, even when its key matches another's.
    if (!this.hasIdentity())
      return false;
    if (other instanceof BackupGroupKeyValue) {
      BackupGroupKeyValue that = (BackupGroupKeyValue) other;
      if (!that.hasIdentity())
        return false;
      boolean lEquals = true;
      lEquals = lEquals && this.isIdentical(that);
      return lEquals;
    }
    return false;
  }
  /**
   * Compares keys only and ignores name and identity flags. A null key matches only another null
   * key.
   */
  public boolean isIdentical(Object other) {
    if (other instanceof BackupGroupKeyValue) {
      final BackupGroupKeyValue that = (BackupGroupKeyValue) other;
      boolean lEquals = true;

      if (this.pk == null)
        lEquals = lEquals && (that.pk == null);
      else 
        lEquals = lEquals && (this.pk.equals(that.pk));
      return lEquals;
    }
    return false;

  }


  /**
  * Return a hash code based on the name field.
  */
  public int hashCode() {
    int result = 17;
    // A null name gives 37 * 17 + 0 = 629.
    result = 37 * result + ((name != null) ? name.hashCode() : 0);
    return result;
  }
}
