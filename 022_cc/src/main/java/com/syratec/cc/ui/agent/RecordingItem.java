/*
 * One recording inside a voicemail: id, name and length, an asynchronous download reported to a
 * listener, and clearing the parent voicemail's new flag.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.agent.model.command.RequestListener;

import java.io.File;

public interface RecordingItem {
    Long getId();

    VoicemailItem getParentVoicemailItem();

    String getName();

    long getLength();

    void download(RequestListener<File> fileRequestListener);

    void clearParentVoicemailNewFlag();
}
