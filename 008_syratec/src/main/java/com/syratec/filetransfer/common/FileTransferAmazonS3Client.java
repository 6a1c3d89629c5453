package com.syratec.filetransfer.common;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.SdkBaseException;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.util.AmazonS3Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jboss.logging.Logger;

public class FileTransferAmazonS3Client extends BaseFileTransferClient implements FileTransferClient {
    public static final String S3_PROTO = "s3://";
    /**
     * Adapts SDK progress events to the project's ProgressListener, passing on only transfer
     * events.
     */
    private static class AmazonProgressListener implements com.amazonaws.event.ProgressListener {
        private final ProgressListener progressListener;

        private AmazonProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
        }

        public void progressChanged(ProgressEvent progressEvent) {
            if (progressListener != null && progressEvent.getEventType().isTransferEvent()) {
                switch (progressEvent.getEventType()) {
                // Each finished part reports the current time as the update timestamp.
                case TRANSFER_PART_COMPLETED_EVENT:
                    progressListener.onTransferUpdate(System.currentTimeMillis());
                    break;
                // Completion, failure and cancellation all end in onTransferComplete(), so the
                // listener cannot tell them apart.
                case TRANSFER_COMPLETED_EVENT:
                case TRANSFER_FAILED_EVENT:
                case TRANSFER_CANCELED_EVENT:
                    progressListener.onTransferComplete();
                    break;
                }
            }
        }
    }

    private static final Logger LOG = Logger.getLogger(FileTransferAmazonS3Client.class);
    private final String accessKey;
    private final String bucketName;
    private final AmazonS3 s3;
    private final boolean sse;

    public FileTransferAmazonS3Client(FTPDestinationValue ftpDestinationValue) throws IOException {
        this(null, ftpDestinationValue);
    }

    public FileTransferAmazonS3Client(FileTransferManager fileTransferManager, FTPDestinationValue ftpDestinationValue) throws IOException {
        super(fileTransferManager, ftpDestinationValue);
        String bucket = ftpDestinationValue.getCredentials().getHost();
        if (bucket != null && bucket.startsWith(S3_PROTO)) {
            bucket = bucket.substring(S3_PROTO.length());
        }
        bucketName = bucket;
        accessKey = ftpDestinationValue.getCredentials().getUser();
        sse = ftpDestinationValue.getCredentials().isXAmzServerSideEncryption();
        String secretKey = null;
        if (ftpDestinationValue.getCredentials().getUserKeys() != null) {
            // The loop overwrites secretKey each time, so when several keys exist only the last
            // one counts.
            for (FTCredentials.Key key : ftpDestinationValue.getCredentials().getUserKeys()) {
                secretKey = key.getTextRepresentation();  //use only last key
            }
        }
        // Falls back to the password when there is no key or the last key's text is empty.
        if (secretKey == null || secretKey.isEmpty()) {
            secretKey = ftpDestinationValue.getCredentials().getPassword();
        }
        s3 = getAmazonS3(accessKey, secretKey);
    }

    /**
     * Protected so a subclass can supply its own client; global bucket access lets the
     * default-region client reach buckets in other regions.
     */
    protected AmazonS3 getAmazonS3(String accessKey, String secretKey) throws IOException {
        AmazonS3ClientBuilder amazonS3ClientBuilder = AmazonS3ClientBuilder.standard()
                .withRegion(Regions.DEFAULT_REGION)
                .withForceGlobalBucketAccessEnabled(true)
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey)));
        ClientConfiguration client = AmazonS3Util.getClientConfiguration();
        // Optional shared client configuration, applied only when AmazonS3Util provides one.
        if (client != null) {
            amazonS3ClientBuilder.withClientConfiguration(client);
        }
        return amazonS3ClientBuilder.build();
    }

    @Override
    public void disconnect() {
        s3.shutdown();
    }

    @Override
    public boolean exists(String remote) throws IOException {
        return s3.doesObjectExist(bucketName, getKeyName(remote));
    }

    @Override
    public void remove(String remote) {
        s3.deleteObject(bucketName, getKeyName(remote));
    }

    @Override
    public boolean hasRename() {
        return false;
    }

    @Override
    public boolean rename(String from, String to) throws IOException {
        // S3 has no rename here, and hasRename() returns false so callers can check before calling
        // this.
        throw new IOException("Not implemented");
    }

    @Override
    public String getUrl() {
        return S3_PROTO + accessKey + "@" + bucketName + ("".equals(filenamesPrefix) ? "" : "/" + filenamesPrefix);
    }

    @Override
    public boolean ping() {
        // Reachability check: true only if the bucket exists and is visible to these credentials.
        return s3.doesBucketExistV2(bucketName);
    }

    @Override
    public long transferFile(InputStream is, String remote, ProgressListener progressListener) throws FileTransferException {
        final String tmpFilename = generateTempFilename(remote);
        LOG.debug("tmpFilename = " + tmpFilename);
        final File tmpFile = new File(tmpFilename);
        long size = 0;
        try {
            // Staging the stream in a file gives a known size and a source the SDK can read from
            // its start.
            size = storeTempFile(is, tmpFile);
            if (sse) {
                ObjectMetadata objectMetadata = new ObjectMetadata();
                // A stream upload needs the length in the metadata so the SDK knows the size in
                // advance; the encryption setting travels in the same metadata.
                objectMetadata.setContentLength(size);
                objectMetadata.setSSEAlgorithm(ObjectMetadata.AES_256_SERVER_SIDE_ENCRYPTION);
                try (FileInputStream tmpIs = new FileInputStream(tmpFile)) {
                    PutObjectRequest request = new PutObjectRequest(bucketName, getKeyName(remote), tmpIs, objectMetadata);
                    if (progressListener != null) {
                        request.setGeneralProgressListener(new AmazonProgressListener(progressListener));
                    }
                    s3.putObject(request);
                }
            } else {
                // Uploading from the file lets the SDK take the length from the file itself.
                PutObjectRequest request = new PutObjectRequest(bucketName, getKeyName(remote), tmpFile);
                if (progressListener != null) {
                    request.setGeneralProgressListener(new AmazonProgressListener(progressListener));
                }
                s3.putObject(request);
            }
            return size;
        } catch (SdkBaseException | IOException e) {
            throw new FileTransferException("Error transferring to S3: " + e.getMessage(), e);
        } finally {
            // Runs on success and failure alike, so no temp file is left behind; a failed delete
            // is only logged.
            boolean deleted = tmpFile.delete();
            LOG.debug("tmpFilename = " + tmpFilename + " size=" + size + ", deleted=" + deleted);
        }
    }

    protected String getKeyName(String remote) {
        return filenamesPrefix + remote;
    }
}
