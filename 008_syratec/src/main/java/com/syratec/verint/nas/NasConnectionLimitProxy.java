/*
 * Decorates a NasConnection so that closing it returns one permit to the semaphore it was built
 * with. Every other operation is passed straight to the wrapped connection and does not touch the
 * semaphore. The permit is tied only to close: streams returned by read and write are handed back
 * unwrapped, and closing them does not release anything.
 */
package com.syratec.verint.nas;

import com.syratec.storage.interfaces.NasConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

/**
 * Limited NasConnection Proxy: the Proxy will release permits 
 * i.e. returns a semaphore when connection is closed.
 *
 */
public class NasConnectionLimitProxy implements NasConnection {

  NasConnection nc;
  Semaphore semaphore;

  /**
   * Expects the semaphore to already hold a permit that was taken for this connection, since close
   * releases one.
   */
  NasConnectionLimitProxy(NasConnection nc, Semaphore semaphore) {
    this.nc = nc;
    this.semaphore = semaphore;
  }

  @Override
  public void close() throws IOException {
    try {
        nc.close();
    } finally {
      // Runs in finally so the permit comes back even when the inner close throws; if it were
      // lost, later tryAcquire calls for this NAS would eventually time out.
      semaphore.release();
    }
  }

  @Override
  public boolean delete(String relativePath) throws IOException {
    return nc.delete(relativePath);
  }

  @Override
  public int deleteEmptyFolders(String relativePath, long threshold) throws IOException {
    return nc.deleteEmptyFolders(relativePath, threshold);
  }

  @Override
  public boolean exists(String relativePath) {
    return nc.exists(relativePath);
  }

  @Override
  public boolean mkdirs(String relativePath) throws IOException {
    return nc.mkdirs(relativePath);
  }

  @Override
  public boolean ping() {
    return nc.ping();
  }

  @Override
  public InputStream read(String relativePath) throws IOException {
    return nc.read(relativePath);
  }

  @Override
  public InputStream read(String relativePath, long offset) throws IOException {
    return nc.read(relativePath, offset);
  }

  @Override
  public boolean rename(String relativeFrom, String relativeTo) throws IOException {
    return nc.rename(relativeFrom, relativeTo);
  }

  @Override
  public long size(String relativePath) throws IOException {
    return nc.size(relativePath);
  }

  @Override
  public OutputStream write(String relativePath) throws IOException {
    return nc.write(relativePath);
  }

  @Override
  public String toUrl() {
    return nc.toUrl();
  }

  @Override
  public String[] listDir(String relativePath) throws IOException {
    return nc.listDir(relativePath);
  }

}
