package com.syratec.ivr.modules.httpclient.api.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ProvidedAsyncHttpClientOptionsTest {

    /** The per-domain key is the domain id and the option name joined with a dot. */
    @Test
    void perDomainNameJoinsIdAndNameWithDot() {
        // Example: domain 100 with MAX_ENTITY_SIZE gives 100.max_entity_size.
        assertEquals("100.max_entity_size",
                ProvidedAsyncHttpClientOptions.Option.MAX_ENTITY_SIZE.getPerDomainName(100L));
    }
}
