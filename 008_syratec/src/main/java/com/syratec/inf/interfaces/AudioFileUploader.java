package com.syratec.inf.interfaces;

import java.io.Serializable;

public interface AudioFileUploader {
    /**
     * Each kind maps to a fixed absolute directory on the server where its files are stored.
     */
    public static enum FileKind {
        DOMAIN_HOLD_MUSIC("/five9inf/audio/domains/holdmus/"),
        DOMAIN_ABANDON_MSG("/five9inf/audio/domains/abandon/"),
        SYSTEM_AUDIO("/five9inf/audio/sys/");

        private final String dir;

        private FileKind(String dir) {
            this.dir = dir;
        }

        public String getDir() {
            return dir;
        }
    }

    /**
     * A serializable wrapper so raw audio bytes can be passed as one parameter. The array is
     * stored as given, not copied.
     */
    public static class ByteArray implements Serializable {
        public byte[] data;

        public ByteArray(byte[] data) {
            this.data = data;
        }
    }
    /**
     * Saves the given audio file content.
     * @param kind target directory type
     * @param fileName the file name
     * @param content audiofile content data
     * @param domainId the domain id
     * @return saved file name
     */
    public String saveAudioFile(FileKind kind, String fileName, ByteArray content, Long domainId) throws Exception;
}
