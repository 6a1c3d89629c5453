/*
 * Base for the MRCPv2 channel's tasks, binding BaseTtsChannelTask to Mrcpv2TtsChannel.
 */
package com.syratec.tts.channel.mrcp;

import com.syratec.tts.channel.BaseTtsChannelTask;

abstract class Mrcpv2TtsChannelTask extends BaseTtsChannelTask<Mrcpv2TtsChannel> {

    public Mrcpv2TtsChannelTask(Mrcpv2TtsChannel channel) {
        super(channel);
    }
}
