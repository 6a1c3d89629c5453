/*
 * Checks MclTCallSchema.bridge with mocks: each leg's voice channel maps through MclChannelService
 * to an MclChannel, and the two channels must be bridged to each other.
 */
package com.syratec.mcl;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.app.AppTLeg;
import com.syratec.mcl.api.MclApi;
import com.syratec.telecom.VoiceChannel;

import java.util.List;

import org.junit.jupiter.api.Test;

class MclTCallSchemaTest {

    /**
     * The stub is set on cs, so the same cs must be given to the schema for the leg to resolve to
     * channel.
     */
    private static AppTLeg leg(MclChannelService cs, MclChannel channel) {
        VoiceChannel voice = mock(VoiceChannel.class);
        AppTLeg leg = mock(AppTLeg.class);
        when(leg.getVoiceChannel()).thenReturn(voice);
        when(cs.getMclChannel(voice)).thenReturn(channel);
        return leg;
    }

    /** Two legs routed together into an empty call are bridged to each other. */
    @Test
    void legsRoutedTogetherAreBridgedToEachOther() {
        MclChannelService cs = mock(MclChannelService.class);
        MclChannel a = mock(MclChannel.class);
        MclChannel b = mock(MclChannel.class);
        MclTCallSchema schema = new MclTCallSchema(mock(MclApi.class), cs);

        schema.bridge(List.of(leg(cs, a), leg(cs, b)));

        // Bridging is set both ways, a to b and b to a.
        verify(a).bridge(b);
        verify(b).bridge(a);
    }
}
