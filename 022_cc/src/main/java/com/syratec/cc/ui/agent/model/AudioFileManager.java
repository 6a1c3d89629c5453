/*
 * Keeps, per kind, the audio files the agent may play, built from the server's prompt list, and
 * loads the content of a single prompt on request. reload runs as a request command: it collects
 * the prompt ids of every skill the agent belongs to, makes an IVR entry for each prompt and a
 * SKILL entry for those prompts, swaps both maps into the shared table and tells the listeners.
 * loadFile runs another command that fetches one prompt to a temporary file and reports through
 * the caller's listener. Its returned handle allows cancelling and is checked once the result
 * comes back. Both the start of work and a reconnect trigger a reload.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.agent.AgentPromptValue;
import com.syratec.cc.interfaces.agent.AgentUserGroupValue;
import com.syratec.cc.ui.agent.model.command.BaseRequestCommand;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.inf.interfaces.RemoteBlockFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The audio files the agent may play: the prompts of the agent's skills, and all the prompts the
 * agent may play to a caller. A file is loaded to a temporary file to be played.
 */
public class AudioFileManager extends BaseManager<AudioFileManager.Listener, ErrorListener> {

    /** Told that the files of a kind changed. */
    public interface Listener {
        void filesChanged(AudioFileId.Type type);
    }

    /** Told how the loading of a file goes. */
    public interface LoadAudioFileListener {

        void progress(double progress);

        void done(File file);

        void cancelled();

        void failed(ErrorCause error, Throwable details);
    }

    /** A loading of a file that may be cancelled. */
    public interface LoadAudioFileOperation {
        void cancel();
    }

    /**
     * Written by reload and read by the getters, hence the synchronized wrapper. Each inner map is
     * built whole before it is put in and is not changed afterwards by this class.
     */
    private final Map<AudioFileId.Type, Map<AudioFileId, AudioFile>> files =
            Collections.synchronizedMap(new EnumMap<AudioFileId.Type, Map<AudioFileId, AudioFile>>(AudioFileId.Type.class));

    AudioFileManager(AgentConnection connection) {
        super(connection, AudioFileManager.class.getName(), Listener.class, ErrorListener.class);
    }

    public Collection<AudioFile> getFiles(AudioFileId.Type type) {
        Map<AudioFileId, AudioFile> map = files.get(type);
        // Before the first reload a kind has no map, and the answer is empty. After it, a copy is
        // returned, so the caller's list does not follow later reloads.
        return map == null ? Collections.<AudioFile>emptyList() : new ArrayList<AudioFile>(map.values());
    }

    public AudioFile getFile(AudioFileId id) {
        Map<AudioFileId, AudioFile> map = files.get(id.getType());
        // Looked up by both type and id, because the same prompt id appears under SKILL and under
        // IVR with ids that are not equal.
        return map == null ? null : map.get(id);
    }

