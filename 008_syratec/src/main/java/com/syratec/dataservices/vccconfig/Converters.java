/*
 * Maps file-transfer credentials into the Avro RecordingFtp configuration record. The public
 * mapper picks a RecordingFtpType from the protocol. For FTP and SFTP it fills the nested host,
 * port, user and password through a private helper and sets a user-key flag. It then reads that
 * flag back from the builder to decide whether to attach the first user key's text. The class has
 * no fields and cannot be instantiated.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.campaign.FtpCredentials;
import com.syratec.avro.config.campaign.RecordingFtp;
import com.syratec.avro.config.campaign.RecordingFtpType;
import com.syratec.avro.config.campaign.UserKeySettings;
import com.syratec.inf.fileTransfer.common.FTCredentials;

public class Converters {

    /**
     * The private constructor keeps this a holder of static methods only.
     */
    private Converters() {
    }

    public static RecordingFtp toRecordingFtp(FTCredentials ftpCredentials) {
        RecordingFtp.Builder ftpSettingsBuilder = RecordingFtp.newBuilder();
        switch (ftpCredentials.getProtocol()) {
            case FTP:
                ftpSettingsBuilder.setType(RecordingFtpType.FTP);
                ftpSettingsBuilder.setUseUserKey(false);
                setFtpCredentials(ftpSettingsBuilder, ftpCredentials);
                break;
            case SFTP:
                ftpSettingsBuilder.setType(RecordingFtpType.SFTP);
                // SFTP uses a key only when at least one user key is present, so an empty key
                // collection gives false and later no UserKeySettings.
                ftpSettingsBuilder.setUseUserKey(!ftpCredentials.getUserKeys().isEmpty());
                setFtpCredentials(ftpSettingsBuilder, ftpCredentials);
                break;
            // Any other protocol yields UNKNOWN with no credentials and no key, but the rewrite
            // flag below is still copied.
            default:
                ftpSettingsBuilder.setType(RecordingFtpType.UNKNOWN);
                ftpSettingsBuilder.setUseUserKey(false);
                ftpSettingsBuilder.setFtpCredentials(null);
        }
        ftpSettingsBuilder.setRewriteExistingFiles(ftpCredentials.isRewriteExistingFiles());

        // The flag read here was set in the switch, so when it is true the key collection is
        // non-empty and findFirst() has an element to return.
        if (ftpSettingsBuilder.getUseUserKey()) {
            ftpSettingsBuilder.setUserKeySettings(
                    UserKeySettings.newBuilder()
                            .setUserKey(ftpCredentials.getUserKeys().stream().findFirst().get().getTextRepresentation())
                            .build()
            );
        } else {
            ftpSettingsBuilder.setUserKeySettings(null);
        }

        return ftpSettingsBuilder.build();
    }

    private static void setFtpCredentials(RecordingFtp.Builder ftpSettingsBuilder, FTCredentials ftpCredentials) {
        ftpSettingsBuilder.setFtpCredentials(
                FtpCredentials.newBuilder()
                        .setHostName(ftpCredentials.getHost())
                        .setPort(ftpCredentials.getPort())
                        .setUserName(ftpCredentials.getUser())
                        .setPassword(ftpCredentials.getPassword())
                        .build()
        );
    }
}
