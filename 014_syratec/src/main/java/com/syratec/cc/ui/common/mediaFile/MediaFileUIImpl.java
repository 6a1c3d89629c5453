/*
 * Moves a file in blocks between local disk and a RemoteBlockFile, which is either given directly
 * or fetched lazily from an UploadFile. Both transfers update progress as bytes done over file
 * size. They stop when cancel sets the volatile flag, possibly from another thread. close releases
 * the remote file only if one was obtained.
 */
package com.syratec.cc.ui.common.mediaFile;

import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Arrays;

/** Moves a file to or from a remote block file, a block at a time. */
public class MediaFileUIImpl implements MediaFileUI {

    private RemoteBlockFile remote;
    private final UploadFile uploadFile;
    private volatile double progress;
    private volatile boolean cancelled;

    public MediaFileUIImpl(RemoteBlockFile remote) {
        this.remote = remote;
        this.uploadFile = null;
    }

    /** The file to upload; its block file is asked for when the upload starts. */
    public MediaFileUIImpl(UploadFile uploadFile) {
        this.uploadFile = uploadFile;
    }

    private RemoteBlockFile remote() throws RemoteException {
        // Fetched only once, and later calls reuse the cached remote; with the first constructor
        // there is no UploadFile, and the given remote is returned as is.
        if (remote == null && uploadFile != null) {
            try {
                remote = uploadFile.getUploadInterface();
            } catch (RemoteException e) {
                throw e;
            } catch (Exception e) {
                throw new RemoteException("cannot get the upload interface", e);
            }
        }
        return remote;
    }

    public String getExtension() throws RemoteException {
        try {
            return remote().getExtension();
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    public double getProgress() {
        return progress;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Takes the remote file into the file; false when it was cancelled. */
    public boolean download(File file) throws RemoteException {
        try {
            RemoteBlockFile source = remote();
            // At least 1 so an empty remote file does not divide by zero when progress is
            // computed.
            long size = Math.max(1, source.getFileSize());
            OutputStream out = new FileOutputStream(file);
            try {
                long offset = 0;
                while (!cancelled) {
                    byte[] block = source.getBlock(offset);
                    if (block == null || block.length == 0) {
                        break;
                    }
                    out.write(block);
                    offset += block.length;
                    // For example, a 1000-byte file read in 400-byte blocks gives 0.4, 0.8, then
                    // 1.0; min caps the value at 1 should more bytes arrive than the reported
                    // size.
                    progress = Math.min(1.0, (double) offset / size);
                }
            } finally {
                out.close();
            }
            if (cancelled) {
                // A cancelled download leaves a partial file, so it is removed and false is
                // returned.
                file.delete();
                return false;
            }
            progress = 1.0;
            return true;
        } catch (RemoteException e) {
            throw e;
        } catch (IOException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    public void upload(File file) throws IOException, InterruptedException {
        RemoteBlockFile target = remote();
        long size = Math.max(1, file.length());
        InputStream in = new FileInputStream(file);
        try {
            byte[] block = new byte[target.getBlockSize()];
            long offset = 0;
            int read;
            while ((read = in.read(block)) > 0) {
                // Cancellation is checked after a block is read but before it is sent, so the
                // block in hand is dropped.
                if (cancelled) {
                    throw new InterruptedException("upload cancelled");
                }
                // The last block is usually short; copying it to its read length keeps stale bytes
                // of the previous block from being sent.
                target.putBlock(offset, read == block.length ? block : Arrays.copyOf(block, read));
                offset += read;
                progress = Math.min(1.0, (double) offset / size);
            }
            progress = 1.0;
        } finally {
            in.close();
        }
    }

    public void close() throws RemoteException {
        if (remote != null) {
            try {
                remote.close();
            } catch (RemoteException e) {
                throw e;
            } catch (IOException e) {
                throw new RemoteException(e.getMessage(), e);
            }
        }
    }
}
