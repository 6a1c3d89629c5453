/*
 * Describes a file or directory handle that can be listed, resolved by child name, read, written,
 * deleted, renamed and created, letting callers treat local paths and SMB resources alike.
 */
package com.syratec.verint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

public interface VerintFileInterface {
  String[] list() throws IOException;

  VerintFileInterface get(String name) throws MalformedURLException, UnknownHostException;

  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  boolean delete() throws IOException;

  boolean exists() throws IOException;

  long length() throws IOException;

  /**
   * Both implementations here return false when dest is a different implementation.
   */
  boolean renameTo(VerintFileInterface dest) throws IOException;

  boolean mkdirs() throws IOException;
}
