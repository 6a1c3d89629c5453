/*
 * Checks that createCopy gives the copy its own user key array, so adding bob to the copy leaves
 * the source holding only anna.
 */
package com.syratec.cc.interfaces;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.syratec.inf.interfaces.UserKeyValue;

import org.junit.jupiter.api.Test;

class PDDispositionFullValueTest {

    @Test
    void userKeysAddedToACopyStayOutOfTheSource() {
        UserKeyValue anna = new UserKeyValue(1L, "anna");
        PDDispositionFullValue source = new PDDispositionFullValue();
        source.setUserKeys(new UserKeyValue[] {anna});

        PDDispositionFullValue copy = source.createCopy();
        // addUserKey grows the copy's array; if the array were shared with the source, bob would
        // show up there too.
        copy.addUserKey(new UserKeyValue(2L, "bob"));

        assertArrayEquals(new UserKeyValue[] {anna}, source.getUserKeys());
    }
}
