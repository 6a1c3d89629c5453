/*
 * Accessors for a prompt's voice file name, TTS XML, duration and file size, implemented by
 * PromptValue and returned by its getPromptForLanguage.
 */
package com.syratec.cc.interfaces;

public interface PlainPromptValue {

    public String getFilename();
    
    public String getTtsXml();

    public Long getDuration();
    
    public Long getFileSize();
    
    public void setTtsXml(String ttsXml);

    public void setDuration(Long duration);
    
    public void setFileSize(Long fileSize);

    public void setFilename(String filename);
}
