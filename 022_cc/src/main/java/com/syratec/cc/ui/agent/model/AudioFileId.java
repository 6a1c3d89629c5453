package com.syratec.cc.ui.agent.model;

/** Which audio file: its kind and its id on the server. */
public class AudioFileId {

    /** The kinds of audio files: prompts of the agent's skills, and prompts played to the caller. */
    public enum Type {
        SKILL,
        IVR
    }

    private final Type type;
    /**
     * May be null; equals and hashCode allow for that.
     */
    private final Long id;

    public AudioFileId(Type type, Long id) {
        this.type = type;
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioFileId)) {
            return false;
        }
        AudioFileId other = (AudioFileId) o;
        return type == other.type && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString() {
        // For example "IVR:12"; this is the form the not-found message uses.
        return type + ":" + id;
    }
}
