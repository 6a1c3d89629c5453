/*
 * Checks that a version with a numbered pre-release suffix such as -rc1 equals the same version
 * without it.
 */
package com.syratec.inf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VCCVersionTest {

	@Test
	void numberedPreReleaseSuffixIsCutOff() {
		assertEquals(new VCCVersion("13.0.72"), new VCCVersion("13.0.72-rc1"));
	}
}
