package com.syratec.inf.media;

import com.syratec.inf.media.interfaces.BandwidthShaper;
import com.syratec.inf.media.interfaces.BandwidthShaperConfigurable;
import com.syratec.inf.media.interfaces.BandwidthShaperLocal;
import com.syratec.inf.media.interfaces.ShaperAccessMode;

import org.jboss.logging.Logger;

/**
 * The shaping of one file transfer of a partition. The host's bandwidth shaper (when one is
 * registered) tells it the line configuration of the partition and whether it may transfer;
 * before each block the transfer asks how much it may move and is held back as needed: stopped
 * while told to stop, and with shaping on, kept to the line's block size per cycle followed by
 * the line's pause. Without a shaper, transfers are not limited.
 */
public class BandwidthShaperLocalImpl implements BandwidthShaperLocal, BandwidthShaperConfigurable {

    private static final Logger log = Logger.getLogger(BandwidthShaperLocalImpl.class);

    /** Block size of transfers that are not shaped. */
    public static final int DEFAULT_BLOCK_SIZE = 64 * 1024;

    /**
     * Volatile because it is set and read on different threads without a lock. Readers copy it to
     * a local first, so it cannot become null between the check and the call.
     */
    private static volatile BandwidthShaper shaper;

    private final long partitionId;
    private ShaperAccessMode mode = ShaperAccessMode.REGULAR;
    private LineConf lineConf;
    private long cycleStart = 0;
    private long bytesInCycle = 0;
    private boolean revoked = false;

    private BandwidthShaperLocalImpl(long partitionId) {
        this.partitionId = partitionId;
    }

    /**
     * Registers the host's bandwidth shaper (null: none).
     */
    public static void setShaper(BandwidthShaper bandwidthShaper) {
        shaper = bandwidthShaper;
    }

    /**
     * The shaping of a new transfer of the partition.
     *
     * @param socketType how the shaper reaches the transfer (not used in-process)
     */
    public static BandwidthShaperLocalImpl requestAccess(long partitionId, String socketType) {
        // The shaper may call changePolicy on the new instance before the transfer begins. Until
        // then the instance is REGULAR with no line configuration, so it does not shape.
        BandwidthShaperLocalImpl local = new BandwidthShaperLocalImpl(partitionId);
        BandwidthShaper s = shaper;
        if (s != null) {
            s.requestAccess(partitionId, local);
        }
        return local;
    }

    @Override
    public synchronized long changePolicy(ShaperAccessMode newPolicy, LineConf newLineConf) {
        if (log.isDebugEnabled()) {
            log.debug("partition " + partitionId + ": policy " + newPolicy + ", line " + newLineConf);
        }
        mode = newPolicy;
        lineConf = newLineConf;
        // A new configuration starts a fresh cycle. notifyAll wakes transfers held by a stop or a
        // pause so they apply it at once.
        bytesInCycle = 0;
        cycleStart = 0;
        notifyAll();
        return System.currentTimeMillis();
    }

    private boolean shaping() {
        // A block size of zero or less counts as not shaping, so no cycle can be set to allow
        // nothing.
        return lineConf != null && lineConf.isShapingEnabled() && lineConf.getBlockSize() > 0;
    }

    /**
     * Waits until the next block may be moved; returns how many bytes of it may be moved now.
     */
    @Override
    public synchronized int waitBeforeIO(long blockLength) {
        try {
            while (mode == ShaperAccessMode.STOP && !revoked) {
                // Also wakes each second and checks again, so the loop never depends on a single
                // notification.
                wait(1000);
            }
            if (!shaping() || revoked) {
                return (int) Math.min(blockLength, Integer.MAX_VALUE);
            }
            int blockSize = lineConf.getBlockSize();
            long now = System.currentTimeMillis();
            // cycleStart 0 means no cycle has started yet, as after changePolicy.
            if (cycleStart == 0 || now - cycleStart >= lineConf.getCycleDuration()) {
                cycleStart = now;
                bytesInCycle = 0;
            }
            if (bytesInCycle >= blockSize) {
                // Example: max transmission 200 ms and min pause 800 ms. Once the block size is
                // used up, the transfer waits until 1000 ms after the cycle began. A negative
                // pause counts as 0.
                long cycleEnd = cycleStart + lineConf.getMaxTransmissionDuration() + Math.max(0, lineConf.getMinPause());
                while (now < cycleEnd && !revoked && mode != ShaperAccessMode.STOP) {
                    wait(cycleEnd - now);
                    now = System.currentTimeMillis();
                }
                cycleStart = System.currentTimeMillis();
                bytesInCycle = 0;
            }
            // Allows what is left of the cycle's block. Example: block size 1000, 600 used and a
            // request of 4096 give 400. This is never 0, because the cycle was reset above when it
            // was full.
            int allowed = (int) Math.min(blockLength, blockSize - bytesInCycle);
            bytesInCycle += allowed;
            return allowed;
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the block is allowed unshaped so the caller sees
            // the interrupt on its own.
            Thread.currentThread().interrupt();
            return (int) Math.min(blockLength, Integer.MAX_VALUE);
        }
    }

    @Override
    public synchronized int getBlockSize() {
        return shaping() ? lineConf.getBlockSize() : DEFAULT_BLOCK_SIZE;
    }

    @Override
    public void revokeAccess() {
        // Only the first call has any effect. The host's shaper is called after this lock is
        // released, so this monitor is not held while it runs.
        synchronized (this) {
            if (revoked) {
                return;
            }
            revoked = true;
            notifyAll();
        }
        BandwidthShaper s = shaper;
        if (s != null) {
            s.revokeAccess(this);
        }
    }

    @Override
    public String toString() {
        return "BandwidthShaperLocalImpl[partition=" + partitionId + ", mode=" + mode + ", line=" + lineConf + "]";
    }
}
