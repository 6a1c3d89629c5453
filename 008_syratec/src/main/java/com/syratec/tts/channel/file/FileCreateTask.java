/*
 * Runs one SPEAK request of a file channel on the executor. It asks the channel's generator for
 * audio and stores the bytes in the operation's remote file, either wrapped in a WAV header or
 * raw, then reports completion. The result starts as failed and becomes success once non-empty
 * audio arrives. It drops back to failed on cancellation or a storage error. A one-hour close
 * timer runs meanwhile; completeOperation stops it and tells the channel, which sets CLOSED and
 * fires the close event.
 */
package com.syratec.tts.channel.file;

import com.syratec.tts.impl2.TtsFileOperation;
import com.syratec.tts.impl2.TtsOperation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileCreateTask extends FileTtsChannelTask
{
	private static final Logger log = LoggerFactory.getLogger(FileCreateTask.class);
	/**
	 * Format the generated bytes are labelled with in the WAV header: 8 kHz, mono, 8-bit mu-law,
	 * one-byte frames.
	 */
	private static final AudioFormat TTS_AUDIO_FORMAT
		=
		new AudioFormat(
			AudioFormat.Encoding.ULAW,
			8000.0F, 8, 1, 1,
			8000.0F, false
		);

	private final TtsFileOperation fileOper;
	/**
	 * Set in processOperation; it stays null if processing failed before scheduling, which
	 * completeOperation checks.
	 */
	private ScheduledFuture<?> cancelTaskFuture;
	private final ScheduledExecutorService pool;

	public FileCreateTask( FileTtsChannel channel, TtsFileOperation fileOper, ScheduledExecutorService pool)
	{
		super( channel );
		this.fileOper = fileOper;
		this.pool = pool;
	}
	
	@Override
	public void run()
	{
		try 
		{
			processOperation();
		} 
		catch ( Exception e ) 
		{
			// Any unexpected exception still ends in completeOperation, so the channel leaves
			// ACTIVE and listeners get the close event.
			log.error("Got error on file generation", e);
			completeOperation();
		}
	}

	private void processOperation() 
	{
		/**
		 * Create cancel delayed
		 * Get audio response
		 * Cancel callback if not cancelled
		 * Write wav file 
		 */
		
		log.debug( logPrefix() + "Start generation" );
		
		fileOper.result = TtsOperation.OPER_RESULT_FAILED;
		// If the task has not completed after one hour, close is called; on an ACTIVE channel that
		// submits a FileCancelTask.
		cancelTaskFuture = pool.schedule(() -> { channel.close(); }, 1, TimeUnit.HOURS);
		channel.notifyGenerationStart();
		
		byte[] pcmData = channel.getTtsGenerator().generate( fileOper.server_id, fileOper.speech );
		if ( pcmData != null && pcmData.length > 0 )
        {
			fileOper.result = TtsOperation.OPER_RESULT_SUCCESS;
			
			// A close during generation moves the state to CANCELLING; the result is then dropped
			// without writing and reported as -1.
			if ( channel.isCancelled() ) 
			{
				log.debug( logPrefix() + "doTts was previously canceled" );
				fileOper.result = TtsOperation.OPER_RESULT_FAILED;
				completeOperation();
				return;
			}
			
			log.debug( logPrefix() + "doTts returned {} bytes", pcmData.length );
			// A WAV file type writes a WAV header around the samples; any other value writes the raw
			// bytes at offset 0.
			if ( fileOper.fileType == TtsFileOperation.FILE_TYPE_WAV ) 
			{
				log.debug( logPrefix() + "store as WAV file" );
				ByteArrayInputStream bais  = new ByteArrayInputStream(pcmData);
				// The frame length equals pcmData.length because each frame is one byte.
				// Try-with-resources closes the output stream, which also closes the remote file.
				try ( AudioInputStream audioInStream = new AudioInputStream(bais, TTS_AUDIO_FORMAT, pcmData.length);
					  OutputStream output = new RemoteBlockFileOutputStream(channel.getRemoteFile()) ) 
				{
					AudioSystem.write(
						audioInStream,
						AudioFileFormat.Type.WAVE,
						output
					);
				} 
				catch (IOException ioe) 
				{
					log.error( logPrefix() + "got an exception while reading and stroring file ", ioe);
					fileOper.result = TtsOperation.OPER_RESULT_FAILED;
				}
			}
			else 
			{
				log.debug( logPrefix() + "store as PCM file" );
				try 
				{
					channel.getRemoteFile().putBlock(0, pcmData);
				} 
				catch ( Exception e ) 
				{
					log.error( logPrefix() + "got an exception while reading and stroring file ", e );
					fileOper.result = TtsOperation.OPER_RESULT_FAILED;
				}
			}
			
			completeOperation();
        }
        else
        {
        	log.debug( logPrefix() + "doTts returned empty byte set" );
    		completeOperation();
        }
	}
	
	private void completeOperation() 
	{
		if ( cancelTaskFuture != null ) 
		{
			// Passing false lets an already-running timer finish rather than interrupting it.
			cancelTaskFuture.cancel( false );
		}
		
		channel.notifyGenerationComplete( fileOper );
	}
	
}
