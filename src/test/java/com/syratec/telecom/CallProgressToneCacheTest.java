/*
 * Checks that CallProgressToneCache matches a number to a three-digit country code and returns
 * that code's own built-in ringing tone, not the default one. Both home interfaces are mocked.
 */
package com.syratec.telecom;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.CallProgressToneLocalHome;
import com.syratec.inf.interfaces.CountryCodeLocalHome;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class CallProgressToneCacheTest {

    @Test
    void threeDigitCountryCodeGetsItsOwnTone() throws Exception {
        CountryCodeLocalHome ccLH = mock(CountryCodeLocalHome.class);
        // The country codes have one, two and three digits, so "+352..." matches only the
        // three-digit entry.
        when(ccLH.findAllCountryCodes()).thenReturn(Arrays.asList("1", "44", "352"));
        CallProgressToneLocalHome cptLH = mock(CallProgressToneLocalHome.class);
        // With no stored tones, any tone returned can only come from the built-in set.
        when(cptLH.findAll()).thenReturn(Collections.emptyList());
        CallProgressToneCache cache = new CallProgressToneCache(cptLH, ccLH);
        cache.init();

        // Luxembourg (+352) has its own built-in ringing tone, not the default one.
        assertNotSame(CallProgressToneCache.DEFAULT.getTonesSequence(),
                cache.getCPTToneForDnis("+352621123456", ToneType.RINGING.getCode()));
    }
}
