/*
 * Wraps a stream so that each read first asks the partition's shaping object how many bytes may
 * move, waiting there as needed, and then reads at most that many. Closing releases the shaping
 * even if closing the wrapped stream throws.
 */
package com.syratec.inf.media;

import com.syratec.inf.media.interfaces.BandwidthShaperLocal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

/**
 * Reads a stream at the pace the partition's bandwidth shaping allows (see
 * BandwidthShaperLocalImpl). Closing it ends the shaping of the transfer.
 */
public class InputStreamProxy extends FilterInputStream {

    private final BandwidthShaperLocal shaper;

    public InputStreamProxy(InputStream in, long partitionId) throws RemoteException {
        super(in);
        this.shaper = BandwidthShaperLocalImpl.requestAccess(partitionId, null);
    }

    @Override
    public int read() throws IOException {
        shaper.waitBeforeIO(1);
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int allowed = shaper.waitBeforeIO(len);
        // At least one byte is always requested, so a zero allowance still lets read block for
        // data instead of returning 0 for a nonzero length.
        return super.read(b, off, Math.max(1, Math.min(len, allowed)));
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            shaper.revokeAccess();
        }
    }
}
