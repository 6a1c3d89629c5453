/*
 * Asks the channel's generator to cancel the generation keyed by the channel id; close submits
 * this task for an ACTIVE channel.
 */
package com.syratec.tts.channel.file;

/**
 * Task to cancel a TTS generation
 */
class FileCancelTask extends FileTtsChannelTask
{
        FileCancelTask( FileTtsChannel channel )
        {
                super( channel );
        }

        @Override
        public void run() 
        {
				channel.getTtsGenerator().cancel( channel.getId() );
        }
}
