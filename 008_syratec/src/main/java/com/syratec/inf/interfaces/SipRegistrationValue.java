/*
 * Holds one SIP registration as a serializable value object: id, name, flags, AOR, registrar,
 * login, password, expires and a primary and backup contact. Each field has a HasBeenSet flag that
 * the constructors and setters raise, so callers can tell an assigned field from one that still
 * holds its default. The id and pk fields mirror each other, because setId and setPrimaryKey each
 * write both. Equality first needs the id to have been set on both objects, then compares the id
 * and, through isIdentical, every other field. hashCode mixes the same fields, so objects that are
 * equal hash alike.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class SipRegistrationValue extends NamedValue
	implements Serializable, NamedIdObject<Long>
{
	/**
	 * Kept in step with pk. Its set flag is also what hasIdentity reports, so it decides whether
	 * equals can ever return true.
	 */
	private Long id; 
	private boolean idHasBeenSet = false;
	private String name; 
	private boolean nameHasBeenSet = false;
	/**
	 * A primitive, so it defaults to 0 and can never be null, unlike the other fields.
	 */
	private long flags; 
	private boolean flagsHasBeenSet = false;
	private String AOR; 
	private boolean AORHasBeenSet = false;
	private String registrar; 
	private boolean registrarHasBeenSet = false;
	private String login; 
	private boolean loginHasBeenSet = false;
	private String password; 
	private boolean passwordHasBeenSet = false;
	/**
	 * A boxed Integer, so it may be null; toString, equals and hashCode all handle the null case.
	 */
	private Integer expires; 
	private boolean expiresHasBeenSet = false;
	private String primaryContact; 
	private boolean primaryContactHasBeenSet = false;
	private String backupContact; 
	private boolean backupContactHasBeenSet = false;
	
	/**
	 * Holds no value of its own: the constructors, setId and setPrimaryKey always leave it equal
	 * to id.
	 */
	private Long pk;

	/**
	 * Leaves every HasBeenSet flag false, so the instance equals only itself until setId or
	 * setPrimaryKey gives it an identity.
	 */
	public SipRegistrationValue() {
	}
	
	/**
	 * Marks every field as set, even when null is passed. pk is copied from id last, so pk always
	 * matches the id argument.
	 */
	public SipRegistrationValue(Long id, String name, long flags, String AOR, String registrar, String login, String password, Integer expires, String primaryContact, String backupContact) {
		this.id = id;
		idHasBeenSet = true;
		this.name = name;
		nameHasBeenSet = true;
		this.flags = flags;
		flagsHasBeenSet = true;
		this.AOR = AOR;
		AORHasBeenSet = true;
		this.registrar = registrar;
		registrarHasBeenSet = true;
		this.login = login;
		loginHasBeenSet = true;
		this.password = password;
		passwordHasBeenSet = true;
		this.expires = expires;
		expiresHasBeenSet = true;
		this.primaryContact = primaryContact;
		primaryContactHasBeenSet = true;
		this.backupContact = backupContact;
		backupContactHasBeenSet = true;
		
		pk = getId();
	}
	
	/**
	 * Reads the other object's fields directly and marks all of them set, whatever their state
	 * there. A copy of a blank instance therefore has identity with a null id. A null argument
	 * throws NullPointerException at the first read.
	 */
	public SipRegistrationValue(SipRegistrationValue otherValue) {
		id = otherValue.id;
		idHasBeenSet = true;

		name = otherValue.name;
		nameHasBeenSet = true;

		flags = otherValue.flags;
		flagsHasBeenSet = true;

		AOR = otherValue.AOR;
		AORHasBeenSet = true;

		registrar = otherValue.registrar;
		registrarHasBeenSet = true;

		login = otherValue.login;
		loginHasBeenSet = true;

		password = otherValue.password;
		passwordHasBeenSet = true;

		expires = otherValue.expires;
		expiresHasBeenSet = true;

		primaryContact = otherValue.primaryContact;
		primaryContactHasBeenSet = true;

		backupContact = otherValue.backupContact;
		backupContactHasBeenSet = true;


		pk = getId();
	}

	public Long getPrimaryKey() {
		return pk;
	}
	
	/**
	 * setId writes pk again with the same value and raises idHasBeenSet, so the two keys cannot
	 * drift apart.
	 */
	public void setPrimaryKey(Long pk) {
		this.pk = pk;
		setId(pk);
	}

	public Long getId() {
		return id;
	}
	
	/**
	 * Passing null still counts as set, so equals will then compare null ids instead of refusing.
	 */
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
	
	public long getFlags() {
		return flags;
	}
	
	public void setFlags(long flags) {
		this.flags = flags;
		flagsHasBeenSet = true;
	}
	
	public boolean flagsHasBeenSet() {
		return flagsHasBeenSet;
	}
	
	public String getAOR() {
		return AOR;
	}
	
	public void setAOR(String AOR) {
		this.AOR = AOR;
		AORHasBeenSet = true;
	}
	
	public boolean AORHasBeenSet() {
		return AORHasBeenSet;
	}
	
	public String getRegistrar() {
		return registrar;
	}
	
	public void setRegistrar(String registrar) {
		this.registrar = registrar;
		registrarHasBeenSet = true;
	}
	
	public boolean registrarHasBeenSet() {
		return registrarHasBeenSet;
	}
	
	public String getLogin() {
		return login;
	}
	
	public void setLogin(String login) {
		this.login = login;
		loginHasBeenSet = true;
	}
	
	public boolean loginHasBeenSet() {
		return loginHasBeenSet;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
		passwordHasBeenSet = true;
	}
	
	public boolean passwordHasBeenSet() {
		return passwordHasBeenSet;
	}
	
	public Integer getExpires() {
		return expires;
	}
	
	public void setExpires(Integer expires) {
		this.expires = expires;
		expiresHasBeenSet = true;
	}
	
	public boolean expiresHasBeenSet() {
		return expiresHasBeenSet;
	}
	
	public String getPrimaryContact() {
		return primaryContact;
	}
	
	public void setPrimaryContact(String primaryContact) {
		this.primaryContact = primaryContact;
		primaryContactHasBeenSet = true;
	}
	
	public boolean primaryContactHasBeenSet() {
		return primaryContactHasBeenSet;
	}
	
	public String getBackupContact() {
		return backupContact;
	}
	
	public void setBackupContact(String backupContact) {
		this.backupContact = backupContact;
		backupContactHasBeenSet = true;
	}
	
	public boolean backupContactHasBeenSet() {
		return backupContactHasBeenSet;
	}
	
	/**
	 * Reads each value through its getter; a null prints as "null". The password is written out
	 * along with the rest.
	 */
	public String toString() {
		StringBuffer str = new StringBuffer("{");
		str.append("id=" + getId());
		str.append(" name=" + getName());
		str.append(" flags=" + getFlags());
		str.append(" AOR=" + getAOR());
		str.append(" registrar=" + getRegistrar());
		str.append(" login=" + getLogin());
		str.append(" password=" + getPassword());
		str.append(" expires=" + getExpires());
		str.append(" primaryContact=" + getPrimaryContact());
		str.append(" backupContact=" + getBackupContact());
		str.append('}');
		return str.toString();
	}

	/**
	 * True after any constructor except the no-arg one, or after setId or setPrimaryKey.
	 */
	protected boolean hasIdentity() {
		return idHasBeenSet;
	}

	/**
	 * Two no-arg instances with the same field values are unequal, because neither has identity.
	 * After setId(5L) on both, they become equal if their other fields match. Null ids match only
	 * null ids.
	 */
	public boolean equals(Object other) {
		if (this == other) return true;
		if (hasIdentity() == false){
			return false;
		}
		if (other instanceof SipRegistrationValue) {
			SipRegistrationValue that = (SipRegistrationValue) other;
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
	 * Compares every field except id and pk, null-safely, and ignores the HasBeenSet flags. Two
	 * records with different ids but the same data are identical yet not equal; any other type
	 * gives false.
	 */
	public boolean isIdentical( Object other )
{
		if (other instanceof SipRegistrationValue) {
			SipRegistrationValue that = (SipRegistrationValue) other;
		boolean lEquals = true;
		if( this.name == null ) {
			lEquals = lEquals && ( that.name == null );
		} else {
			lEquals = lEquals && this.name.equals( that.name );
		}
		// Compared with == because flags is a primitive long.
		lEquals = lEquals && this.flags == that.flags;
		if( this.AOR == null ) {
			lEquals = lEquals && ( that.AOR == null );
		} else {
			lEquals = lEquals && this.AOR.equals( that.AOR );
		}
		if( this.registrar == null ) {
			lEquals = lEquals && ( that.registrar == null );
		} else {
			lEquals = lEquals && this.registrar.equals( that.registrar );
		}
		if( this.login == null ) {
			lEquals = lEquals && ( that.login == null );
		} else {
			lEquals = lEquals && this.login.equals( that.login );
		}
		if( this.password == null ) {
			lEquals = lEquals && ( that.password == null );
		} else {
			lEquals = lEquals && this.password.equals( that.password );
		}
		if( this.expires == null ) {
			lEquals = lEquals && ( that.expires == null );
		} else {
			lEquals = lEquals && this.expires.equals( that.expires );
		}
		if( this.primaryContact == null ) {
			lEquals = lEquals && ( that.primaryContact == null );
		} else {
			lEquals = lEquals && this.primaryContact.equals( that.primaryContact );
		}
		if( this.backupContact == null ) {
			lEquals = lEquals && ( that.backupContact == null );
		} else {
			lEquals = lEquals && this.backupContact.equals( that.backupContact );
		}
		return lEquals;
		}
		return false;
	}

	/**
	 * Starts at 17 and, for each field in turn, multiplies by 37 and adds that field's hash, with
	 * 0 for a null. The id is included even when it was never set.
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + ( this.id != null ? this.id.hashCode() : 0 );
		result = 37 * result + ( this.name != null ? this.name.hashCode() : 0 );
		// Folds the 64-bit flags into an int by XORing the high half into the low half. For flags
		// = 1L<<32 the shift gives 1, the XOR gives (1L<<32)|1, and the cast keeps 1.
		result = 37 * result + (int) ( this.flags ^ ( this.flags >>> 32 ) );
		result = 37 * result + ( this.AOR != null ? this.AOR.hashCode() : 0 );
		result = 37 * result + ( this.registrar != null ? this.registrar.hashCode() : 0 );
		result = 37 * result + ( this.login != null ? this.login.hashCode() : 0 );
		result = 37 * result + ( this.password != null ? this.password.hashCode() : 0 );
		result = 37 * result + ( this.expires != null ? this.expires.hashCode() : 0 );
		result = 37 * result + ( this.primaryContact != null ? this.primaryContact.hashCode() : 0 );
		result = 37 * result + ( this.backupContact != null ? this.backupContact.hashCode() : 0 );
		return result;
	}

}
