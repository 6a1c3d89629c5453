/*
 * Collects bytes written to it in a local temp file and uploads that file to Google Drive on
 * close, as a new item with the given title in the given parent folder. write and flush pass
 * straight to the FileOutputStream. close closes the local file, runs the insert with direct
 * upload turned off and wraps any failure in IOException. It always deletes the temp file and
 * drops the stream, so a second close does nothing.
 */
package com.syratec.storage.impl;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;

import org.jboss.logging.Logger;

public class GoogleDriveOutputStream extends OutputStream {
    private static final Logger LOG = org.jboss.logging.Logger.getLogger(GoogleDriveOutputStream.class);

    private final Drive drive;
    private final String parentId;
    private final String title;

    private final File tmpFile;

    /**
     * Non-null only between construction and close.
     */
    private FileOutputStream outputStream = null;

    public GoogleDriveOutputStream(Drive drive, String parentId, String title, File tmpFile) throws IOException {
        this.drive = drive;
        this.parentId = parentId;
        this.title = title;
        this.tmpFile = tmpFile;
        outputStream = new FileOutputStream(tmpFile);
    }

    @Override
    public void write(int b) throws IOException {
        outputStream.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        outputStream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        outputStream.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        outputStream.flush();
    }

    /**
     * A separate method so tests can supply their own uploader.
     */
    protected MediaHttpUploader getMediaHttpUploader(Drive.Files.Insert insert) {
        return insert.getMediaHttpUploader();
    }

    @Override
    public void close() throws IOException {
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.close();

            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setTitle(title);
            fileMetadata.setParents(Collections.singletonList(new ParentReference().setId(parentId)));
            // A null content type leaves the upload's media type unset.
            FileContent mediaContent = new FileContent(null, tmpFile);

            Drive.Files.Insert insert = drive.files().insert(fileMetadata, mediaContent);
            MediaHttpUploader uploader = getMediaHttpUploader(insert);
            // Turning off direct upload makes the client use the resumable upload protocol, which
            // sends the file in chunks.
            uploader.setDirectUploadEnabled(false);
            insert.execute();
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            // Runs on success and failure alike, so the temp file is never left behind by close.
            outputStream = null;
            boolean delateRes = tmpFile.delete();
            LOG.debug("tmpFile = " + tmpFile + " deleted="+ delateRes);
        }
    }
}
