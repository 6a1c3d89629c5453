package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * A notice the user must read (and accept) when logging in: its id, a short subject and the text.
 */
public class Notice implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String subject;
    private final String text;

    public Notice(long id, String subject, String text) {
        this.id = id;
        this.subject = subject;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // The full text goes into the string, so logging a notice logs its whole text.
        return "Notice[id=" + id + ", subject=" + subject + ", text=" + text + "]";
    }
}
