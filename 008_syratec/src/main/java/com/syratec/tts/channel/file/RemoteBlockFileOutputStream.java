/*
 * Adapts a RemoteBlockFile to an OutputStream by writing each chunk as a block at a running
 * offset. The offset starts at 0, so successive writes lie back to back in the file. Failures from
 * the remote file are logged and surfaced as IOException, and closing the stream closes the remote
 * file.
 */
package com.syratec.tts.channel.file;

import com.syratec.inf.interfaces.RemoteBlockFile;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an output stream associated with RemoteBlockFile (class com.syratec.inf.interfaces.RemoteBlockFile)
 * @see OutputStream
 * @see RemoteBlockFile
 */
class RemoteBlockFileOutputStream extends OutputStream 
{
	private static final Logger log = LoggerFactory.getLogger(RemoteBlockFileOutputStream.class);
	
	private final RemoteBlockFile remoteFile;
	/**
	 * Byte position of the next block; it grows by the number of bytes each write stores.
	 */
	private long offset = 0;

	RemoteBlockFileOutputStream( RemoteBlockFile remoteFile )
	{
		this.remoteFile = remoteFile;
	}
	
	@Override
	public void close() throws IOException  
	{
		log.debug( logPrefix() + "close" );
		super.close();
		try
		{
			remoteFile.close();
		}
		catch ( IOException ioe )
		{
			log.error( logPrefix() + "RemoteBlockFile closing: ", ioe );
			throw ioe;
		}
		catch ( Exception e )
		{
			log.error( logPrefix() + "RemoteBlockFile closing: ", e );
			throw new IOException( "RemoteBlockFile exception during close", e );
		}
	}

	@Override
	public void flush() throws IOException  
	{
		log.debug( logPrefix() + "flush" );
		super.flush();
	}

	@Override
	public void write( byte[] b ) throws IOException {
		write( b, 0, b.length );
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		log.trace( logPrefix() + "write byte[] b (length="+b.length+"), off=" + off + ", len=" + len );
		try 
		{
			// A full-array write passes b itself to putBlock, with no intermediate array.
			if ( off == 0 && len == b.length)
			{
				remoteFile.putBlock( offset, b );
				offset += b.length;
			}
			else if ( off < b.length )
			{
				// Clamps len to what the array holds. For a 10-byte array with off 4 and len 10,
				// len becomes 6 and bytes 4 to 9 are stored. An off at or past the end writes
				// nothing.
				if ( (len + off) > b.length ) {
					len = b.length - off;
				}
				byte[] b1 = new byte[ len ];
				
				System.arraycopy( b, off, b1, 0, len );
				remoteFile.putBlock( offset, b1 );
				offset += b1.length;
			}
		}
		catch ( IOException ioe )
		{
			log.error( logPrefix() + "RemoteBlockFile IO exception on writing", ioe );
			throw ioe;
		}
		catch ( Exception e )
		{
			log.error( logPrefix() + "RemoteBlockFile exception on writing", e );
			throw new IOException( "RemoteBlockFile exception during write", e );
		}
	}

	@Override
	public void write(int b) throws IOException 
	{
		// Single bytes go through the full-array path, one one-byte block each.
		byte[] bb = new byte[1];
		bb[0] = (byte) b;
		write( bb );
	}

	//------------------------------------------------------------
	// Private part
	//------------------------------------------------------------
	private String logPrefix()
	{
		return getClass().getSimpleName() + "[file=" + remoteFile + "]: ";
	}
	
}
