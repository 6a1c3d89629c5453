/*
 * Checks the deep toString helpers. Fields are rendered by name with strings quoted, byte arrays
 * shown only by their length, and a node that contains itself shown as a reference instead of
 * being recursed into. Lists render with quoted strings and null, and encodeBase64WithEllipsis
 * keeps 64 characters of long input followed by the byte count.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DeepToStringHelperTest {

	static class Node {
		String name = "n";
		byte[] script = new byte[500];
		List<Object> children = new ArrayList<>();
	}

	@Test
	void rendersFieldsDeeplyAndStopsAtCycles() {
		Node n = new Node();
		n.children.add(n);
		String s = XDocletGeneratedValueDeepToStringHelper.suppressedDeepToString(n);
		assertTrue(s.startsWith("Node{name=\"n\", script=byte[500], children=[<Node@"), s);
		assertEquals("[1, \"x\", null]", DeepToStringHelper.deepToString(Arrays.asList(1, "x", null), false));
	}

	@Test
	void base64IsCutWithEllipsis() {
		assertEquals("AQID", DeepToStringHelper.encodeBase64WithEllipsis(new byte[] {1, 2, 3}));
		String cut = DeepToStringHelper.encodeBase64WithEllipsis(new byte[300]);
		assertTrue(cut.endsWith("...(300 bytes)") && cut.length() == 64 + "...(300 bytes)".length(), cut);
		assertEquals("null", DeepToStringHelper.encodeBase64WithEllipsis(null));
	}
}
