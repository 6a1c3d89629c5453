/*
 * Backs the audio file panel. It gathers the skill and IVR files from the agent's AudioFileManager
 * and tracks the file the panel selects. It exposes play, pause and stop actions whose enabled
 * state follows that selection and whether a player is open. Playing opens a
 * PlayAudioFileDialogController window for the selected file after closing any earlier one, so at
 * most one player exists at a time. Changes in the manager's files are passed to the outer
 * Callback so it can re-check whether the panel is available.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AudioFilePanel;
import com.syratec.cc.ui.agent.model.AudioFile;
import com.syratec.cc.ui.agent.model.AudioFileId;
import com.syratec.cc.ui.agent.model.AudioFileManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The audio files the agent may play during a call: the panel to choose one, and playing it (the
 * file is loaded and played in its own window).
 */
public class AudioFileController implements AudioFilePanel.Callback {

    /** Where the panel is shown. */
    public interface Callback {

        AgentCallback getAgentCallback();

        Component getContentPanel();

        void adjustAudioFilePanel();

        void updateAudioFilePanelAvailability();
    }

    private final Callback callback;
    private final AudioFilePanel panel;
    private final Action playAction;
    private final Action pauseAction;
    private final Action stopAction;
    private AudioFile selectedFile;
    /**
     * Non-null only while a player window opened by play is current.
     */
    private PlayAudioFileDialogController player;

    public AudioFileController(Callback callback) {
        this.callback = callback;
        playAction = new AbstractAction("\u25b6") {
            public void actionPerformed(ActionEvent e) {
                play();
            }
        };
        pauseAction = new AbstractAction("||") {
            public void actionPerformed(ActionEvent e) {
                stopPlayer();
            }
        };
        stopAction = new AbstractAction("\u25a0") {
            public void actionPerformed(ActionEvent e) {
                stopPlayer();
            }
        };
        panel = new AudioFilePanel(this);
        // A change of files of any type only triggers an availability re-check; the selection is
        // left as it is.
        callback.getAgentCallback().getAudioFileManager().addListener(new AudioFileManager.Listener() {
            public void filesChanged(AudioFileId.Type type) {
                AudioFileController.this.callback.updateAudioFilePanelAvailability();
            }
        });
        // Initial state: nothing selected and no player, so all three actions start disabled.
        updateActions();
    }

    public AudioFilePanel getPanel() {
        return panel;
    }

    public void setMode(AudioFilePanel.Mode mode) {
        panel.setMode(mode);
    }

    public void focus() {
        panel.requestFocusInWindow();
    }

    public void adjustFilesTableSize() {
        panel.adjustFilesTableSize();
    }

    public boolean areFilesAvailable() {
        return !getFiles().isEmpty();
    }

    public Action getPlayAction() {
        return playAction;
    }

    public Action getPauseAction() {
        return pauseAction;
    }

    public Action getStopAction() {
        return stopAction;
    }

    public Collection<AudioFile> getFiles() {
        AudioFileManager manager = callback.getAgentCallback().getAudioFileManager();
        // Skill files come first, then IVR files. They go into a new list, so adding to it leaves
        // the manager's collections unchanged.
        Collection<AudioFile> files = new ArrayList<AudioFile>(manager.getFiles(AudioFileId.Type.SKILL));
        files.addAll(manager.getFiles(AudioFileId.Type.IVR));
        return files;
    }

    public void setSelectedFile(AudioFile file) {
        selectedFile = file;
        updateActions();
    }

    public AudioFile getSelectedFile() {
        return selectedFile;
    }

    public void adjustAudioFilePanel() {
        callback.adjustAudioFilePanel();
    }

    private void play() {
        if (selectedFile == null) {
            return;
        }
        // The earlier player is disposed before the field is overwritten. Without this, its window
        // would stay open with nothing left to close it.
        stopPlayer();
        player = new PlayAudioFileDialogController(selectedFile, callback.getAgentCallback());
        player.getWindow().setVisible(true);
        updateActions();
    }

    private void stopPlayer() {
        if (player != null) {
            player.getWindow().dispose();
            player = null;
        }
        updateActions();
    }

    private void updateActions() {
        // Play needs only a selection; pause and stop need an open player. For example, selecting
        // a file with no player open enables play alone.
        playAction.setEnabled(selectedFile != null);
        pauseAction.setEnabled(player != null);
        stopAction.setEnabled(player != null);
    }
}
