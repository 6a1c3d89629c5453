package com.syratec.inf.media;

import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.media.interfaces.BandwidthShaperLocal;
import com.syratec.inf.media.interfaces.RemoteFileException;
import com.syratec.net.Five9RemoteObject;
import com.syratec.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectStreamException;
import java.io.RandomAccessFile;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;

import org.jboss.logging.Logger;

public class RemoteBlockFileImpl
	extends Five9RemoteObject        
    implements RemoteBlockFile, Unreferenced 
{
    static final long serialVersionUID = 1048520L;

    /** Mode - only read from file is allowed
     */
    public static final byte READ_ONLY = 0;

    /** Mode - only write to file is allowed
     */
    public static final byte WRITE_ONLY = 1;

    /** Mode - both read and write allowed
     */
    public static final byte READ_WRITE = 2;

    /** Partition id without bandwidth limiting
     */
    public static final long UNSHAPED_PARTITION = -1;
    
    /*
     * (non-Javadoc)
     * @see com.syratec.inf.interfaces.RemoteBlockFile#getMaxRegions()
     */
    public int getMaxRegions() throws RemoteException{
        // This implementation always reports zero regions.
        return 0;
    }

    private static final Logger LOG = Logger.getLogger( RemoteBlockFileImpl.class );

    /** Remote interface to shaper
     */
    private BandwidthShaperLocal bandwidthShaper = null;

    /** Actual storage for data
     */
    private RandomAccessFile realStream = null;

    /** Stream's access mode
     */
    private byte mode = -1;

    /**  Field for file extension information
     */
    private String extension = null;


    /** Constructor. Creates instance of remote file and requests
     *  access from the partition's bandwidth shaper.
     *
     * @param stream Stream to write or read
     * @param mode one of the WRITE_ONLY, READ_ONLY or READ_WRITE constants
     * @param partitionId partition ID
     * @throws RemoteException
     */
    private RemoteBlockFileImpl( RandomAccessFile stream, byte mode,
    		long partitionId, String extension, String socketType)
        throws RemoteException 
    {
    	super(socketType);
    	this.extension = extension;
        this.realStream = stream;
        this.mode = mode;
        // Registers this file with the partition's shaper. close() must revoke the access so the
        // shaper's user count is released.
        bandwidthShaper = BandwidthShaperLocalImpl.requestAccess( partitionId, socketType );
    }

    /** */
    private static final boolean isValidMode( byte mode ) 
    {
        return (mode == READ_ONLY || mode == WRITE_ONLY || mode == READ_WRITE);
    }

    /** Static constructor for the creation of the remote file instance. Creates
     *  RandomAccessFile object internally and calls private constructor with it
     *
     * @param file File to open
     * @param mode one of the WRITE_ONLY, READ_ONLY or READ_WRITE constants
     * @param partitionId partition ID
     * @throws FileNotFoundException
     * @throws RemoteException
     */
    public static final RemoteBlockFileImpl create( File file, byte mode,
    		long partitionId ) throws FileNotFoundException, RemoteException 
    {
        return create( file, mode, partitionId, "plain");
    }


    public static final RemoteBlockFileImpl create( File file, byte mode,
    		long partitionId, String socketType) throws FileNotFoundException, RemoteException 
    {
        // Rejected before any file is opened, so an invalid mode never creates or truncates
        // anything.
        if ( !isValidMode( mode ) ) 
        {
            String message = RemoteBlockFileImpl.class.getName() + ".create(): " +
            	"unknown file access method: " + mode;
            LOG.error(message);
            throw new FileNotFoundException( message );
        }

        // Both WRITE_ONLY and READ_WRITE open with "rw", which creates the file if it is absent.
        // Only the mode field enforces write-only.
        String modeString = ( mode == READ_ONLY ) ? "r" : "rw";
        LOG.debug("going to open RemoteBlockFileImpl for the file '" + file.toString() + 
        		"', mode='" + modeString + "'");
        
        return new RemoteBlockFileImpl( new RandomAccessFile( file,
        		modeString ), mode, partitionId, FileUtils.getExtension(file), socketType);
    }

    /**
     * Closes the remote stream, logging any error
     * 
     * @param remoteFile
     */
    public static final void closeIgnoreErrors(RemoteBlockFile remoteFile) 
    {
      try 
      {
        // A null remoteFile ends up in the catch block and is only logged.
        remoteFile.close();
      } catch (Exception e) {
        LOG.warn("error while closing RemoteBlock", e);
      } // end of try-catch
    } // end of <code>closeIgnoreErrors</code>


    /** Checks if stream was closed via close() method. Also checks if
     *  access mode of the stream allows requested access, i. e.
     *  tries to read from the stream, opened in WRITE only mode will
     *  cause IOException.
     */
    private void checkAccess( byte mode ) throws IOException 
    {

        if ( realStream == null ) 
        {
            throw new IOException( "file was closed" );
        } 
        else if ( this.mode != mode && this.mode != READ_WRITE) 
        {
            String message = "";
            
            if ( mode == READ_ONLY ) 
            {
                message += "can't read file opened for writing";
            } else 
            {
                message += "can't write file opened for reading";
            }
            
            throw new IOException( message );
        }
    } 

    /** Writes bytes into specified position in opened file
     *
     * @param offset position in file to write data from
     * @param block bytes to write
     * @return value returned by the bandwidth shaper after waiting
     * @throws RemoteFileException
     * @throws RemoteException
     */
	public int putBlock( long offset, byte[] block ) throws RemoteFileException, RemoteException 
	{
        try 
        {
            checkAccess( RemoteBlockFileImpl.WRITE_ONLY );
            // An empty block skips the I/O but still waits on the shaper with length 0.
            if ( block.length > 0 ) 
            {
                realStream.seek( offset );
                realStream.write( block );
            }
        } catch ( IOException e ) 
        {
			LOG.error( "IOException in putBlock(offset=" + offset + ")", e );
            throw new RemoteFileException( e );
        }
        // Throttles after the write, so the caller is paced by the shaper for the bytes just
        // written.
        return bandwidthShaper.waitBeforeIO(block.length);
    }

    /** Reads data from file
     *
     * @param offset offset in the file to start read from
     * @throws RemoteFileException
     * @throws RemoteException
     */
    public byte[] getBlock( long offset) throws RemoteFileException,
        RemoteException  
    {
    	long bytesToRead; 
    	byte[] block;
        try 
        {
            checkAccess( RemoteBlockFileImpl.READ_ONLY );
            // An offset past the end gives a negative count, and the array allocation below then
            // throws NegativeArraySizeException.
            bytesToRead = realStream.length() - offset;
            int blockSize = getBlockSize();
            // Reads at most one shaper block per call. At end of file an empty array is returned.
            if ( bytesToRead > blockSize ) 
            {
                bytesToRead = blockSize;                
            }
            if(LOG.isDebugEnabled())
            	LOG.debug("bytesToRead = " + bytesToRead + ", blockSize = " + blockSize);
            
            block = new byte[ (int)bytesToRead ];
            realStream.seek( offset );
            realStream.readFully( block );
        } catch ( IOException e ) 
        {
			LOG.error( "IOException in getBlock(offset=" + offset + ")", e );
            throw new RemoteFileException( e );
        }
        // Throttles after the read but before returning, so each call costs at least the shaper's
        // wait.
        bandwidthShaper.waitBeforeIO(bytesToRead);
        return block;
    }

    /** Exports size of the buffer that this stream can route
     *
     * @return
     * @throws RemoteException
     */
    public int getBlockSize() throws RemoteException 
    {
        return this.bandwidthShaper.getBlockSize();
    }

    /** get actual file size
     *
     * @return file size
     * @throws IOException
     */
    public long getFileSize() throws IOException {
        checkAccess(RemoteBlockFileImpl.READ_ONLY);
        return realStream.length();
    }

    /**
     * get file extension
     *
     * @return RemoteBlockFile file extension.
     * @throws RemoteFileException, RemoteException
     */
    public String getExtension() throws RemoteFileException, RemoteException {
        return extension;
    }

    private void setExtension(String ext)  {
        this.extension = ext;
    }

    /** Closes the stream
     */
    public void close() throws RemoteFileException, RemoteException 
    {
        if(LOG.isDebugEnabled())
            LOG.debug("close()");
        
        // Access is revoked first and the shaper reference cleared in finally, so a repeated close
        // never revokes twice.
        if(bandwidthShaper != null)
        {
            try
            {
                bandwidthShaper.revokeAccess();
            }
            catch(Exception ex)
            {
                LOG.warn("revokeAccess failed", ex);
            }
            finally
            {
                bandwidthShaper = null;
            }
        }
        
        try
        {
            if ( realStream != null ) 
            {
                // Rechecks with the file's own mode, which always passes while the stream is open.
                // It throws only if the stream was already closed.
                checkAccess( mode);
                realStream.close();
            }
        } 
        catch ( IOException e ) 
        {
        	LOG.error( "IOException in close()", e);
            throw new RemoteFileException( e );
        }
        finally
        {
        	// Cleared even when closing fails, so later calls see the file as closed.
        	realStream = null;            
        }
    }

  

    /**
     * Closes the stream if the caller forgot to close it.
     *
     * See JDK documentation about Unreferenced interface for details.
     */
    public void unreferenced() 
    {
    
        if(LOG.isDebugEnabled())
            LOG.debug("unreferenced()");

        try 
        {
            // Skips close() when the file is already closed, avoiding a second close attempt.
            if ( this.realStream != null ) 
            {
                this.close();
            }
        } catch ( Exception e ) 
        {
        	LOG.warn( "unreferenced: error during close()", e );
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() 
    {
    	StringBuilder buf = new StringBuilder();
    	buf.append("mode = ");
    	switch(mode)
    	{
    		case READ_ONLY:
    			buf.append("READ_ONLY");
    			break;
    		case WRITE_ONLY:
    			buf.append("WRITE_ONLY");
    			break;
    		case READ_WRITE:
    			buf.append("READ_WRITE");
    			break; 
    		default:
    			buf.append("not set (error)");
    	}
    	
    	return buf.toString();
    }

    /**
     * Serializes the remote stub instead of this object
     */
     private Object writeReplace() throws ObjectStreamException {
     	// Callers receive the RMI stub instead of a copy, so every operation runs against this
     	// server-side instance.
     	return getRemoteStub();
     }
}
