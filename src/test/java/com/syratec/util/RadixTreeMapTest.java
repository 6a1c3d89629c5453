/*
 * Checks longest-prefix lookup over digit-string keys, replacing a value under an existing key,
 * removal that keeps longer keys reachable, and clearing.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class RadixTreeMapTest {

	@Test
	void longestPrefixWinsAndRemovalKeepsOthers() {
		RadixTreeMap<String> m = new RadixTreeMap<>();
		m.put("415", "A");
		m.put("4155", "B");
		m.put("416", "C");
		assertEquals("A", m.put("415", "A2"));
		assertEquals(3, m.size());
		// "4155551234" starts with both 415 and 4155, and the longer key wins; "41" is shorter
		// than every key, so neither lookup finds it.
		assertEquals("B", m.findLongestPrefixMatch("4155551234"));
		assertEquals("A2", m.findLongestPrefixMatch("4151111"));
		assertEquals("C", m.findLongestPrefixMatch("416"));
		assertNull(m.findLongestPrefixMatch("41"));
		assertNull(m.get("41"));

		assertEquals("A2", m.remove("415"));
		assertEquals("B", m.findLongestPrefixMatch("41555"));
		// With 415 removed, "4151" has no stored prefix, since 4155 is not one of its prefixes.
		assertNull(m.findLongestPrefixMatch("4151"));
		assertEquals("{4155=B, 416=C}", m.toString());
		m.clear();
		assertEquals(0, m.size());
		assertNull(m.findLongestPrefixMatch("4155"));
	}
}
