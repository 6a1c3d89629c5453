/*
 * Copies a remote block file to an output stream block by block, moving the offset forward by each
 * block's length until it reaches the reported file size.
 */
package com.syratec.inf.utils;

import com.syratec.inf.interfaces.RemoteBlockFile;

import java.io.IOException;
import java.io.OutputStream;

public class RemoteBlockFileUtil {
    private RemoteBlockFileUtil() {
    }

    public static long copyRemoteBlockFile(RemoteBlockFile remoteBlockFile, OutputStream os) throws IOException {
        long size = remoteBlockFile.getFileSize();
        long offset = 0;
        while (offset < size) {
            byte[] block = remoteBlockFile.getBlock(offset);
            offset += block.length;
            os.write(block);
        }
        // Returns the reported size, not a count of the bytes written.
        return size;
    }
}
