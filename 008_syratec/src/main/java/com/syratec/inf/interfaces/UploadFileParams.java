/*
 * Immutable, serializable set of parameters for a file upload, in which any unset or placeholder
 * storage id is replaced by the default one.
 */
package com.syratec.inf.interfaces;

import com.syratec.util.NASFile;

import java.io.Serializable;

public class UploadFileParams implements Serializable {
    public final String socketType;
    public final Long  partitionId;
    public final Long  domainId;
    public final String extension;
    public final Long   nasId;

    public UploadFileParams(String socketType, Long partitionId, Long domainId, String extension, Long nasId) {
        this.socketType = socketType;
        this.partitionId = partitionId;
        this.domainId = domainId;
        this.extension = extension;
        // The null check comes first, so the -1 and 0 comparisons never unbox a null. For example,
        // a nasId of 0 becomes NASFile.defaultNas, while 7 stays 7.
        this.nasId = (nasId == null || nasId == -1 || nasId == 0) ? NASFile.defaultNas : nasId;
    }
}
