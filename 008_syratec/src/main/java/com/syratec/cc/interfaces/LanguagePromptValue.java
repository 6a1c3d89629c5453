/*
 * Carries one language's version of a prompt: its id, audio file name or TTS markup, duration,
 * file size and language tag. The PlainPromptValue methods get and set the file name, markup,
 * duration and size, and the language has its own setter. The copy constructor takes over each
 * field of the other value, and since String and Long are immutable the copy shares no changeable
 * state with it.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * The version of a prompt for one language: its audio file or text-to-speech markup, duration and
 * file size.
 */
public class LanguagePromptValue implements Serializable, PlainPromptValue {

    private static final long serialVersionUID = 1L;

    /**
     * Has no setter, so only the constructors set it.
     */
    private Long id;
    private String filename;
    private String ttsXml;
    private Long duration;
    private Long fileSize;
    private String language;

    /**
     * Leaves every field null, including the id, which cannot be set afterwards.
     */
    public LanguagePromptValue() {
    }

    public LanguagePromptValue(Long id, String filename, String ttsXml, Long duration, Long fileSize, String language) {
        this.id = id;
        this.filename = filename;
        this.ttsXml = ttsXml;
        this.duration = duration;
        this.fileSize = fileSize;
        this.language = language;
    }

    /**
     * Delegates to the six-argument constructor; a null other throws NullPointerException when its
     * fields are read.
     */
    public LanguagePromptValue(LanguagePromptValue other) {
        this(other.id, other.filename, other.ttsXml, other.duration, other.fileSize, other.language);
    }

    public Long getId() {
        return id;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    @Override
    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Override
    public String getTtsXml() {
        return ttsXml;
    }

    @Override
    public void setTtsXml(String ttsXml) {
        this.ttsXml = ttsXml;
    }

    @Override
    public Long getDuration() {
        return duration;
    }

    @Override
    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @Override
    public Long getFileSize() {
        return fileSize;
    }

    @Override
    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String toString() {
        return "LanguagePromptValue[id=" + id + ", filename=" + filename + ", ttsXml=" + ttsXml + ", duration=" + duration + ", fileSize=" + fileSize + ", language=" + language + "]";
    }
}
