package com.syratec.inf.media;

import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.media.interfaces.RemoteFileException;
import com.syratec.net.Five9RemoteObject;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;

import org.jboss.logging.Logger;

public class RemoteBlockFileProxy extends Five9RemoteObject 
	implements RemoteBlockFile, Unreferenced{
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger log = Logger.getLogger(RemoteBlockFileProxy.class);
	
	/**
	 * All operations are forwarded to this wrapped file. The proxy itself holds no state of its
	 * own.
	 */
	private final RemoteBlockFile remoteBlockFile;
	
	/**
	 * Exports the proxy on the given socket type independently of the wrapped file.
	 */
	protected RemoteBlockFileProxy(RemoteBlockFile remoteBlockFile, String socketType) throws RemoteException {
		super(socketType);
		this.remoteBlockFile = remoteBlockFile;
	}
	
	 /**
     * Closes the wrapped file when this proxy is no longer referenced.
     *
     * See JDK documentation about Unreferenced interface for details.
     */
    public void unreferenced() 
    {
            if(log.isDebugEnabled())
                log.debug( this.toString() + " unreferenced() entering" );
            try 
            {
                // When a client drops the proxy, the wrapped file is closed, which revokes its
                // shaper access.
                remoteBlockFile.close();
            } catch ( Exception e ) 
            {
                log.warn( "unreferenced: error during close()", e );
            }
    }
    
	/**
	 * Invoked by serialization, so callers receive this proxy's stub rather than the wrapped file.
	 */
	@SuppressWarnings("unused")
	private Object writeReplace() throws ObjectStreamException 
	{
	    return getRemoteStub();
	}
	
	public int putBlock( long offset, byte[] block ) throws RemoteFileException, RemoteException {
		return remoteBlockFile.putBlock(offset, block);
	}
	/** Reads data from file
     *
     * @param offset offset in the file to start read from
     * @throws RemoteFileException
     * @throws RemoteException
     */
    public byte[] getBlock( long offset ) throws RemoteFileException, RemoteException {
    	return remoteBlockFile.getBlock(offset);
    }

    /** 
     * Exports size of the buffer that this stream can route
     *
     * @return
     * @throws RemoteException
     */
    public int getBlockSize() throws RemoteException {
    	return remoteBlockFile.getBlockSize();
    }

    /**
     * get actual file size
     *
     * @return file size
     * @throws RemoteException, IOException
     */
    public long getFileSize() throws RemoteException, IOException {
    	return remoteBlockFile.getFileSize();
    }

    public String getExtension()  throws RemoteFileException, RemoteException {
    	return remoteBlockFile.getExtension();
    }

    /**
     * @return number of regions reported by the wrapped file
     * @throws RemoteException
     */
    public int getMaxRegions()  throws RemoteException {
    	return remoteBlockFile.getMaxRegions();
    }

    /**
     * Closes the stream
     */
    public void close() throws RemoteFileException, RemoteException {
    	// Only the wrapped file is closed. The proxy stays exported until RMI unreferences it.
    	remoteBlockFile.close();
    }
}
