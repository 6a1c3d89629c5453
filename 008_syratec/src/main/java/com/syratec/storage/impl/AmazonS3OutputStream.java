package com.syratec.storage.impl;

import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

import org.jboss.logging.Logger;

/**
 * Writes an S3 object through a local temporary file: the data goes to the file, and close()
 * uploads the file to the bucket under the key, then deletes the file.
 */
public class AmazonS3OutputStream extends FilterOutputStream {

	private static final Logger LOG = Logger.getLogger(AmazonS3OutputStream.class);

	private final AmazonS3 s3;
	private final String bucketName;
	private final String key;
	private final File tmpFile;
	private boolean closed = false;

	public AmazonS3OutputStream(AmazonS3 s3, String bucketName, String key, File tmpFile) throws IOException {
		super(new FileOutputStream(tmpFile));
		this.s3 = s3;
		this.bucketName = bucketName;
		this.key = key;
		this.tmpFile = tmpFile;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Writes the block at once; FilterOutputStream would write it byte by byte.
		out.write(b, off, len);
	}

	/**
	 * Uploads what was written; the temporary file is deleted whether the upload succeeds or not.
	 */
	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		// Set before the upload, so a second close never uploads again, even after a failed one.
		closed = true;
		try {
			// Closes the file first so the upload sees all data written.
			super.close();
			s3.putObject(bucketName, key, tmpFile);
		} catch (RuntimeException e) {
			throw new IOException("failed to upload " + key + " to bucket " + bucketName, e);
		} finally {
			if (!tmpFile.delete()) {
				LOG.warn("failed to delete temporary file " + tmpFile);
			}
		}
	}
}
