package com.syratec.storage.impl;

import com.syratec.storage.interfaces.NasConnection;
import com.syratec.util.GoogleCredentialsUtil;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.storage.Blob;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.BlobInfo;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageOptions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.security.GeneralSecurityException;

/**
 * Connection to a Google Cloud Storage bucket; every relative path is used as a blob name inside
 * that one bucket.
 */
public class GoogleStorageNasConnection implements NasConnection {

	public static final String SCHEMA = "gs://";

	private final String bucketName;
	private final Storage storage;

	public GoogleStorageNasConnection(NASValue nasValue) throws IOException {

		try {
			bucketName = normalizeBucket(nasValue.getFtpDnsname());
			storage = StorageOptions.newBuilder()
					.setTransportOptions(GoogleCredentialsUtil.getHttpTransportOptions())
					.setCredentials(getGoogleCredentials(nasValue))
					.build()
					.getService();
		} catch (GeneralSecurityException gse) {
			// Security failures while building credentials surface as IOException so callers
			// handle one exception type.
			throw new IOException(gse.getMessage(), gse);
		}
	}

	/**
	 * Takes a ready Storage client, so no credentials or transport are built here.
	 */
	protected GoogleStorageNasConnection(NASValue nasValue, Storage storage) {

		super();
		bucketName = normalizeBucket(nasValue.getFtpDnsname());
		this.storage = storage;
	}

	protected static String normalizeBucket(String bucket) {

		if (bucket != null && bucket.startsWith(SCHEMA)) {
			bucket = bucket.substring(SCHEMA.length());
		}
		return bucket;
	}

	private static GoogleCredentials getGoogleCredentials(NASValue nasValue)
			throws GeneralSecurityException, IOException {

		// A non-empty FTP password field holds the service credentials; when it is null or empty,
		// application default credentials are used instead.
		if (nasValue.getFtpPassword() != null && !nasValue.getFtpPassword().isEmpty()) {
			return GoogleCredentialsUtil.getGoogleCredentials(
					nasValue.getFtpPassword(),
					"https://www.googleapis.com/auth/cloud-platform");
		}
		return GoogleCredentials.getApplicationDefault(GoogleCredentialsUtil.getHttpTransportFactory());
	}

	@Override
	public void close() throws IOException {
		// nothing to do
	}

	@Override
	public boolean delete(String relativePath) throws IOException {
		return storage.delete(bucketName, relativePath);
	}

	@Override
	public int deleteEmptyFolders(String relativePath, long threshold) throws IOException {
		// Always 0: nothing is deleted here.
		return 0;
	}

    @Override
    public boolean exists(String relativePath) {
        return storage.get(BlobId.of(bucketName, relativePath)) != null;
    }

	@Override
	public boolean mkdirs(String relativePath) throws IOException {

		// GCP does not have a concept of a folder, folders are virtual
		// all files are in one storage, existing already
		// but in GCP, we can still create a blob that has a name ending in the '/' character
		// and this will be treated as a folder
		String path = relativePath;
		// Only a name ending in "/" is treated as a folder, so the slash is appended when absent;
		// "a/b" becomes "a/b/".
		if (!path.endsWith("/")) {
			path += "/";
		}
		BlobInfo blobInfo = BlobInfo.newBuilder(bucketName, path).build();
		// Creates an empty blob; an existing marker with the same name is overwritten rather than
		// reported.
		return storage.create(blobInfo) != null;
	}

	@Override
	public boolean ping() {
		// Reachability is judged by whether the bucket itself can be fetched.
		return storage.get(bucketName) != null;
	}

	@Override
	public InputStream read(String relativePath) throws IOException {

		Blob blob = storage.get(BlobId.of(bucketName, relativePath));
		if (blob == null) {
			throw new FileNotFoundException();
		}
		return Channels.newInputStream(blob.reader());
	}

	@Override
	public InputStream read(String relativePath, long offset) throws IOException {

		Blob blob = storage.get(BlobId.of(bucketName, relativePath));
		if (blob == null) {
			throw new FileNotFoundException();
		}
		// Skipping may return fewer bytes than asked, so the loop repeats until the full offset is
		// consumed or the stream ends.
		InputStream is = Channels.newInputStream(blob.reader());
		long n = 0;
		try {
			while (n < offset) {
				long skipped = is.skip(offset - n);
				if (skipped <= 0) {
					if (is.read() < 0) {
						break;
					}
					skipped = 1;
				}
				n += skipped;
			}
			return is;
		} catch (IOException ioe) {
			// The stream is closed here because the caller never receives it when skipping fails.
			is.close();
			throw ioe;
		}
	}

	@Override
	public boolean rename(String relativeFrom, String relativeTo) throws IOException {

		Blob blob = storage.get(BlobId.of(bucketName, relativeFrom));
		if (blob == null) {
			return false;
		}
		// a 'rename' is implemented as a copy of a blob within the same bucket,
		// but with a different name - then old blob is deleted
		if (blob.copyTo(bucketName, relativeTo).getResult() != null) {
			// The source is deleted only after the copy reports a result; if the delete fails the
			// object exists under both names and false is returned.
			return blob.delete();
		}
		return false;
	}

	@Override
	public long size(String relativePath) throws IOException {

		Blob blob = storage.get(BlobId.of(bucketName, relativePath));
		if (blob == null) {
			// -1 marks a missing blob, matching the local implementation.
			return -1L;
		}
		return blob.getSize();
	}

	@Override
	public OutputStream write(String relativePath) throws IOException {
		// The blob only becomes visible once the returned stream is closed.
		return Channels.newOutputStream(
				storage.writer(BlobInfo.newBuilder(bucketName, relativePath).build()));
	}

	@Override
	public String toUrl() {
		return SCHEMA + bucketName;
	}

	@Override
	public String[] listDir(String relativePath) throws IOException {
		// Always empty: listing is not done here.
		return new String[] {};
	}


}
