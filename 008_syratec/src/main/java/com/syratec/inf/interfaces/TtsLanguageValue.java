/*
 * Serializable value object for a TTS language that carries id, name and code, each with a flag
 * recording whether it was set. The pk field mirrors id: both constructors copy id into it, and
 * setId and setPrimaryKey keep the two equal. Equality needs both sides to have an id set, then
 * compares id, name and code, and hashCode folds in the same three fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class TtsLanguageValue extends NamedValue implements Serializable, NamedIdObject<Long>
{

	private Long id;
	private boolean idHasBeenSet = false;
	private String name;
	private boolean nameHasBeenSet = false;
	private String code;
	private boolean codeHasBeenSet = false;

	private Long pk;

	/**
	 * Leaves every flag false, so equals fails against any object but itself until setId or
	 * setPrimaryKey is called.
	 */
	public TtsLanguageValue()
	{
	}

	public TtsLanguageValue( Long id, String name, String code)
	{
		this.id = id;
		this.idHasBeenSet = true;
		this.name = name;
		this.nameHasBeenSet = true;
		this.code = code;
		this.codeHasBeenSet = true;
		this.pk = getId();
	}

	/**
	 * Copies the other value's fields and marks all three as set, even if the source had not set
	 * them.
	 */
	public TtsLanguageValue( TtsLanguageValue otherValue)
	{
		this.id = otherValue.id;
		this.idHasBeenSet = true;
		this.name = otherValue.name;
		this.nameHasBeenSet = true;
		this.code = otherValue.code;
		this.codeHasBeenSet = true;
		this.pk = getId();
	}

	public Long getPrimaryKey()
	{
		return pk;
	}

	public void setPrimaryKey(Long pk)
	{
		this.pk = pk;
		this.setId(pk);
	}

	public Long getId()
	{
		return id;
	}

	public void setId( Long id)
	{
		this.id = id;
		this.idHasBeenSet = true;
		this.pk = id;
	}

	public boolean idHasBeenSet()
	{
		return idHasBeenSet;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName( String name)
	{
		this.name = name;
		this.nameHasBeenSet = true;
	}
	public boolean nameHasBeenSet()
	{
		return nameHasBeenSet;
	}

	public String getCode()
	{
		return this.code;
	}

	public void setCode( String code)
	{
		this.code = code;
		this.codeHasBeenSet = true;
	}
	public boolean codeHasBeenSet()
	{
		return codeHasBeenSet;
	}

	public String toString()
	{
		StringBuffer str = new StringBuffer("{");
		str.append( "id" + "=" + getId()
		+ " " + "name" + "=" + getName()
		+ " " + "code" + "=" + getCode()
		);
		str.append('}');
		return(str.toString());
	}

	protected boolean hasIdentity()
	{
		return(idHasBeenSet);
	}

	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		if (!hasIdentity())
		{
			return false;
		}
		if (other instanceof TtsLanguageValue)
		{
			TtsLanguageValue that = (TtsLanguageValue) other;
			if (!that.hasIdentity())
			{
				return false;
			}
			// Ids are compared null-safely, then isIdentical compares name and code, so two values
			// with equal ids but different names are not equal.
			boolean lEquals = true;
			if (this.id == null)
			{
				lEquals = lEquals && (that.id == null);
			}
			else
			{
				lEquals = lEquals && this.id.equals( that.id );
			}
			lEquals = lEquals && isIdentical( that );
			return lEquals;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Compares only name and code, null-safely, and ignores id and the set flags, so values with
	 * different ids can still be identical.
	 */
	public boolean isIdentical(Object other)
	{
		if (other instanceof TtsLanguageValue)
		{
			TtsLanguageValue that = (TtsLanguageValue) other;
			boolean lEquals = true;
			if (this.name == null)
			{
				lEquals = lEquals && (that.name == null);
			}
			else
			{
				lEquals = lEquals && this.name.equals( that.name );
			}
			if (this.code == null)
			{
				lEquals = lEquals && (that.code == null);
			}
			else
			{
				lEquals = lEquals && this.code.equals( that.code );
			}
			return lEquals;
		}
		else
		{
			return false;
		}
	}

	public int hashCode()
	{
		// For example, with all three fields null the result is 17*37*37*37 = 861101; each
		// non-null field adds its own hash at its step.
		int result = 17;
		final Object[] fields = new Object[3];
		fields[0] = this.id;
		fields[1] = this.name;
		fields[2] = this.code;
		for ( int i = 0 ; i < fields.length; i++ )
		{
			final Object element = fields[i];
			result = 37 * result + ( element != null ? element.hashCode() : 0 );
		}
		return( result );
	}
}
