package com.syratec.filetransfer.common;

import com.azure.core.http.netty.NettyAsyncHttpClientBuilder;
import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.models.BlobStorageException;
import com.syratec.inf.interfaces.FTPDestinationValue;
import com.syratec.util.AzureSecurityUtils;

import io.netty.handler.ssl.SslContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import reactor.netty.http.client.HttpClient;

public class FileTransferMicrosoftAzureClient extends BaseFileTransferClient implements FileTransferClient {

    public static final String AZURE_PROTO = "az://";

    private static final String ACCOUNT_NAME_TOKEN = "<<ACCOUNT_NAME>>";
    private static final String ACCOUNT_KEY_TOKEN = "<<ACCOUNT_KEY>>";
    /**
     * buildConnectionString replaces both tokens, and the endpoint suffix is fixed in the template
     * rather than taken from the credentials.
     */
    private static final String CONNECTION_STRING = "DefaultEndpointsProtocol=https;AccountName="+ACCOUNT_NAME_TOKEN+";AccountKey="+ACCOUNT_KEY_TOKEN+";EndpointSuffix=core.windows.net";

    private final BlobContainerClient containerClient;

    protected FileTransferMicrosoftAzureClient(FileTransferManager fileTransferManager,
                                               FTPDestinationValue ftpDestinationValue)
            throws IOException {
        super(fileTransferManager, ftpDestinationValue);
        String accountName = ftpDestinationValue.getCredentials().getUser();
        String accountKey = ftpDestinationValue.getCredentials().getPassword();
        String containerName = retrieveContainerName(ftpDestinationValue.getCredentials().getHost());
        this.containerClient = getContainerClient(accountName, accountKey, containerName);
    }

    protected static String retrieveContainerName(String hostname) {
        if (hostname != null && hostname.startsWith(AZURE_PROTO))
            return hostname.substring(AZURE_PROTO.length());
        return hostname;
    }

    /**
     * This is plain text replacement, so account a and key k yield AccountName=a;AccountKey=k
     * inside the string. A null argument makes String.replace throw NullPointerException.
     */
    protected static String buildConnectionString(String accountName, String accountKey) {
        return CONNECTION_STRING.replace(ACCOUNT_NAME_TOKEN, accountName).replace(ACCOUNT_KEY_TOKEN, accountKey);
    }

    protected BlobContainerClient getContainerClient(String accountName, String accountKey, String containerName) throws IOException {
        final SslContext sslContext = AzureSecurityUtils.getSslContext();
        // Wrapping this Netty client in the Azure HTTP client makes every request from the
        // resulting container client use the shared SSL context.
        HttpClient nettyClient = HttpClient.create().secure(sslContextSpec -> sslContextSpec.sslContext(sslContext));
        BlobServiceClient blobServiceClient = new BlobServiceClientBuilder()
                .httpClient(new NettyAsyncHttpClientBuilder(nettyClient).build())
                .connectionString(buildConnectionString(accountName, accountKey))
                .buildClient();
        // Getting a container client does not create the container or check it, so a missing
        // container shows up only later, for example as false from ping.
        return blobServiceClient.getBlobContainerClient(containerName);
    }

    @Override
    public boolean exists(String remote) throws IOException {
        // The blob name is always filenamesPrefix plus the remote name, matching remove and
        // transferFile.
        return containerClient.getBlobClient(filenamesPrefix + remote).exists();
    }

    @Override
    public void remove(String remote) throws IOException {
        try {
            containerClient.getBlobClient(filenamesPrefix + remote).delete();
        } catch (BlobStorageException e) {
            // BlobStorageException is unchecked, so it is wrapped here to keep the interface's
            // IOException contract.
            throw new IOException("Exception in remove()", e);
        }
    }

    @Override
    public boolean hasRename() {
        return false;
    }

    @Override
    public boolean rename(String from, String to) throws IOException {
        throw new IOException("Not supported");
    }

    @Override
    public long transferFile(InputStream is, String remote, ProgressListener progressListener) throws IOException {
        String tmpFilename = generateTempFilename(remote);
        File tmpFile = new File(tmpFilename);
        try {
            // Writing the stream to a local file first gives the byte count that is returned,
            // before any network upload starts.
            long size = storeTempFile(is, tmpFile);

            BlobClient blobClient = containerClient.getBlobClient(filenamesPrefix + remote);
            // Passing true lets the upload replace an existing blob of the same name instead of
            // failing.
            blobClient.uploadFromFile(tmpFilename,true);
            return size;
        } catch (BlobStorageException e) {
            throw new IOException("Exception in transferFile()", e);
        } finally {
            // The temporary file is removed whether the upload succeeded or failed, and the result
            // of delete is ignored.
            tmpFile.delete();
        }
    }

    @Override
    public String getUrl() {
        // The suffix is added only for a non-empty prefix, so prefix out/ gives the container URL
        // plus /out/, and an empty prefix gives the bare container URL.
        return containerClient.getBlobContainerUrl()+ ("".equals(filenamesPrefix)? "" : "/" + filenamesPrefix);
    }

    @Override
    public boolean ping() {
        // Reports whether the container exists, which also needs working account credentials.
        return containerClient.exists();
    }
}
