/*
 * Carries a software type as a light serializable value: id, name and the jnlpTimeFixed and
 * jnlpCalcHash booleans, each with a HasBeenSet flag raised by the constructors and setters.
 * SoftwareTypeLocalHome.create takes it as its input. The id and pk fields are kept equal by setId
 * and setPrimaryKey. equals needs an id set on both sides, then compares the id and, through
 * isIdentical, the name and both booleans.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class SoftwareTypeLightValue extends NamedValue
	implements Serializable, NamedIdObject<Long>
{
	private Long id; 
	private boolean idHasBeenSet = false;

	private String name; 
	private boolean nameHasBeenSet = false;

	private boolean jnlpTimeFixed; 
	private boolean jnlpTimeFixedHasBeenSet = false;

	private boolean jnlpCalcHash; 
	private boolean jnlpCalcHashHasBeenSet = false;

	/**
	 * Never diverges from id: the constructors and setId assign both.
	 */
	private Long pk;

	/**
	 * No HasBeenSet flag is raised here, so equals treats the instance as having no identity.
	 */
	public SoftwareTypeLightValue() {
	}
	
	public SoftwareTypeLightValue(Long id, String name, boolean jnlpTimeFixed, boolean jnlpCalcHash) {
		this.id = id;
		idHasBeenSet = true;

		this.name = name;
		nameHasBeenSet = true;

		this.jnlpTimeFixed = jnlpTimeFixed;
		jnlpTimeFixedHasBeenSet = true;

		this.jnlpCalcHash = jnlpCalcHash;
		jnlpCalcHashHasBeenSet = true;

		pk = getId();
	}
	
	/**
	 * Marks all four fields as set even if otherValue never set them. A null otherValue throws
	 * NullPointerException.
	 */
	public SoftwareTypeLightValue(SoftwareTypeLightValue otherValue) {
		id = otherValue.id;
		idHasBeenSet = true;

		name = otherValue.name;
		nameHasBeenSet = true;

		jnlpTimeFixed = otherValue.jnlpTimeFixed;
		jnlpTimeFixedHasBeenSet = true;

		jnlpCalcHash = otherValue.jnlpCalcHash;
		jnlpCalcHashHasBeenSet = true;

		pk = getId();
	}

	public Long getPrimaryKey() {
		return pk;
	}
	
	/**
	 * Also goes through setId, which raises idHasBeenSet and writes pk again with the same value.
	 */
	public void setPrimaryKey(Long pk) {
		this.pk = pk;
		setId(pk);
	}

	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
		idHasBeenSet = true;

		pk = id;
	}
	
	public boolean idHasBeenSet() {
		return idHasBeenSet;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
		nameHasBeenSet = true;
	}
	
	public boolean nameHasBeenSet() {
		return nameHasBeenSet;
	}
	
	public boolean getJnlpTimeFixed() {
		return jnlpTimeFixed;
	}
	
	public void setJnlpTimeFixed(boolean jnlpTimeFixed) {
		this.jnlpTimeFixed = jnlpTimeFixed;
		jnlpTimeFixedHasBeenSet = true;
	}
	
	public boolean jnlpTimeFixedHasBeenSet() {
		return jnlpTimeFixedHasBeenSet;
	}
	
	public boolean getJnlpCalcHash() {
		return jnlpCalcHash;
	}
	
	public void setJnlpCalcHash(boolean jnlpCalcHash) {
		this.jnlpCalcHash = jnlpCalcHash;
		jnlpCalcHashHasBeenSet = true;
	}
	
	public boolean jnlpCalcHashHasBeenSet() {
		return jnlpCalcHashHasBeenSet;
	}
	
	public String toString() {
		StringBuffer str = new StringBuffer("{");
		str.append("id=" + getId());
		str.append(" name=" + getName());
		str.append(" jnlpTimeFixed=" + getJnlpTimeFixed());
		str.append(" jnlpCalcHash=" + getJnlpCalcHash());
		str.append('}');
		return str.toString();
	}

	protected boolean hasIdentity() {
		return idHasBeenSet;
	}

	/**
	 * Identity is checked first, so an instance without an id equals only itself. The id is then
	 * matched null-safely and the remaining fields are left to isIdentical.
	 */
	public boolean equals(Object other) {
		if (this == other) return true;
		if (hasIdentity() == false){
			return false;
		}
		if (other instanceof SoftwareTypeLightValue) {
			SoftwareTypeLightValue that = (SoftwareTypeLightValue) other;
			if (that.hasIdentity() == false){
				return false;
			}
			boolean lEquals = true;
			if( this.id == null ) {
				lEquals = lEquals && ( that.id == null );
			} else {
				lEquals = lEquals && this.id.equals( that.id );
			}
			lEquals = lEquals && this.isIdentical( that );
			return lEquals;
		}
		return false;
	}

	/**
	 * Leaves out id, so two types with the same name and flags but different ids are identical.
	 * Any other type gives false.
	 */
	public boolean isIdentical( Object other )
{
		if (other instanceof SoftwareTypeLightValue) {
			SoftwareTypeLightValue that = (SoftwareTypeLightValue) other;
		boolean lEquals = true;
		if( this.name == null ) {
			lEquals = lEquals && ( that.name == null );
		} else {
			lEquals = lEquals && this.name.equals( that.name );
		}
		lEquals = lEquals && this.jnlpTimeFixed == that.jnlpTimeFixed;
		lEquals = lEquals && this.jnlpCalcHash == that.jnlpCalcHash;
		return lEquals;
		}
		return false;
	}

	/**
	 * Seeds with 17 and, for each field, multiplies by 37 before adding it. With a null id, a null
	 * name and both booleans true, the steps run 17, 629, 23273, 861101, 31860737.
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + ( this.id != null ? this.id.hashCode() : 0 );
		result = 37 * result + ( this.name != null ? this.name.hashCode() : 0 );
		// A true value adds 0 and a false value adds 1.
		result = 37 * result + ( this.jnlpTimeFixed ? 0 : 1 );
		result = 37 * result + ( this.jnlpCalcHash ? 0 : 1 );
		return result;
	}

}
