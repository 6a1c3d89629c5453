/*
 * Exposes an InputStream to remote callers one block at a time. A client calls next until it
 * returns null, may skip bytes between reads, and then closes the stream. Serialization sends a
 * remote stub in place of this object.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RemoteInputStream;
import com.syratec.net.Five9RemoteObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.rmi.RemoteException;

public class RemoteInputStreamImpl extends Five9RemoteObject implements RemoteInputStream {

	public RemoteInputStreamImpl(InputStream stream, int blockSize) throws RemoteException, IOException {
		this.stream = stream;
		this.blockSize = blockSize;
	}

	public byte[] next() throws RemoteException, IOException {
		byte[] buf  = null;
    	// A fresh buffer is allocated on every call, so arrays returned from separate calls never
    	// share storage.
    	byte[] buf1 = new byte [blockSize];
    	int len; 
		len = stream.read(buf1);
		// A short read does not end the sequence, so callers keep calling next until null. Only -1
		// at end of stream, or 0, returns null.
		if (len <= 0) return null;
		if (len == blockSize) {
			buf =  buf1;
		} else {
			// trim the block to the number of bytes actually read
			buf = new byte[len];
			for (int i=0; i<len; i++) buf[i] = buf1[i]; 
		}
		return buf;
	}
	
    public long skip(long bytesToSkip) throws RemoteException, IOException{
    	return stream.skip(bytesToSkip);
    }
	
	public void close() throws RemoteException, IOException {
		stream.close();
		stream = null;
	}

	private InputStream stream = null;
	private int blockSize;
	private Object writeReplace() throws ObjectStreamException{
		return getRemoteStub();
	}
}
