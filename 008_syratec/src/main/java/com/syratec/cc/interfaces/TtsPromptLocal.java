/*
 * Entity view of one stored TTS prompt in a domain, exposing each column singly and also the whole
 * row as a TtsPromptValue to read or replace at once.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface TtsPromptLocal extends EntityLocal<Long> {

    Long getId();

    Long getDomainId();

    String getName();

    void setName(String name);

    long getFlags();

    void setFlags(long flags);

    String getFilename();

    void setFilename(String filename);

    String getTtsXml();

    void setTtsXml(String ttsXml);

    TtsPromptValue getTtsPromptValue();

    void setTtsPromptValue(TtsPromptValue ttsPromptValue);
}
