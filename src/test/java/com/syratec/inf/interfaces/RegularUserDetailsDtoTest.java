package com.syratec.inf.interfaces;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.BitSet;

import org.junit.jupiter.api.Test;

class RegularUserDetailsDtoTest {

	/** Adding a permission to a copy made by toBuilder leaves the original's permissions alone. */
	@Test
	void toBuilderPermissionDoesNotChangeOriginal() {
		RegularUserDetailsDto dto = RegularUserDetailsDto.builder().domainId(1L).userName("u").userId(2L)
				.permissions(new BitSet()).build();

		// The copy is built and thrown away; if toBuilder shared the original's BitSet, bit 3
		// would show up in it.
		dto.toBuilder().permission(3).build();

		assertFalse(dto.getPermissions().get(3));
	}
}
