package com.syratec.tts.channel.file;

import com.syratec.tts.channel.BaseTtsChannelTask;

/** 
 * Basic file TTS channel operations processing task 
 */
abstract class FileTtsChannelTask extends BaseTtsChannelTask<FileTtsChannel>
{

	public FileTtsChannelTask( FileTtsChannel channel )
	{
		super( channel );
	}
	
}
