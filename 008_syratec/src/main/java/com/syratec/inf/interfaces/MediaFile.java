/*
 * Contract for media whose content is loaded and saved as raw bytes.
 */
package com.syratec.inf.interfaces;

public interface MediaFile {

    byte[] load();

    void save(byte[] str);
}
