package com.syratec.scheduler.sum;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class SumUtilsTest {

    /**
     * Relies on a host that provides /dev/full, as Linux does.
     */
    @Test
    void saveDataToFileReportsAWriteThatFailsOnClose() {
        // /dev/full accepts the open but fails the flush with "No space left on device"
        assertThrows(IOException.class, () -> SumUtils.saveDataToFile("a;b\r\n1;2\r\n", "/dev/full"));
    }
}
