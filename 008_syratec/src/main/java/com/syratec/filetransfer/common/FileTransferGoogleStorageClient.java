package com.syratec.filetransfer.common;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.util.GoogleCredentialsUtil;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.WriteChannel;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.BlobInfo;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageOptions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.security.GeneralSecurityException;

public class FileTransferGoogleStorageClient extends BaseFileTransferClient implements FileTransferClient {
    
    public static final String GS_PROTO = "gs://";

    private final String bucketName;
    private final Storage storage;
    private final String url;

    public FileTransferGoogleStorageClient(FileTransferManager fileTransferManager, FTPDestinationValue ftpDestinationValue) throws IOException {
        super(fileTransferManager, ftpDestinationValue);
        try {
            bucketName = normalizeBucket(ftpDestinationValue.getCredentials().getHost());

            GoogleCredentials googleCredentials = getGoogleCredentials(ftpDestinationValue.getCredentials());
            
            storage = StorageOptions.newBuilder()
                    .setTransportOptions(GoogleCredentialsUtil.getHttpTransportOptions())
                    .setCredentials(googleCredentials)
                    .build()
                    .getService()
                    ;
            
            this.url = GS_PROTO + GoogleCredentialsUtil.getCleintEmailAtProject(googleCredentials) + '/' + bucketName + '/' + filenamesPrefix;
        } catch (GeneralSecurityException gse) {
            // Security failures while building the credentials are rethrown as IOException, so the
            // constructor declares only one checked exception type.
            throw new IOException(gse.getMessage(), gse);
        }
    }

    protected FileTransferGoogleStorageClient(FileTransferManager fileTransferManager, FTPDestinationValue ftpDestinationValue, Storage storage) {
        super(fileTransferManager, ftpDestinationValue);
        bucketName = normalizeBucket(ftpDestinationValue.getCredentials().getHost());
        this.storage = storage;
        this.url = GS_PROTO + bucketName;
    }

    protected static String normalizeBucket(String bucket) {
        if (bucket != null && bucket.startsWith(GS_PROTO))
            bucket = bucket.substring(GS_PROTO.length());

        return bucket;
    }

    protected GoogleCredentials getGoogleCredentials(FTCredentials credentials) throws GeneralSecurityException, IOException {
        // A missing or empty key collection fails before any credential parsing, and only the
        // first key from the iterator is used.
        if (credentials.getUserKeys() == null || credentials.getUserKeys().isEmpty())
            throw new IOException("User keys are null or empty");

        return GoogleCredentialsUtil.getGoogleCredentials(credentials.getUserKeys().iterator().next().getTextRepresentation(),
                                                          "https://www.googleapis.com/auth/cloud-platform");
    }


    @Override
    public boolean exists(String remote) throws IOException {
        // Storage.get returns null for a missing object, so null means the file is absent.
        return storage.get(BlobId.of(bucketName, filenamesPrefix + remote)) != null;
    }

    @Override
    public long transferFile(InputStream is, String remote, ProgressListener progressListener) throws IOException {
        // Closing the write channel at the end of try-with-resources finishes the upload, and the
        // byte count comes from copyLarge.
        try (WriteChannel writeChannel = storage.writer(BlobInfo.newBuilder(bucketName, filenamesPrefix + remote).build())) {
            return copyLarge(is, Channels.newOutputStream(writeChannel), progressListener);
        }
    }

    @Override
    public void remove(String remote) throws IOException {
        storage.delete(BlobId.of(bucketName, filenamesPrefix + remote));
    }

    @Override
    public boolean hasRename() {
        return false;
    }

    @Override
    public boolean rename(String from, String to) throws IOException {
        throw new IOException("Not implemented");
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean ping() {
        // The bucket counts as reachable when it can be fetched, and a null result gives false.
        return storage.get(bucketName) != null;
    }
}
