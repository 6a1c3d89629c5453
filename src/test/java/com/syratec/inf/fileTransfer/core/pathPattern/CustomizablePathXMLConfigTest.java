/*
 * Parses an XML config whose elements are separated by newlines and indentation. It checks that
 * the recordings pattern holds a single constant matter carrying the literal's value.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CustomizablePathXMLConfigTest {

	@Test
	void anIndentedPatternIsRead() throws Exception {
		CustomizablePathXMLConfig config = new CustomizablePathXMLConfig("<config>\n"
				+ "  <recordings>\n"
				+ "    <pattern>\n"
				+ "      <literal value=\"calls\"/>\n"
				+ "    </pattern>\n"
				+ "  </recordings>\n"
				+ "</config>");

		RecordingPathPattern pattern = config.getPattern("recordings");

		// The whitespace text between elements must not turn into extra matters; exactly one is
		// expected.
		assertEquals(1, pattern.getMatters().size());
		assertEquals("calls", ((PathMatterConstant) pattern.getMatters().get(0)).getArgument());
	}
}
