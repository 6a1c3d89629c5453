/*
 * Checks that setting a/b, which is absent directly under the root, leaves the deeper other/a/b
 * unchanged.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DocManagerTest {

	@Test
	void setOfMissingPathDoesNotWriteIntoSameNamedDeeperElement() throws Exception {
		DocManager doc = new DocManager().loadDocument("<root><other><a><b>keep</b></a></other></root>");

		doc.setString("a/b", "new");

		assertEquals("new", doc.getString("a/b"));
		assertEquals("keep", doc.getString("other/a/b"));
	}
}
