/*
 * Holds a data center's id and name as a serializable value whose primary key mirrors the id. Each
 * setter records that its field was set. equals depends on the id flag: two objects are equal only
 * when both have had an id assigned and their ids and names match. hashCode combines the same two
 * fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class DataCenterKeyValue extends NamedValue implements Serializable, NamedIdObject<Long>
{

	private Long id;
	/**
	 * Stays false after the no-argument constructor until setId or setPrimaryKey runs; equals
	 * treats such an object as unequal to everything except itself.
	 */
	private boolean idHasBeenSet = false;
	private java.lang.String name;
	private boolean nameHasBeenSet = false;

	/**
	 * Primary key.
	 */
	private Long pk;

	public DataCenterKeyValue()
	{
	}

	public DataCenterKeyValue( java.lang.Long id, java.lang.String name )
	{
		this.id = id;
		this.idHasBeenSet = true;
		this.name = name;
		this.nameHasBeenSet = true;
		// Keeps pk in step with id; a null id gives a null pk.
		this.pk = getId();
	}

	/**
	 * Copy constructor. Only value fields are copied. Dependencies are not
	 * copied.
	 */
	public DataCenterKeyValue( DataCenterKeyValue otherValue )
	{
		this.id = otherValue.id;
		// Both flags become true even if the source never set them, so a copy of a blank object
		// has identity.
		this.idHasBeenSet = true;
		this.name = otherValue.name;
		this.nameHasBeenSet = true;
		this.pk = getId();
	}

	public Long getPrimaryKey()
	{
		return pk;
	}

	/**
	 * setId below writes the same value into pk again, so pk and id stay equal.
	 */
	public void setPrimaryKey( Long pk )
	{
		this.pk = pk;
		//the id always follows the primary key
		setId( pk );
	}

	/**
	 * @return the Long.
	 */
	@Override
	public Long getId()
	{
		return id;
	}

	public void setId( Long id )
	{
		this.id = id;
		this.idHasBeenSet = true;
		//use id to also set primary key
		this.pk = id;
	}

	public boolean idHasBeenSet()
	{
		return idHasBeenSet;
	}

	/**
	 * @return the java.lang.String.
	 */
	@Override
	public java.lang.String getName()
	{
		return name;
	}

	@Override
	public void setName( java.lang.String name )
	{
		this.name = name;
		this.nameHasBeenSet = true;
	}

	public boolean nameHasBeenSet()
	{
		return nameHasBeenSet;
	}

	/**
	 * Get a string description of this object.
	 */
	public String toString()
	{
		// Produces e.g. {id=5 name=east}; null values print as null.
		StringBuffer str = new StringBuffer( "{" );
		str.append( "id=" );
		str.append( getId() );
		str.append( " " );
		str.append( "name=" );
		str.append( getName() );
		str.append( '}' );

		return str.toString();
	}

	/**
	 * Generates a hash code with all fields depending "uniqueness" of the
	 * object.
	 */
	public int hashCode()
	{
		// Example: id 5 and a null name give 37*(37*17+5)+0 = 23458. Objects that are equal share
		// id and name, so they hash the same.
		int result = 17;
		result = 37 * result + ( id != null ? id.hashCode() : 0 );
		result = 37 * result + ( name != null ? name.hashCode() : 0 );
		return result;
	}

	protected boolean hasIdentity()
	{
		return idHasBeenSet;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object other )
	{
		if ( this == other)
		{
			return true;
		}
		// Unless other is this same object, an object without an id is never equal to anything.
		if ( ! hasIdentity() )
		{
			return false;
		}
		if ( other instanceof DataCenterKeyValue )
		{
			DataCenterKeyValue that = ( DataCenterKeyValue ) other;
			if ( ! that.hasIdentity() )
			{
				return false;
			}
			boolean lEquals = true;
			if ( this.id == null )
			{
				lEquals = lEquals && that.id == null;
			}
			else
			{
				lEquals = lEquals && this.id.equals( that.id );
			}
			// The name is compared after the id, e.g. {id=5 name=east} and {id=5 name=west} are
			// not equal.
			lEquals = lEquals && isIdentical( that );

			return lEquals;
		}
		return false;
	}

	/**
	 * Checks value fields identity.
	 */
	public boolean isIdentical( Object other )
	{
		// Compares only the name, ignoring the id and the set flags; null or another type gives
		// false.
		if ( other instanceof DataCenterKeyValue )
		{
			DataCenterKeyValue that = ( DataCenterKeyValue ) other;
			boolean lEquals = true;
			if ( this.name == null )
			{
				lEquals = lEquals && that.name == null;
			}
			else
			{
				lEquals = lEquals && this.name.equals( that.name );
			}

			return lEquals;
		}
		return false;
	}

}
