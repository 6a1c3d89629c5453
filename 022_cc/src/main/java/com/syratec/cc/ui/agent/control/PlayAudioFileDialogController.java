/*
 * Shows a dialog that downloads an audio file and plays it to the agent, keeping the dialog in
 * step with the agent's call state. The constructor builds the dialog and subscribes to call-task
 * changes. It subscribes to audio-file changes only for skill files, then starts loading the file,
 * whose progress and result reach the dialog through LoadPromptListenerImpl. Closing the dialog by
 * any route runs one cleanup: it unsubscribes both listeners, cancels a load still running and
 * deletes the downloaded file. The dialog is disposed automatically when a skill file is removed
 * or, for IVR files, when the call ends.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.PlayAudioFileDialog;
import com.syratec.cc.ui.agent.model.AudioFile;
import com.syratec.cc.ui.agent.model.AudioFileId;
import com.syratec.cc.ui.agent.model.AudioFileManager;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.TaskSubscriber;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.LoggedProxyFactory;
import com.syratec.util.Logger;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.AbstractAction;

public class PlayAudioFileDialogController {

    private static final Logger LOG = new Logger(PlayAudioFileDialogController.class);

    private final AgentCallback agentCallback;
    private final AudioFile file;
    private final PlayAudioFileDialog dialog;
    /**
     * Set only for skill files and null otherwise.
     */
    private AudioFileManager.Listener skillPromptListener;
    private final TaskSubscriber callTaskSubscriber;
    /**
     * The pending load. LoadPromptListenerImpl clears it once the load finishes, is cancelled or
     * fails, so windowClosed cancels only a load still in progress.
     */
    private AudioFileManager.LoadAudioFileOperation operation;
    /**
     * The downloaded file; it is set on a successful load and deleted when the dialog closes.
     */
    private File audioFile;

    public PlayAudioFileDialogController(final AudioFile file, final AgentCallback agentCallback) {
        LOG.entering("<init>", new Object[]{file, agentCallback});

        this.agentCallback = agentCallback;
        this.file = file;

        dialog = new PlayAudioFileDialog(
                agentCallback.getMainFrame(),
                file,
                new AbstractAction(Strings.TEXT_CANCEL) {

                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // Disposing fires windowClosed, which does the cleanup.
                        dialog.dispose();
                    }
                });
        // windowClosed is the single cleanup point for every way the dialog can go away, including
        // the disposals triggered by the listeners below.
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(final WindowEvent evt) {
                agentCallback.getAudioFileManager().removeListener(skillPromptListener);
                agentCallback.getTaskManager().removeTaskSubscriber(callTaskSubscriber);
                if (operation != null) {
                    operation.cancel();
                }
                if (audioFile != null) {
                    try {
                        LOG.debug("going to remove temporary audio file: " + audioFile.getPath());
                        // Exceptions from deleting the file are caught and logged rather than
                        // propagated out of the window event.
                        audioFile.delete();
                    } catch (Exception e) {
                        LOG.error("file deletion", e);
                    }
                }
            }
        });
        if (file.getId().getType() == AudioFileId.Type.SKILL) {
            skillPromptListener = new SkillPromptListener();
            agentCallback.getAudioFileManager().addListener(skillPromptListener);
        }
        callTaskSubscriber = new SimpleTaskSubscriber(new CallTaskListenerImpl());
        agentCallback.getTaskManager().addTaskSubscriber(callTaskSubscriber);
        // Started last, after both subscriptions are in place; the returned operation is what
        // windowClosed cancels.
        operation = agentCallback.getAudioFileManager().loadFile(
                file.getId(), createLoadPromptListener(file.getName()));
    }

    public Window getWindow() {
        return dialog;
    }

    /**
     * Wraps the listener in a logged proxy of the LoadAudioFileListener interface and keeps the
     * prompt name for error messages.
     */
    private AudioFileManager.LoadAudioFileListener createLoadPromptListener(final String promptName) {
        return LoggedProxyFactory.createLoggedProxy(new LoadPromptListenerImpl(promptName),
                AudioFileManager.LoadAudioFileListener.class);
    }

    private class SkillPromptListener implements AudioFileManager.Listener {

        @Override
        public void filesChanged(final AudioFileId.Type type) {
            if (type == AudioFileId.Type.SKILL) {
                final AudioFile promptById = agentCallback.getAudioFileManager().getFile(file.getId());
                if (promptById == null) {
                    dialog.dispose();
                    Five9OptionPane.showWarningDialogFmt(
                            agentCallback.getMainFrame(),
                            Messages.MSG_AUDIO_FILE_REMOVED,
                            new Object[]{file.getName()});
                }
            }
        }
    }

    private class CallTaskListenerImpl extends CallTaskListenerAdapter {

        @Override
        public void callStateChanged(final CallTask task) {
            // For an IVR file the dialog closes once the task has no call. Otherwise the player is
            // disabled and paused while the agent is talking and enabled when not; a skill file
            // during a talking call gets enablePlayer(false) and then pausePlayer().
            if (file.getId().getType() == AudioFileId.Type.IVR && !task.callState().hasCall()) {
                dialog.dispose();
            } else {
                final boolean isTalking = task.callState().isTalking();
                dialog.enablePlayer(!isTalking);
                if (isTalking) {
                    dialog.pausePlayer();
                }
            }
        }
    }

    private class LoadPromptListenerImpl implements AudioFileManager.LoadAudioFileListener {

        private final String promptName;

        private LoadPromptListenerImpl(final String promptName) {
            this.promptName = promptName;
        }

        @Override
        public void progress(final double progress) {
            dialog.setProgress(progress);
        }

        @Override
        public void done(final File file) {
            // Clearing operation before storing the file means the cleanup deletes the finished
            // download rather than cancelling it.
            done();
            audioFile = file;
            dialog.setAudioFile(file);
        }

        @Override
        public void cancelled() {
            done();
            // The message appears only while the dialog is visible, so a load cancelled by closing
            // the dialog stays silent.
            if (dialog.isVisible()) {
                Five9OptionPane.showMessageDialog(agentCallback.getMainFrame(), Messages.MSG_AUDIO_FILE_LOAD_CANCELLED);
            }
        }

        @Override
        public void failed(final ErrorCause error, final Throwable details) {
            done();
            if (dialog.isVisible()) {
                // A FINDER error reports that the named file was not found; any other cause shows
                // the exception details under the load-audio title.
                switch (error) {
                    case FINDER:
                        UIUtils.showErrorMessage(dialog, Messages.ERR_AUDIO_FILE_NOT_FOUND, new Object[]{promptName});
                        break;
                    default:
                        UIUtils.displayError(dialog, com.syratec.cc.ui.i18n.agent.Strings.TEXT_LOAD_AUDIO_FILE, details, false);
                }
            }
        }

        private void done() {
            operation = null;
        }
    }
}
