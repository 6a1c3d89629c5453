/*
 * Downloads recordings to temporary files on a background worker, with a progress dialog following
 * each download, then plays the files that arrived. For each recording the callback supplies the
 * remote file, which is wrapped, written to a temp file and closed, while a ProgressChecker thread
 * polls its progress. Remote errors are retried and missing recordings are collected. When the
 * worker finishes on the event thread, missing ones are removed through the callback with a
 * warning, and then playback starts.
 */
package com.syratec.cc.ui.common;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.common.mediaFile.MediaFileUI;
import com.syratec.cc.ui.common.mediaFile.MediaFileUIImpl;
import com.syratec.cc.ui.common.vm.VMUtils;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.inf.interfaces.IdGetter;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.Five9ProgressMonitor;
import com.syratec.ui.Platform;
import com.syratec.ui.UIUtils;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Logger;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.ejb.FinderException;
import javax.swing.SwingWorker;

public class RecordingsDownloader {
    private final static Logger LOG = new Logger(RecordingsDownloader.class);
    private final Window parentWindow;
    private final Callback callback;

    public RecordingsDownloader(Window parentWindow, Callback callback) {
        this.parentWindow = parentWindow;
        this.callback = callback;
    }

    public void downloadAndPlayRecordings(Collection<RecordingValue> recordings) {
        LOG.entering("downloadAndPlayRecordings");

        // The range 0 to 1000 gives tenths of a percent; ProgressChecker sets the same range again
        // for each recording.
        final Five9ProgressMonitor pm = new Five9ProgressMonitor(parentWindow, Strings.TEXT_DOWNLOADING_VOICEMAIL_RECORDING,
                MessageFormat.format(Strings.TEXT_PERCENTS_COMPLETED, 0), 0, 1000);

        new SwingWorker<Boolean, Void>() {
            // Canonical paths of successful downloads are played in done(); removed gathers
            // recordings the server could not find, and warningMessage keeps the text for the last
            // of those.
            final List<String> fileNames = new ArrayList<>(recordings.size());
            final List<RecordingValue> removed = new ArrayList<>();
            private String warningMessage;

            private void closeIgnoreException(MediaFileUIImpl mf) {
                if (mf != null) {
                    try {
                        mf.close();
                    } catch (Exception e) {
                        LOG.debug("downloadAndPlayRecordings() Exception in close()", e);
                    }
                }
            }

            @Override
            protected Boolean doInBackground() throws Exception {
                for (RecordingValue recording : recordings) {
                    LOG.debug("construct recording: " + recording);
                    Long recordingId = recording.getId();
                    MediaFileUIImpl mf = null;
                    // Retry loop for one recording: i counts RemoteExceptions and is tested before
                    // it is incremented, so failures with i = 0 to 3 retry and the fifth throws,
                    // allowing at most five attempts; any other outcome leaves retry false and
                    // breaks out.
                    for (int i = 0; ; ) {
                        boolean retry = false;
                        try {
                            mf = new MediaFileUIImpl(callback.getRecording(recordingId));

                            final File file = VMUtils.createTempRecordingFile(recording, mf.getExtension());

                            Utils.swingInvokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the event thread before this recording's checker
                                    // starts reporting into the shared monitor.
                                    pm.resetProgress();
                                }
                            });
                            (new ProgressChecker(mf, pm, parentWindow)).start();
                            // The checker started just above polls this media file; its path is
                            // kept only when download reports success.
                            if (mf.download(file)) {
                                fileNames.add(file.getCanonicalPath());
                            }
                        } catch (RemoteException re) {
                            // Closed here and nulled so the finally block does not close it a
                            // second time.
                            closeIgnoreException(mf);
                            mf = null;
                            if (i++ > 3) {
                                LOG.warn("downloadAndPlayRecordings() remote exception, recording=" +
                                        recording, re);
                                // Rethrowing ends the worker; done() then gets it wrapped in an
                                // ExecutionException and shows an error.
                                throw re;
                            }
                            LOG.debug("downloadAndPlayRecordings() remote exception, recording=" +
                                    recording, re);
                            retry = true;
                        } catch (FinderException e) {
                            // A missing recording is not retried: it is marked for removal, and
                            // the warning text depends on whether the cause was a
                            // FileNotFoundException.
                            LOG.warn("playRecording", e);
                            removed.add(recording);
                            if (e.getCause() != null && e.getCause() instanceof FileNotFoundException) {
                                warningMessage = Messages.WARN_RECORDINGS_UNAVAILABLE;
                            } else {
                                warningMessage = Messages.WARN_RECORDINGS_ALREADY_REMOVED;
                            }
                        } finally {
                            // Closes the media file after a finished download or a
                            // FinderException; after a RemoteException mf is already null.
                            if (mf != null) {
                                mf.close();
                            }
                        }
                        if (!retry) {
                            break;
                        }
                    }
                }
                // Reached only when no exception escaped the loop; one that escapes skips the
                // remaining recordings.
                return Boolean.TRUE;
            }

            @Override
            protected void done() {
                pm.close();
                try {
                    // get() rethrows a background failure as an ExecutionException, handled below.
                    if (Boolean.TRUE == get()) {
                        if (!removed.isEmpty()) {
                            // The removed recordings go to the callback through the id getter, and
                            // a single warning shows the last message.
                            callback.removeRecordings(CollectionDecorator.create(removed, IdGetter.create()));
                            Five9OptionPane.showWarningDialog(parentWindow, warningMessage);
                        }
                        // Playback runs on its own thread rather than on the event thread that
                        // runs done().
                        if (!fileNames.isEmpty()) {
                            (new Thread(() -> Platform.playWavFiles(fileNames))).start();
                        }
                    }
                } catch (InterruptedException e) {
                    LOG.debug("", e);
                } catch (ExecutionException e) {
                    LOG.debug("", e);
                    UIUtils.displayError(parentWindow, Strings.TEXT_PLAY_RECORDING, e.getCause(), false);
                }
            }
        }.execute();
    }

    /**
     * Polls one media file every 100 ms, mirroring its progress in the shared monitor until it
     * completes, is cancelled or the thread is interrupted.
     */
    private static class ProgressChecker extends Thread {
        private final MediaFileUI mfui;
        private final Five9ProgressMonitor pm;
        private final Window parent;
        /**
         * Set by the window listener when the parent window closes and checked on each poll.
         */
        private boolean cancelled = false;

        public ProgressChecker(MediaFileUI mfui, Five9ProgressMonitor pm, Window parent) {
            this.mfui = mfui;
            this.pm = pm;
            this.parent = parent;
        }

        @Override
        public void run() {
            pm.setNote(MessageFormat.format(Strings.TEXT_PERCENTS_COMPLETED, 0));
            pm.setMinimum(0);
            pm.setMaximum(1000);
            final WindowListener windowListener = new WindowAdapter() {

                @Override
                public void windowClosed(WindowEvent e) {
                    cancelled = true;
                }
            };
            parent.addWindowListener(windowListener);
            for (; ; ) {
                double progress = mfui.getProgress();
                // 1000 * progress has type double and it may become 1000
                // in cases where progress close to 1
                if ((int)(1000 * progress) >= 1000) {
                    pm.setProgress(999);
                } else {
                    pm.setProgress((int)(1000 * progress));
                }
                // Example: progress 0.4567 sets the bar to 456 and the note to 45 percent.
                pm.setNote(MessageFormat.format(Strings.TEXT_PERCENTS_COMPLETED, (int)(progress * 100)));
                // A user cancel or a closed parent window cancels the download and ends polling.
                if (pm.isCanceled() || cancelled) {
                    mfui.cancel();
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    LOG.debug("", e);
                    break;
                }
                // Tested after the sleep, so a finished download's last value stays shown for one
                // interval before the loop ends.
                if (progress >= 1.) {
                    break;
                }
            }
            // Each break leads here, so the listener is detached from the parent once polling
            // stops.
            parent.removeWindowListener(windowListener);
        }
    }

    /**
     * A RemoteException from getRecording is retried and a FinderException marks the recording
     * missing; removeRecordings receives the ids of those missing recordings.
     */
    public interface Callback {
        RemoteBlockFile getRecording(Long recordingId) throws RemoteException, FinderException;
        void removeRecordings(Collection<Long> idsToBeRemoved);
    }
}
