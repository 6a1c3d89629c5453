/*
 * Presents a RemoteBlockFile as a byte-by-byte InputStream: it fetches one block at a time by
 * offset and advances the offset by each used-up block's length until the reported file size is
 * reached.
 */
package com.syratec.storage.impl;

import com.syratec.inf.interfaces.RemoteBlockFile;

import java.io.IOException;
import java.io.InputStream;

public class RemoteBlockInputStream extends InputStream {
  private final RemoteBlockFile remoteBlockFile;
  private long size, offset;
  private int pos;
  private byte[] buf = null;

  public RemoteBlockInputStream(RemoteBlockFile remoteBlockFile) throws IOException {
    this.remoteBlockFile = remoteBlockFile;
    size = this.remoteBlockFile.getFileSize();
    offset = 0;
  }

  @Override
  public int read() throws IOException {
    // A zero or negative size ends the stream without fetching any block.
    if (size <= 0) return -1;
    if (buf == null) {
      buf = remoteBlockFile.getBlock(offset);
      pos = 0;
    } else
      pos++;
    if (pos >= buf.length) {
      offset += pos;
      if (offset >= size)
        return -1;
      buf = remoteBlockFile.getBlock(offset);
      pos = 0;
    }
    return 0xFF & (int) (buf[pos]);
  }

  @Override
  public void close() throws IOException {
    remoteBlockFile.close();
  }
}
