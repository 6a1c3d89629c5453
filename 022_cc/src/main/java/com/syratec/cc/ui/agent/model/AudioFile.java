package com.syratec.cc.ui.agent.model;

/** An audio file the agent may play: its id, name and duration (in milliseconds). */
public class AudioFile {

    private final AudioFileId id;
    private final String name;
    /**
     * In milliseconds; AudioFileManager sets 0 when the server gives no duration for the prompt.
     */
    private final long duration;

    public AudioFile(AudioFileId id, String name, long duration) {
        this.id = id;
        this.name = name;
        this.duration = duration;
    }

    public AudioFileId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Just the name, so a Swing list or combo box shows the file by its name.
     */
    @Override
    public String toString() {
        return name;
    }
}
