/*
 * Maps the numeric NAS type ids 0, 1 and 2 to constants; of scans all constants for a matching id
 * and throws IllegalArgumentException when none matches.
 */
package com.syratec.storage;

import java.util.EnumSet;

public enum NasType {
	FTP(0),
	AMAZON(1),
	GCS(2);
	
	public static NasType of(int nasTypeId) {
		return EnumSet.allOf(NasType.class).stream()
				.filter(nasType -> nasType.getId() == nasTypeId)
				.findAny()
				.orElseThrow(() -> new IllegalArgumentException("Unable to find NasType for id=" + nasTypeId));
	}

	private final int id;
	
	private NasType(final int id) {
		this.id = id;
	}

	public int getId() {	
		return id;
	}
}
