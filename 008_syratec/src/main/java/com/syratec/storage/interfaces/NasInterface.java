package com.syratec.storage.interfaces;

/**
 * Chooses how a NAS is reached: directly through Java file operations, or through a remote object
 * doing reads and writes.
 */
public enum NasInterface
{
    /**
     * Local file instructions in Java.
     * For NFS direct access to mount point.
     */
    LOCAL,
    /**
     * Remote object implements read/write operations
     */
    REMOTE_RW
}
