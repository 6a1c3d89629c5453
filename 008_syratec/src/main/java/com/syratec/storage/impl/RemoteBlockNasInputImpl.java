/*
 * Serves a local FileStorageInputStream to remote callers as read-only blocks of up to 4096 bytes;
 * putBlock always refuses. getBlock() keeps total as the stream's current position and skips by
 * offset minus total before each read. The stream is closed and dropped either by close() or when
 * no remote references remain. Serialization replaces this object with its remote stub.
 */
package com.syratec.storage.impl;

import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.media.interfaces.RemoteFileException;
import com.syratec.net.Five9RemoteObject;
import com.syratec.util.FileUtils;

import java.io.IOException;
import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.util.Arrays;

import org.jboss.logging.Logger;

/**
 * Remote block access to a FileStorageInputStream
 */
public class RemoteBlockNasInputImpl extends Five9RemoteObject
implements RemoteBlockFile, Unreferenced {
  private static final Logger LOG = Logger.getLogger(RemoteBlockNasInputImpl.class);
  private static final long serialVersionUID = 20190329113901L;
  private static final int BLOCK_SIZE = 4096;

  /**
   * Transient because serialization sends only the remote stub (see writeReplace).
   */
  private transient FileStorageInputStream fileStorageInputStream;
  private transient long total = 0L;	// current position in the stream
    
  protected RemoteBlockNasInputImpl(String socketType, FileStorageInputStream fileStorageInputStream) throws IOException {
    super(socketType);
    this.fileStorageInputStream = fileStorageInputStream;
  }

  /**
   * Called when no remote references remain; closes the stream if still open
   */
  @Override
  public void unreferenced() {
    try {
      if (fileStorageInputStream != null)
        LOG.warn("unreferenced() without close " + fileStorageInputStream);
      close1();
    } catch (Exception e) {
      LOG.debug("Exception in unreferenced()", e);
    }
  }

  @Override
  public int putBlock(long offset, byte[] buffer) throws RemoteException {
    throw new RemoteException("Access denied");
  }

  @Override
  public byte[] getBlock(long offset) throws RemoteException {
  	int i = 0;
    byte[] buffer = new byte[BLOCK_SIZE];
    try {
    	// Loops because skip may move fewer bytes than asked; a zero skip throws instead of
    	// looping forever.
    	while (offset != total) {
        long diff = offset - total;
      	long j = fileStorageInputStream.skip(diff);
      	if (j == 0)
      		throw new IOException("skip return 0");
      	total += j;
      }
      i = fileStorageInputStream.read(buffer, 0, buffer.length);
      if (i > 0) {
      	total += i;
      	return Arrays.copyOf(buffer, i);
      } else if (i == 0) {
      	i = fileStorageInputStream.read();
     		if (i < 0) 
     			return new byte[0];
     		else {
     			buffer = new byte[1];
     			buffer[0] = (byte) i;
     			total++;
     			return buffer;
     		}
      } else
    		return new byte[0];
    } catch (Exception e) {
      LOG.error("Exception in getBlock(" + offset + ")", e);
      // Every failure reaches the remote caller as a RemoteException carrying the original
      // message.
      throw new RemoteException(e.getMessage());
    }
  }

  @Override
  public int getBlockSize() throws RemoteException {
    return BLOCK_SIZE;
  }

  @Override
  public long getFileSize() throws RemoteException {
    try {
      return fileStorageInputStream.getSize();
    } catch (Exception e) {
      LOG.error("Exception in getFileSize()", e);
      throw new RemoteException(e.getMessage());
    }
  }

  @Override
  public String getExtension() throws RemoteException {
    return FileUtils.getExtension(fileStorageInputStream.getFilename());
  }

  @Override
  public int getMaxRegions() throws RemoteException {
    return 1;
  }

  @Override
  public void close() throws RemoteFileException, RemoteException {
    try {
      close1();
    } catch (Exception e) {
      LOG.warn("Exception in close()", e);
      throw new RemoteException("Exception in close()", e);
    }
  }

  private void close1() throws IOException {
    if (fileStorageInputStream != null) {
      try {
        fileStorageInputStream.close();
      } finally {
        // Clearing the field in finally makes a later close or unreferenced call do nothing, even
        // if this close threw.
        fileStorageInputStream = null;
      }
    }
  }

  private Object writeReplace() throws ObjectStreamException {
    return getRemoteStub();
  }
}
