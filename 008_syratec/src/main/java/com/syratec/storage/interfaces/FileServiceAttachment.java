/*
 * Immutable serializable record of a file's download id, name and availability flag; Lombok @Data
 * adds getters, equals, hashCode and toString, and adds no setters because every field is final.
 */
package com.syratec.storage.interfaces;

import java.io.Serializable;

import lombok.Data;

@Data
public class FileServiceAttachment implements Serializable {

    private final static long serialVersionUID = -4560353852875387368L;

    private final String fileDownloadId;
    private final String fileName;
    private final boolean available;

    public FileServiceAttachment(String fileDownloadId, String fileName, boolean available) {
        this.fileDownloadId = fileDownloadId;
        this.fileName = fileName;
        this.available = available;
    }
}
