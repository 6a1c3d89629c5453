package com.syratec.ivr.backup.impl;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A prompt in an IVR archive as the archive's description lists it: its name, description and
 * speech markup, and the checksum of its recording; a prompt in several languages has a recording,
 * checksum and markup for each language.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PromptEntity {

    private String name;
    private String description;
    private String ttsXml;
    /**
     * The single checksum, separate from the per-language ones in crcs.
     */
    private long crc;
    /**
     * The getters hand out these live maps, so changes through them change this prompt.
     */
    private HashMap<String, Long> crcs = new HashMap<String, Long>();
    private HashMap<String, String> ttsXmls = new HashMap<String, String>();

    /**
     * Needed by JAXB, which fills the fields directly.
     */
    public PromptEntity() {
    }

    public PromptEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTtsXml() {
        return ttsXml;
    }

    public void setTtsXml(String ttsXml) {
        this.ttsXml = ttsXml;
    }

    public long getCrc() {
        return crc;
    }

    public void setCrc(long crc) {
        this.crc = crc;
    }

    /**
     * The checksums of the recordings, by language.
     */
    public Map<String, Long> getCrcs() {
        return crcs;
    }

    /**
     * A second call for the same language replaces its checksum.
     */
    public void addLanguage(String language, long crc) {
        crcs.put(language, crc);
    }

    /**
     * The speech markup, by language.
     */
    public Map<String, String> getTtsXmls() {
        return ttsXmls;
    }

    /**
     * A second call for the same language replaces its markup.
     */
    public void addTtsXml(String language, String xml) {
        ttsXmls.put(language, xml);
    }

    @Override
    public String toString() {
        // The languages are taken from the checksums only, not from the markup.
        return "PromptEntity{name=" + name + ", languages=" + crcs.keySet() + "}";
    }
}
