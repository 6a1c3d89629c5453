/*
 * Wraps a text value, possibly marked secure, as a rule operand taken from a plain string, a query
 * scalar, a secure value or a call-attached variable map. The comparison methods convert their
 * operand with cast and compare raw text, while toString masks secure values.
 */
package com.syratec.cc.rec;

import com.syratec.cc.interfaces.QueryCavFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.inf.SecureValue;
import com.syratec.util.SqlLikeParser;

import java.util.Map;

public class FileExportVariableString implements FileExportVariable {

	private boolean secure = false;
	private String value = null;

	
	public FileExportVariableString(String value, boolean secure) {
		super();
		this.secure = secure;
		this.value = value;
	}


	/**
	 * Query scalars never set the secure flag.
	 */
	public FileExportVariableString(QueryScalar queryScalar) {
		super();
		if ( queryScalar != null ) {
			this.value = queryScalar.getValue();
		}
	}


	public FileExportVariableString(SecureValue secureValue) {
		super();
		if ( secureValue != null ) {
			this.value = secureValue.getValue();
			this.secure = secureValue.isSecure();
		}
	}


	/**
	 * Looks the variable up by the alias's field id. A null map or a missing entry leaves value
	 * null, and a non-null map needs a non-null alias.
	 */
	public FileExportVariableString(Map<Long,SecureValue> callAttachedVariables, QueryCavFieldAlias queryCavFieldAlias) {
		super();
		SecureValue secureValue = null;
		if ( callAttachedVariables != null ) {
			secureValue = callAttachedVariables.get(queryCavFieldAlias.getFieldId());
		}
		if ( secureValue != null ) {
			this.value = secureValue.getValue();
			this.secure = secureValue.isSecure();
		}
	}


	/**
	 * A duration operand becomes its decimal millisecond text with the same secure flag; other
	 * objects use toString and are not secure.
	 */
	public static FileExportVariableString cast(final Object other) {
		if ( other == null ) {
			return null;
		} else if ( other instanceof FileExportVariableString ) {
			return (FileExportVariableString) other;
		} else if ( other instanceof FileExportVariableDuration ) {
			FileExportVariableDuration fileExportVariableDuration = (FileExportVariableDuration) other;
			return new FileExportVariableString( String.valueOf(fileExportVariableDuration.getDuration()), fileExportVariableDuration.isSecure() );
		} else {
			return new FileExportVariableString( other.toString(), false );
		}
	}


	public String getValue() {
		return value;
	}

	
	@Override
	public boolean isSecure() {
		return secure;
	}


	@Override
	public boolean contains(FileExportVariable other) {
		if ( value == null ) {
			return false;
		}
		// Uses the operand's raw value through cast, not its masked toString, so secure operands
		// still match by content; endsWith and startsWith do the same.
		return value.contains(cast(other).value);
	}


	@Override
	public boolean endsWith(FileExportVariable other) {
		if ( value == null ) {
			return false;
		}
		return value.endsWith(cast(other).value);
	}


	@Override
	public int compareTo(FileExportVariable other) {
		// A null value orders first; otherwise plain lexicographic String order applies, so "10"
		// sorts before "9".
		if ( value == null ) {
			return -1;
		}
		return value.compareTo(cast(other).value);
	}


	@Override
	public boolean isNull() {
		return value == null;
	}


	@Override
	public boolean like(FileExportVariable other) {
		if ( value == null || other == null ) {
			return false;
		} else {
			// The pattern comes from other.toString() rather than cast, so a secure operand
			// supplies its masked form.
			return SqlLikeParser.match(true, other.toString(), value);
		}
	}


	@Override
	public boolean startsWith(FileExportVariable other) {
		if ( value == null ) {
			return false;
		}
		return value.startsWith(cast(other).value);
	}


	@Override
	public String toString() {
		return value != null ? (secure?"#####":value) : "null"; 
	}

}
