/*
 * Serializable id-and-name pair for a partition, whose equality requires the id to have been set
 * on both sides, plus a primary key field that mirrors the id. The two-argument and copy
 * constructors and setId set the id-set flag and copy the id into pk. setPrimaryKey goes through
 * setId, so pk and id stay equal after each of these calls.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class PartitionKeyValue extends NamedValue implements Serializable, NamedIdObject<Long> {
  public PartitionKeyValue() {
  }

  public PartitionKeyValue(Long id, String name) {
    this.id = id;
    idHasBeenSet = true;
    this.name = name;
    nameHasBeenSet = true;
    pk = getId();
  }

  /**
   * Marks id and name as set even when the source's flags were not, so a copy of a
   * default-constructed value has an identity with a null id.
   */
  public PartitionKeyValue(PartitionKeyValue otherValue) {
    // copy constructor
    id = otherValue.id;
    idHasBeenSet = true;
    name = otherValue.name;
    nameHasBeenSet = true;
    pk = getId();
  }

  public Long getPrimaryKey() {
    return pk;
  }

  public void setPrimaryKey(Long pk) {
    this.pk = pk;
    setId(pk);
  }

  public Long getId() { return id; }
  public void setId(Long val) {
    id = val;
    idHasBeenSet = true;
    pk = id;
  }
  public boolean idHasBeenSet() { return idHasBeenSet; }
  private Long id;
  private boolean idHasBeenSet = false;
  

  public String getName() { return name; }
  public void setName(String val) {
    name = val;
    nameHasBeenSet = true;
  }
  public boolean nameHasBeenSet() { return nameHasBeenSet; }
  private String name;
  private boolean nameHasBeenSet = false;

  private Long pk;
  

  public String toString() {
    StringBuffer str = new StringBuffer("{");
    str.append("id=" + getId()
          + " name=" + getName());
    str.append('}');
    return(str.toString());
  }
  protected boolean hasIdentity()
  { return this.idHasBeenSet; }

  @Override
	public boolean equals(Object other)
	{
		if ( this == other ) return true;
		// A value whose id was never set is equal only to itself by reference.
		if ( !(this.hasIdentity()) ) return false;
		if ( other instanceof PartitionKeyValue )
		{
			final PartitionKeyValue that = (PartitionKeyValue) other;
			if ( !(that.hasIdentity()) ) return false;
			boolean lEquals = true;
			if ( this.id == null )
			{ lEquals = lEquals && ( that.id == null ); }
			else
			{ lEquals = lEquals && ( this.id .equals( that.id ) ); }
			// Ids were compared null-safely above; isIdentical compares only names, so id 5 with
			// name "a" and id 5 with name "b" are unequal.
			lEquals = lEquals && isIdentical( that );
			return lEquals;
		}
		else
		{
			return false;
		}
	}
	public boolean isIdentical(final Object other ) {
		if ( other instanceof PartitionKeyValue ) {
			final PartitionKeyValue that = (PartitionKeyValue) other;
			boolean lEquals = true;
			if ( this.name == null ) {
				lEquals = lEquals && ( that.name == null );
			} else {
				lEquals = lEquals && ( this.name .equals( that.name ) );
			}
			return lEquals;
		} else {
			return false;
		}
	}
	@Override
	public int hashCode()
	{
		int result = 17;
		// Example: id 5 and a null name give (17*37+5)*37+0 = 23458.
		result = 37 *result+ (id != null ? id.hashCode() : 0);
		result = 37 *result+ (name != null ? name.hashCode() : 0);
		return result;
	}

}
