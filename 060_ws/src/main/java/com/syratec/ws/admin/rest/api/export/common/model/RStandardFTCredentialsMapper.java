package com.syratec.ws.admin.rest.api.export.common.model;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.ws.admin.rest.common.api.mapper.MergeMode;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;

/**
 * Converts file transfer credentials between their REST and server forms.
 */
public final class RStandardFTCredentialsMapper {

    private RStandardFTCredentialsMapper() {
    }

    /** The REST form, without the password; null for null. */
    public static RStandardFTCredentials mapToRest(FTCredentials domain) {
        if (domain == null) {
            return null;
        }
        // The password is never set, so the REST form never carries it. The protocol is sent as
        // its enum name.
        return RStandardFTCredentials.builder()
                .protocol(domain.getProtocol() == null ? null : domain.getProtocol().name())
                .host(domain.getHost())
                .port(domain.getPort())
                .user(domain.getUser())
                .build();
    }

    /**
     * New credentials: a copy of the stored ones (or empty ones) with what the request sets; under
     * CREATE a missing protocol is FTP. The stored credentials are not changed; the result keeps their
     * id.
     */
    public static FTCredentials mergeFor(MergeMode mergeMode, RStandardFTCredentials rest, FTCredentials original) {
        // The stored credentials are copied, never changed. Without stored credentials, the merge
        // starts from empty ones.
        FTCredentials result = original == null ? new FTCredentials(null, null, null) : new FTCredentials(original);
        if (original != null) {
            // the copy leaves out the id: keep it so that the stored credentials are updated
            result.setId(original.getId());
        }
        if (rest == null) {
            return result;
        }
        // The protocol text is checked by toProtocol, so an unknown name fails the request instead
        // of being stored.
        mergeMode.getFrom(rest::getProtocol)
                .withDefault(FTCredentials.Protocol.FTP::name)
                .set(protocol -> result.setProtocol(toProtocol(protocol)));
        mergeMode.getFrom(rest::getHost).set(result::setHost);
        mergeMode.getFrom(rest::getPort).set(result::setPort);
        mergeMode.getFrom(rest::getUser).set(result::setUser);
        mergeMode.getFrom(rest::getPassword).set(result::setPassword);
        return result;
    }

    private static FTCredentials.Protocol toProtocol(String protocol) {
        try {
            // Surrounding spaces and case are ignored, so " sftp " is read as SFTP.
            return FTCredentials.Protocol.valueOf(protocol.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            throw RestAdminException.incorrectArgument("Unknown file transfer protocol: '%s'", protocol);
        }
    }
}
