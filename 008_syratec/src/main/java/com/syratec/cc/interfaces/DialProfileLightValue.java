/*
 * Carries a dial profile's id, name and CRM criteria as a light record usable wherever a
 * NamedIdObject<Long> is expected. Equality needs an id on both sides, equal ids and equal name
 * and criteria through isIdentical, while isIdentical alone ignores the id. hashCode mixes all
 * three fields, and toString prints them in braces.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;

public class DialProfileLightValue implements NamedIdObject<Long>
{
	private static final long serialVersionUID = -169660382678175161L;

	private Long id;
	private String name;
	private String CRMCriteria;

	public DialProfileLightValue()
	{}

	public DialProfileLightValue(Long id, String name, String CRMCriteria)
	{
		this.id = id;
		this.name = name;
		this.CRMCriteria = CRMCriteria;
	}

	/**
	 * Copies the three references; a null otherValue throws NullPointerException.
	 */
	public DialProfileLightValue(DialProfileLightValue otherValue)
	{
		this.id = otherValue.id;
		this.name = otherValue.name;
		this.CRMCriteria = otherValue.CRMCriteria;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCRMCriteria()
	{
		return CRMCriteria;
	}

	public void setCRMCriteria(String CRMCriteria)
	{
		this.CRMCriteria = CRMCriteria;
	}

	/**
	 * With id 5, name "Sales" and no criteria, toString yields "{id=5 name=Sales
	 * CRMCriteria=null}", since StringBuilder prints null as "null".
	 */
	protected void appendToString(StringBuilder out)
	{
		out.append("id=");
		out.append(getId());
		out.append(" name=");
		out.append(getName());
		out.append(" CRMCriteria=");
		out.append(getCRMCriteria());
	}

	@Override
	public String toString()
	{
		StringBuilder out = new StringBuilder(256);
		out.append('{');
		appendToString(out);
		out.append('}');
		return out.toString();
	}

	protected boolean hasIdentity()
	{
		return id != null;
	}

	@Override
	public boolean equals(Object other)
	{
		if(this == other)
		{
			return true;
		}
		// A value without an id equals only itself, so two unsaved values with the same name and
		// criteria are unequal.
		if(!hasIdentity())
		{
			return false;
		}
		if(other instanceof DialProfileLightValue)
		{
			final DialProfileLightValue that = (DialProfileLightValue) other;
			if(!that.hasIdentity())
			{
				return false;
			}
			boolean lEquals = true;
			if(this.id == null)
			{
				lEquals = lEquals && (that.id == null);
			}
			else
			{
				// Long.equals compares values, so separate boxes holding the same id match.
				lEquals = lEquals && (this.id.equals(that.id));
			}
			lEquals = lEquals && isIdentical(that);
			return lEquals;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Compares only name and criteria; two profiles with different ids but the same name and
	 * criteria are identical, and a null field matches only null.
	 */
	public boolean isIdentical(Object other)
	{
		if(other instanceof DialProfileLightValue)
		{
			final DialProfileLightValue that = (DialProfileLightValue) other;
			boolean lEquals = true;
			if(this.name == null)
			{
				lEquals = lEquals && (that.name == null);
			}
			else
			{
				lEquals = lEquals && (this.name.equals(that.name));
			}
			if(this.CRMCriteria == null)
			{
				lEquals = lEquals && (that.CRMCriteria == null);
			}
			else
			{
				lEquals = lEquals && (this.CRMCriteria.equals(that.CRMCriteria));
			}
			return lEquals;
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		// Each null field adds 0, so a value with all three fields null hashes to 17*37*37*37 =
		// 861101.
		int result = 17;
		result = 37 * result + (id != null ? id.hashCode() : 0);
		result = 37 * result + (name != null ? name.hashCode() : 0);
		result = 37 * result + (CRMCriteria != null ? CRMCriteria.hashCode() : 0);
		return result;
	}
}
