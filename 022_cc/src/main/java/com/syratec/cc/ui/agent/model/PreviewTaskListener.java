/*
 * Declares the callbacks for each step in a preview's life, from initiation through dialing,
 * renewal or abandonment to its end, each given the PreviewTask concerned.
 */
package com.syratec.cc.ui.agent.model;

/** Told of what happens to a preview. */
public interface PreviewTaskListener {

    void previewInitiated(PreviewTask task);

    void previewStateChanged(PreviewTask task);

    void previewCRMRecordChanged(PreviewTask task);

    void numberRestrictionsChanged(PreviewTask task);

    void previewDialingStarted(PreviewTask task);

    void previewDialingFailed(PreviewTask task);

    void previewCallInitiated(PreviewTask task);

    void previewRenewed(PreviewTask task);

    void previewAbandoned(PreviewTask task);

    void previewEnded(PreviewTask task);
}
