package com.syratec.filetransfer.common;

import com.syratec.inf.interfaces.FTPDestinationValue;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPSClient;

public class FileTransferFTPSClient extends FileTransferFTPClient {

    private static final int IMPLICIT_FTPS_DEFAULT_PORT = 990;
    private static final int EXPLICIT_FTPS_DEFAULT_PORT = 21;

    public FileTransferFTPSClient(FileTransferManager fileTransferManager, FTPSClient client, FTPDestinationValue ftpDestinationValue) throws IOException {
        super(fileTransferManager, client, ftpDestinationValue);
    }

    @Override
    protected void initConnection() throws IOException {
        final FTPSClient client = (FTPSClient) getFtpClient();
        // PBSZ must come before PROT under the FTPS command rules, and 0 is the only buffer size
        // TLS uses.
        client.execPBSZ(0);
        client.execPROT("P");
    }

    @Override
    protected int getFtpPort(FTPDestinationValue ftpDestinationValue) {
        Integer port = ftpDestinationValue.getCredentials().getPort();

        // A null or non-positive port falls back by mode: for example, port 0 with implicit FTPS
        // set gives 990, and port 0 without it gives 21.
        if (port != null && port > 0){
            return port;
        }
        else if(ftpDestinationValue.getCredentials().isImplicitFTPS()){
            return IMPLICIT_FTPS_DEFAULT_PORT;
        }
        else {
            return EXPLICIT_FTPS_DEFAULT_PORT;
        }
    }

    @Override
    protected String buildFtpUrlPreview(String host, int port, String login) {
        return "ftps://"+login+'@'+host+':'+port;
    }
    
}
