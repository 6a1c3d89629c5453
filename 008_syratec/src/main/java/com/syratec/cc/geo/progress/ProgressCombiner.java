package com.syratec.cc.geo.progress;

import com.syratec.cc.geo.dataset.GsonProgress;
import com.syratec.cc.geo.dataset.GsonUtils;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the progress of a tracker into weighted parts. Each sub-progress covers its weight of the
 * whole: with parts of 100 and 10, the first one half done makes the whole 50/110 done. Without a
 * fixed total the total is the sum of the weights created so far, so parts may still be added
 * later (and the reported progress may then go down, which the trackers ignore). Cancellation is
 * that of the parent tracker. Not thread safe.
 */
public class ProgressCombiner {

    private final ProgressTracker parent;
    /**
     * Null when the total is the running sum of the weights of the parts created so far.
     */
    private final Float fixedTotal;
    private final List<SubProgress> parts = new ArrayList<>();

    public ProgressCombiner(ProgressTracker parent) {
        this.parent = Preconditions.checkNotNull(parent);
        this.fixedTotal = null;
    }

    /**
     * @param total the sum of the weights of all the parts that will be created
     */
    public ProgressCombiner(ProgressTracker parent, float total) {
        // Positive, so with a fixed total getCombinedProgress never takes its NONE branch.
        Preconditions.checkArgument(total > 0, "total must be positive");
        this.parent = Preconditions.checkNotNull(parent);
        this.fixedTotal = total;
    }

    /**
     * A new part of the given weight, not started yet.
     */
    public ProgressTracker createSubProgress(float weight) {
        // Zero is allowed: such a part reports its progress but never moves the whole.
        Preconditions.checkArgument(weight >= 0, "weight must not be negative");
        SubProgress part = new SubProgress(weight);
        parts.add(part);
        return part;
    }

    private float getTotal() {
        if (fixedTotal != null) {
            return fixedTotal;
        }
        float total = 0;
        for (SubProgress part : parts) {
            total += part.weight;
        }
        return total;
    }

    /** The progress of the whole, from NONE to DONE. */
    private float getCombinedProgress() {
        float total = getTotal();
        // Reached only without a fixed total, when there are no parts yet or only parts of weight
        // zero.
        if (total <= 0) {
            return ProgressTracker.NONE;
        }
        float done = 0;
        for (SubProgress part : parts) {
            done += part.weight * part.progress;
        }
        // Capped because parts may weigh more together than a fixed total. Parts of 60 and 60
        // under a total of 100 would otherwise reach 120/100.
        return Math.min(ProgressTracker.DONE, done / total);
    }

    private final class SubProgress implements ProgressTracker {
        private final float weight;
        private float progress = NONE;

        private SubProgress(float weight) {
            this.weight = weight;
        }

        @Override
        public boolean isCancelled() {
            return parent.isCancelled();
        }

        @Override
        public void setTotalProgress(float progress) {
            // Clamped so one part can neither push the whole past its own weight nor below its
            // start.
            this.progress = Math.max(NONE, Math.min(DONE, progress));
            parent.setTotalProgress(getCombinedProgress());
        }

        @Override
        public void done() {
            setTotalProgress(DONE);
        }

        /**
         * Forwards the label with its progress turned into the progress of the whole.
         */
        @Override
        public void setProgressLabel(String jsonLabel) {
            GsonProgress label = GsonUtils.getGson().fromJson(jsonLabel, GsonProgress.class);
            // The part's progress must be stored before combining, so that the forwarded value
            // includes it.
            this.progress = Math.max(NONE, Math.min(DONE, label.getProgress()));
            // The forwarded label carries the progress of the whole, not that of the part.
            label.withProgress(getCombinedProgress());
            parent.setProgressLabel(GsonUtils.getGson().toJson(label));
        }

        @Override
        public void throwIfCancellationRequested() throws Exception {
            parent.throwIfCancellationRequested();
        }
    }
}
