/*
 * Links an internal user id to an external employee identifier under a data source code, and adds
 * a persistent id that can be set once. Setters change fields without checks, so validate has to
 * run after any change to externalEmpIdent. equals and hashCode cover all four fields, id
 * included. A call to initId or to a setter therefore changes the hash, so an instance must not be
 * changed while it sits in a hashed collection.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;

public class VerintDataSourceIdent implements IdObject<Long>, Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * One value the dataSourceCode field can hold.
	 */
	public static final String SCREEN_RECORDING_CODE = "S";
	
	/**
	 * The unique ID of the entity. Once it is set it always stays the same.
	 */
	private Long id;

	/**
	 * Primitive field, so an instance built with the no-arg constructor has userId 0, not null.
	 */
	private long userId;
	private String dataSourceCode;
	private String externalEmpIdent;
	
	/**
	 * Leaves id null so initId can assign it later, and leaves externalEmpIdent null, so validate
	 * fails until it is set.
	 */
	public VerintDataSourceIdent() {
	}
		
	/**
	 * Assigns id directly without initId's checks; a non-null id passed here makes any later
	 * initId call throw IllegalStateException.
	 */
	public VerintDataSourceIdent(Long id, long userId, String dataSourceCode,
			String externalEmpIdent) {
		this.id = id;
		this.userId = userId;
		this.dataSourceCode = dataSourceCode;
		this.externalEmpIdent = externalEmpIdent;
	}
	
	/**
	 * length() counts UTF-16 code units: 128 passes and 129 throws, and a character outside the
	 * BMP counts as two.
	 */
	public void validate() throws VerintFormatException {
		if(externalEmpIdent == null) {
			throw new VerintFormatException("ExternalEmpIdent can't be null");
		}
		if(externalEmpIdent.length() > 128) {
			throw new VerintFormatException("ExternalEmpIdent can be 128 chars max");
		}
	}

	@Override
	public Long getId() {
		return id;
	}

	/**
	 * Set-once: null throws NullPointerException, and a second call throws IllegalStateException
	 * even when the value is the same.
	 */
	public void initId(Long id) {
		if (id == null) {
			throw new NullPointerException("id can't be null");
		}
		if (this.id != null) {
			throw new IllegalStateException("id has already been initialized");
		}
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getDataSourceCode() {
		return dataSourceCode;
	}

	public void setDataSourceCode(String dataSourceCode) {
		this.dataSourceCode = dataSourceCode;
	}

	public String getExternalEmpIdent() {
		return externalEmpIdent;
	}

	public void setExternalEmpIdent(String externalEmpIdent) {
		this.externalEmpIdent = externalEmpIdent;
	}

	/**
	 * 31-multiplier hash over the same four fields equals compares; the long userId is folded by
	 * XOR of its high and low 32 bits.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dataSourceCode == null) ? 0 : dataSourceCode.hashCode());
		result = prime * result + ((externalEmpIdent == null) ? 0 : externalEmpIdent.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + (int) (userId ^ (userId >>> 32));
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a base instance;
	 * two null fields count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		VerintDataSourceIdent other = (VerintDataSourceIdent) obj;
		if (dataSourceCode == null) {
			if (other.dataSourceCode != null) {
				return false;
			}
		} else if (!dataSourceCode.equals(other.dataSourceCode)) {
			return false;
		}
		if (externalEmpIdent == null) {
			if (other.externalEmpIdent != null) {
				return false;
			}
		} else if (!externalEmpIdent.equals(other.externalEmpIdent)) {
			return false;
		}
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (userId != other.userId) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id=" + id + ", userId=" + userId + 
				", dataSourceCode=" + dataSourceCode + ", externalEmpIdent=" + externalEmpIdent + "}";
	}
}
