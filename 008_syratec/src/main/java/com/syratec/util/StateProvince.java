package com.syratec.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The US states (with the District of Columbia) and Canadian provinces and territories a dialing
 * rule can apply to, plus {@link #ANY} (every state) and {@link #UNKNOWN} (an id no state has).
 * <p>
 * The ids are stored in the database (the low 16 bits of a dialing rule's type), so they must not
 * change: UNKNOWN is 0, ANY is 1 (the value a rule without type gets), then the US states in
 * alphabetical order of their names from 2, then the Canadian provinces.
 */
public enum StateProvince {

	/**
	 * Ids are persisted, so never renumber them. A new entry takes the next free id, 66.
	 */
	UNKNOWN(0, null, "Unknown"),
	ANY(1, null, "All States"),
	AL(2, "AL", "Alabama"),
	AK(3, "AK", "Alaska"),
	AZ(4, "AZ", "Arizona"),
	AR(5, "AR", "Arkansas"),
	CA(6, "CA", "California"),
	CO(7, "CO", "Colorado"),
	CT(8, "CT", "Connecticut"),
	DE(9, "DE", "Delaware"),
	DC(10, "DC", "District of Columbia"),
	FL(11, "FL", "Florida"),
	GA(12, "GA", "Georgia"),
	HI(13, "HI", "Hawaii"),
	ID(14, "ID", "Idaho"),
	IL(15, "IL", "Illinois"),
	IN(16, "IN", "Indiana"),
	IA(17, "IA", "Iowa"),
	KS(18, "KS", "Kansas"),
	KY(19, "KY", "Kentucky"),
	LA(20, "LA", "Louisiana"),
	ME(21, "ME", "Maine"),
	MD(22, "MD", "Maryland"),
	MA(23, "MA", "Massachusetts"),
	MI(24, "MI", "Michigan"),
	MN(25, "MN", "Minnesota"),
	MS(26, "MS", "Mississippi"),
	MO(27, "MO", "Missouri"),
	MT(28, "MT", "Montana"),
	NE(29, "NE", "Nebraska"),
	NV(30, "NV", "Nevada"),
	NH(31, "NH", "New Hampshire"),
	NJ(32, "NJ", "New Jersey"),
	NM(33, "NM", "New Mexico"),
	NY(34, "NY", "New York"),
	NC(35, "NC", "North Carolina"),
	ND(36, "ND", "North Dakota"),
	OH(37, "OH", "Ohio"),
	OK(38, "OK", "Oklahoma"),
	OR(39, "OR", "Oregon"),
	PA(40, "PA", "Pennsylvania"),
	RI(41, "RI", "Rhode Island"),
	SC(42, "SC", "South Carolina"),
	SD(43, "SD", "South Dakota"),
	TN(44, "TN", "Tennessee"),
	TX(45, "TX", "Texas"),
	UT(46, "UT", "Utah"),
	VT(47, "VT", "Vermont"),
	VA(48, "VA", "Virginia"),
	WA(49, "WA", "Washington"),
	WV(50, "WV", "West Virginia"),
	WI(51, "WI", "Wisconsin"),
	WY(52, "WY", "Wyoming"),
	/**
	 * Canadian constants carry _CA, but their abbreviation is the bare code, so the abbreviation
	 * alone does not tell the country.
	 */
	AB_CA(53, "AB", "Alberta"),
	BC_CA(54, "BC", "British Columbia"),
	MB_CA(55, "MB", "Manitoba"),
	NB_CA(56, "NB", "New Brunswick"),
	NL_CA(57, "NL", "Newfoundland and Labrador"),
	NS_CA(58, "NS", "Nova Scotia"),
	NT_CA(59, "NT", "Northwest Territories"),
	NU_CA(60, "NU", "Nunavut"),
	ON_CA(61, "ON", "Ontario"),
	PE_CA(62, "PE", "Prince Edward Island"),
	QC_CA(63, "QC", "Quebec"),
	SK_CA(64, "SK", "Saskatchewan"),
	YT_CA(65, "YT", "Yukon");

	/**
	 * Filled once in the static block and only read afterwards.
	 */
	private static final Map<Integer, StateProvince> BY_ID = new HashMap<>();

	static {
		// Ids must be unique: a duplicate id would map to the last constant that has it.
		for (StateProvince s : values())
			BY_ID.put(s.stateId, s);
	}

	private final int stateId;
	private final String abbreviation;
	private final String stateName;

	StateProvince(int stateId, String abbreviation, String stateName) {
		this.stateId = stateId;
		this.abbreviation = abbreviation;
		this.stateName = stateName;
	}

	public int getStateId() {
		return stateId;
	}

	/** The two-letter postal code; null for ANY and UNKNOWN. */
	public String getAbbreviation() {
		return abbreviation;
	}

	public String getStateName() {
		return stateName;
	}

	/** The state of the id; UNKNOWN for an id no state has. */
	public static StateProvince getState(int stateId) {
		// Id 0 and any id not listed both give UNKNOWN.
		return BY_ID.getOrDefault(stateId, UNKNOWN);
	}

	@Override
	public String toString() {
		// The full name, e.g. "Alberta" for AB_CA. Use name() for the constant's name.
		return stateName;
	}
}
