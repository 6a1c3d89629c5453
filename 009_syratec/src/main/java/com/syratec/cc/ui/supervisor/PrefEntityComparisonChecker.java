package com.syratec.cc.ui.supervisor;

import com.syratec.cc.ui.common.ValueType;
import com.syratec.cc.ui.supervisor.alert.ComparisonType;

/**
 * A helper class for comparation of {@link PreferencesEntity} values if appropriate entity holds state of comparison. 
 *
 */
public class PrefEntityComparisonChecker {
	
	private final ValueType vtype;
	private final ComparisonType ctype;
	
	public PrefEntityComparisonChecker(ValueType vtype, ComparisonType ctype) {
		this.vtype = vtype;
		this.ctype = ctype;
	}
	
	/**
	 * Used to compare value of specified argument against other using specified 
	 * {@link ValueType} and {@link ComparisonType} as a state and verify result using {@link ComparisonType}  
	 * 
	 * @param value value to compare
	 * @param otherValue value to compare against
	 * @return true if verification succeed
	 */
	public boolean doVerify(Object value, Object otherValue) {
		// The value type produces a comparison result, and the comparison type decides whether
		// that result passes.
		return this.ctype.checkComparisonResult(this.vtype.compare(value, otherValue));
	}

}