    /** Asks the server for the prompts again. */
    public void reload() {
        execute(new BaseRequestCommand<Object>(log, "loadAudioFiles", null) {
            @Override
            protected Object doProcess() {
                try {
                    Collection<AgentPromptValue> prompts = getAgentSession().getPrompts();
                    // The skill prompt ids come from the cached skills, not from the server reply.
                    // Only skills that list this user and have prompts count, and the set drops
                    // repeats when two skills share a prompt.
                    Set<Long> skillPrompts = new HashSet<Long>();
                    long userId = getConnection().getPersonalInfo().getUserId();
                    for (AgentUserGroupValue skill : getConnection().getObjectsCache().getSkills().getValues()) {
                        if (skill.hasUser(userId) && skill.getPrompts() != null) {
                            for (long prompt : skill.getPrompts()) {
                                skillPrompts.add(prompt);
                            }
                        }
                    }
                    // Linked maps keep the server's order of prompts for what getFiles returns.
                    Map<AudioFileId, AudioFile> skill = new LinkedHashMap<AudioFileId, AudioFile>();
                    Map<AudioFileId, AudioFile> ivr = new LinkedHashMap<AudioFileId, AudioFile>();
                    if (prompts != null) {
                        for (AgentPromptValue prompt : prompts) {
                            // A prompt without a duration is listed as 0 ms long.
                            long duration = prompt.getDuration() == null ? 0 : prompt.getDuration();
                            AudioFileId ivrId = new AudioFileId(AudioFileId.Type.IVR, prompt.getId());
                            ivr.put(ivrId, new AudioFile(ivrId, prompt.getName(), duration));
                            // A skill prompt that the server list lacks is left out, so by prompt
                            // id SKILL is always a subset of IVR.
                            if (skillPrompts.contains(prompt.getId())) {
                                AudioFileId skillId = new AudioFileId(AudioFileId.Type.SKILL, prompt.getId());
                                skill.put(skillId, new AudioFile(skillId, prompt.getName(), duration));
                            }
                        }
                    }
                    // Both kinds are replaced even when the server sent no prompts, which leaves
                    // two empty maps. Listeners hear of SKILL first, then IVR.
                    files.put(AudioFileId.Type.SKILL, skill);
                    files.put(AudioFileId.Type.IVR, ivr);
                    notifier().filesChanged(AudioFileId.Type.SKILL);
                    notifier().filesChanged(AudioFileId.Type.IVR);
                } catch (Exception e) {
                    // A failure before the puts leaves the maps from the previous load in place.
                    failed(ErrorCause.REMOTE, e);
                }
                return null;
            }
        });
    }

    /** Loads the file to a temporary file; the listener hears the progress and the end. */
    public LoadAudioFileOperation loadFile(final AudioFileId id, final LoadAudioFileListener listener) {
        // The handle is returned at once. cancel only sets a flag that is read when the command
        // ends; it does not stop the download.
        final Operation operation = new Operation();
        execute(new BaseRequestCommand<File>(log, "loadAudioFile", new RequestListener<File>() {
            public void done(File file) {
                // A file that arrives after a cancel is deleted and reported as cancelled, so the
                // caller never receives it.
                if (operation.cancelled) {
                    if (file != null) {
                        file.delete();
                    }
                    listener.cancelled();
                } else {
                    listener.done(file);
                }
            }

            public void failed(ErrorCause cause, Throwable details) {
                // A failure after a cancel is also reported as cancelled, and its cause is not
                // passed on.
                if (operation.cancelled) {
                    listener.cancelled();
                } else {
                    listener.failed(cause, details);
                }
            }
        }) {
            @Override
            protected File doProcess() {
                try {
                    RemoteBlockFile remote = getAgentSession().getPrompt(id.getId());
                    // A missing prompt is raised as not found so that it is reported with the
                    // FINDER cause. Any other exception becomes REMOTE.
                    if (remote == null) {
                        throw new FileNotFoundException("prompt " + id);
                    }
                    // Progress has just two steps, 0 and 1, around the whole copy to disk.
                    progress(listener, 0.0);
                    File file = RecordingsManager.toTemporaryFile(remote, "prompt" + id.getId());
                    progress(listener, 1.0);
                    return file;
                } catch (FileNotFoundException e) {
                    failed(ErrorCause.FINDER, e);
                } catch (Exception e) {
                    failed(ErrorCause.REMOTE, e);
                }
                return null;
            }
        });
        return operation;
    }

    /**
     * Posted to the Swing event thread, so listener.progress runs there whatever thread the
     * command uses.
     */
    private static void progress(final LoadAudioFileListener listener, final double progress) {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                listener.progress(progress);
            }
        });
    }

    private static final class Operation implements LoadAudioFileOperation {

        /**
         * Volatile so that a cancel made on one thread is seen by the thread that reports the
         * result.
         */
        private volatile boolean cancelled;

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * The prompts are loaded at the start of work and again after every reconnect, whatever the
     * login type.
     */
    @Override
    void startWork() {
        reload();
    }

    @Override
    void postReconnect(com.syratec.cc.ui.login.LoginType loginType) {
        reload();
    }
}
