package com.syratec.inf.media;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LineConfTest {

    @Test
    void bandwidthOfALargeBlockIsGivenBack() {
        // 20 MB/s over a 200 ms window: a 4,000,000 byte block
        LineConf conf = new LineConf(200, 400, 20_000_000f);

        // The rate is read back from the block size: 4,000,000 bytes / 0.2 s = 20,000,000 bytes
        // per second, with nothing lost.
        assertEquals(20_000_000L, conf.getBandwidth());
    }
}
