/*
 * Serializable id/name pair for a user. The primary key mirrors the id: setting either one updates
 * both, and the constructors copy the id into pk. Flags record whether the id and name were ever
 * set, and equality depends on the id flag.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class UserMainKeyValue extends NamedValue implements Serializable, NamedIdObject<Long> {
	private Long id;
	private boolean idHasBeenSet = false;
	private String name;
	private boolean nameHasBeenSet = false;
	private Long pk;

	public UserMainKeyValue() {
	}

	public UserMainKeyValue(Long id, String name) {
		this.id = id;
		idHasBeenSet = true;
		this.name = name;
		nameHasBeenSet = true;
		// Reads back the id just stored, so pk starts out equal to id.
		pk = getId();
	}

	/**
	 * Marks both flags as set even when otherValue never set them; a null otherValue throws
	 * NullPointerException.
	 */
	public UserMainKeyValue(UserMainKeyValue otherValue) {
		id = otherValue.id;
		idHasBeenSet = true;
		name = otherValue.name;
		nameHasBeenSet = true;
		pk = getId();
	}

	public Long getPrimaryKey() {
		return pk;
	}

	/**
	 * Delegates to setId, which assigns pk again and marks the id as set.
	 */
	public void setPrimaryKey(Long pk) {
		this.pk = pk;
		setId(pk);
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
		idHasBeenSet = true;
		pk = id;
	}

	public boolean idHasBeenSet() { return idHasBeenSet; }

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
		nameHasBeenSet = true;
	}

	public boolean nameHasBeenSet() { return nameHasBeenSet; }

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer("{");
		str.append("id=" + getId() + " " + "name=" + getName());
		str.append('}');

		return str.toString();
	}


	protected boolean hasIdentity() {
		return idHasBeenSet;
	}

	/**
	 * An instance whose id was never set equals only itself, so two default-constructed values are
	 * unequal. Otherwise the ids and names must both match, with null matching null: (5, "a")
	 * equals (5, "a"), but (5, "a") and (5, "b") differ.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!hasIdentity()) {
			return false;
		}
		if (other instanceof UserMainKeyValue) {
			UserMainKeyValue that = (UserMainKeyValue) other;
			if (!that.hasIdentity()) {
				return false;
			}
			boolean lEquals = true;
			if (this.id == null) lEquals = lEquals && (that.id == null); else lEquals = lEquals && (this.id.equals(that.id));

			lEquals = lEquals && isIdentical(that);
			return lEquals;
		}
		else {
			return false;
		}
	}

	/**
	 * Compares the names only and ignores the id and the flags, so (1, "a") and (2, "a") are
	 * identical here but not equal.
	 */
	public boolean isIdentical(Object other) {
		if (other instanceof UserMainKeyValue) {
			UserMainKeyValue that = (UserMainKeyValue) other;
			boolean lEquals = true;
			if (this.name == null) lEquals = lEquals && (that.name == null); else lEquals =
					lEquals && (this.name.equals(that.name));
			return lEquals;
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Combines id and name, the same fields that equals compares, so equal values hash alike.
		// With both null: 17 becomes 37*17 = 629, then 37*629 = 23273.
		int result = 17;
		result = 37 * result + (id != null ? id.hashCode() : 0);
		result = 37 * result + (name != null ? name.hashCode() : 0);
		return result;
	}

}
