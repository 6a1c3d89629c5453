/*
 * Creates MRCPv2 server objects that share one binding provider and TTS service. The updater calls
 * it for database servers and for the file server.
 */
package com.syratec.tts;

import com.syratec.binding.BindingProvider;

/**
 * Factory to create TTS server objects based on provided parameters.
 */
public class TtsServerFactory {
    private final BindingProvider bindingProvider;
    private final TtsService ttsService;

    /**
     * Always passes false for the fixed flag. The updater's file server, for example, gets id 0
     * and zero TTS and recognition channels.
     */
    public Mrcpv2TtsServer allocate(Long serverId, String address, int maxTtsChannels, int maxRecgChannels, int maxTtsFileChannels) {
        return new Mrcpv2TtsServer(ttsService, serverId, address,
            maxTtsChannels, maxRecgChannels, maxTtsFileChannels, false, bindingProvider);
    }

    public TtsServerFactory(BindingProvider bindingProvider, TtsService ttsService) {
        this.bindingProvider = bindingProvider;
        this.ttsService = ttsService;
    }
}
