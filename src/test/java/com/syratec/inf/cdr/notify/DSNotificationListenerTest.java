/*
 * Checks that stringToBool reads a null setting string as false.
 */
package com.syratec.inf.cdr.notify;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class DSNotificationListenerTest {

    @Test
    void anUnsetSettingIsFalse() {
        assertFalse(DSNotificationListener.stringToBool(null));
    }
}
