/*
 * Implements the file interface on a jcifs SmbFile. create builds NTLM credentials from domain,
 * user and password and opens the given SMB URL; get builds child handles relative to this one.
 * Delete, rename and mkdirs return true whenever the jcifs call does not throw, so failures arrive
 * as SmbException. Renaming is attempted only towards another SMB handle and otherwise returns
 * false.
 */
package com.syratec.verint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class VerintSmbFile implements VerintFileInterface {
  private final SmbFile smbFile;

  /**
   * fileName is parsed as an SMB URL; text that cannot be parsed as a URL raises
   * MalformedURLException.
   */
  public static VerintSmbFile create(String fileName, String smbdomain, String smbuser, String smbpassword) throws MalformedURLException {
    NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(smbdomain, smbuser, smbpassword);
    SmbFile smbRoot = new SmbFile(fileName, auth);
    return new VerintSmbFile(smbRoot);
  }

  private VerintSmbFile(SmbFile smbFile) {
    this.smbFile = smbFile;
  }

  @Override
  public String[] list() throws SmbException {
    return smbFile.list();
  }

  @Override
  public VerintFileInterface get(String name) throws MalformedURLException, UnknownHostException {
    // name is resolved relative to this handle's URL.
    return new VerintSmbFile(new SmbFile(smbFile, name));
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return smbFile.getInputStream();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return smbFile.getOutputStream();
  }

  @Override
  public boolean delete() throws SmbException {
    // The result is always true; a failed delete arrives as SmbException instead.
    smbFile.delete();
    return true;
  }

  @Override
  public boolean exists() throws SmbException {
    return smbFile.exists();
  }

  @Override
  public long length() throws SmbException {
    return smbFile.length();
  }

  @Override
  public boolean renameTo(VerintFileInterface dest) throws SmbException {
    if (dest instanceof VerintSmbFile) {
      VerintSmbFile d = (VerintSmbFile) dest;
      // Unlike the local implementation, the return value of the rename call is not consulted;
      // success is assumed unless it throws.
      smbFile.renameTo(d.smbFile);
      return true;
    }
    return false;
  }

  @Override
  public boolean mkdirs() throws SmbException {
    smbFile.mkdirs();
    return true;
  }

}
