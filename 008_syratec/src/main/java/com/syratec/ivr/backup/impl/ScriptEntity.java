package com.syratec.ivr.backup.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A script in an IVR archive as the archive's description lists it: its name and description, the
 * checksum of its data, and its level (the order in which scripts calling each other are
 * restored). The icons come from their own archive entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ScriptEntity {

    private String name;
    private String description;
    private long crc;
    /**
     * Scripts that call each other are restored in level order.
     */
    private int level;

    /**
     * The icons are left out of the description XML and are set from their own archive entries.
     */
    @XmlTransient
    private byte[] smallIcon;
    @XmlTransient
    private byte[] mediumIcon;
    @XmlTransient
    private byte[] largeIcon;

    /**
     * Needed by JAXB, which fills the fields directly.
     */
    public ScriptEntity() {
    }

    public ScriptEntity(String name, String description, long crc, int level) {
        this.name = name;
        this.description = description;
        this.crc = crc;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getCrc() {
        return crc;
    }

    public int getLevel() {
        return level;
    }

    public byte[] getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(byte[] smallIcon) {
        this.smallIcon = smallIcon;
    }

    public byte[] getMediumIcon() {
        return mediumIcon;
    }

    public void setMediumIcon(byte[] mediumIcon) {
        this.mediumIcon = mediumIcon;
    }

    public byte[] getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(byte[] largeIcon) {
        this.largeIcon = largeIcon;
    }

    /**
     * Whether the archive holds the script's icons of every size.
     */
    public boolean isAllIconsSet() {
        // False if any one of the three sizes is missing.
        return smallIcon != null && mediumIcon != null && largeIcon != null;
    }

    @Override
    public String toString() {
        return "ScriptEntity{name=" + name + ", level=" + level + ", crc=" + crc + "}";
    }
}
