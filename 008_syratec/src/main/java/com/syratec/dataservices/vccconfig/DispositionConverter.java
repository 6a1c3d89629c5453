/*
 * Turns a full disposition value from the call-center configuration into the Avro DispositionValue
 * record. convert copies scalar fields directly and hands each nested collection to a private
 * mapper. Users become NamedReference entries with string ids. CCF entries become Ccf records
 * whose source type goes through the inherited toEnum. Emails become Email records with an
 * optional template and a list of attachments. FTP credentials are passed to
 * Converters.toRecordingFtp only when present. toEnum and toNamedReference come from
 * ConfigChangeConverter.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.campaign.RecordingFtp;
import com.syratec.avro.config.disposition.Ccf;
import com.syratec.avro.config.disposition.CcfSource;
import com.syratec.avro.config.disposition.Disposition;
import com.syratec.avro.config.disposition.DispositionValue;
import com.syratec.avro.config.disposition.Email;
import com.syratec.avro.config.disposition.SourceType;
import com.syratec.avro.config.disposition.UploadedFile;
import com.syratec.avro.event.common.NamedReference;
import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.PDEmailValue;
import com.syratec.cc.utils.converter.ConfigChangeConverter;
import com.syratec.inf.interfaces.UserKeyValue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
class DispositionConverter extends ConfigChangeConverter<PDDispositionFullValue, DispositionValue> {

    @Override
    public DispositionValue convert(@NonNull PDDispositionFullValue dispositionFullValue) {
        Objects.requireNonNull(dispositionFullValue.getId(), "dispositionFullValue.id is null");
        Disposition disposition = Disposition.newBuilder()
                .setId(dispositionFullValue.getId())
                .setName(dispositionFullValue.getName())
                .build();

        // The user-key and email arrays are streamed with Arrays.stream, so a null array throws
        // NullPointerException while an empty array gives an empty list. getCCFFulls() is
        // dereferenced before toCcf is called, so it must be non-null too.
        return DispositionValue.newBuilder()
                    .setDisposition(disposition)
                    .setFlags(dispositionFullValue.getFlags())
                    .setTimeout(dispositionFullValue.getTimeout())
                    .setDescription(dispositionFullValue.getDescription())
                    .setSystemResult(dispositionFullValue.getSystemResult())
                    .setNumberForTransfersAndConferences(dispositionFullValue.getNumberForTransfersAndConferences())
                    .setReplyTo(dispositionFullValue.getReplyTo())
                    .setAttempts(dispositionFullValue.getAttempts())
                    .setRecordingFtp(toRecordingFtp(dispositionFullValue))
                    .setUsers(toUsers(dispositionFullValue.getUserKeys()))
                    .setCcfs(toCcf(dispositionFullValue.getCCFFulls().getValues()))
                    .setEmails(toEmails(dispositionFullValue.getPDEmails()))
                    .setPromptForLeaveVoiceMessage(toNamedReference(dispositionFullValue.getPromptForLeaveVoiceMessage()))
                    .setIvrForLeaveVoiceMessage(toNamedReference(dispositionFullValue.getIvrForLeaveVoiceMessage()))
                    .setMaxTimeForLeaveVoiceMessage(dispositionFullValue.getMaxTimeForLeaveVoiceMessage())
                    .build();
    }

    /**
     * Each PDEmailValue becomes one Email, in source order. A missing template maps to null.
     * Otherwise the template's boxed id is unboxed with longValue() into the UploadedFile id.
     */
    private List<Email> toEmails(PDEmailValue[] pdEmails) {
        return Arrays.stream(pdEmails).map(e -> Email.newBuilder()
                                                    .setId(e.getId())
                                                    .setFlags(e.getFlags())
                                                    .setReplyTo(e.getReplyTo())
                                                    .setFromPrefix(e.getFromPrefix())
                                                    .setSubject(e.getSubject())
                                                    .setTo(e.getTo())
                                                    .setToCrmFieldId(e.getToCRMFieldId())
                                                    .setTemplate( e.getTemplate() == null ? null :
                                                            UploadedFile.newBuilder()
                                                                    .setId(e.getTemplate().getId().longValue())
                                                                    .setFlags(e.getTemplate().getFlags())
                                                                    .setName(e.getTemplate().getName())
                                                                    .setSize(e.getTemplate().getSize())
                                                                    .build())
                                                    .setAttachments(toAttachments(e.getPDEmailAttachments()))
                                                    .build())
                .collect(Collectors.toList());
    }

    /**
     * Attachments map one-to-one to UploadedFile records, keeping array order, and their ids are
     * passed through without the longValue() step used for the template.
     */
    private List<UploadedFile> toAttachments(PDEmailUploadedFileValue[] attachments) {
        return Arrays.stream(attachments).map(a -> UploadedFile.newBuilder()
                                                        .setId(a.getId())
                                                        .setFlags(a.getFlags())
                                                        .setName(a.getName())
                                                        .setSize(a.getSize())
                                                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Each CCF is copied with its nested source. The source type is turned into a SourceType
     * through the inherited toEnum helper. getCCFSource() is read three times per entry, so it
     * must be non-null for every CCF.
     */
    private List<Ccf> toCcf(Collection<DispositionCCFFullValue> ccfFulls) {
        return ccfFulls.stream().map(c -> Ccf.newBuilder()
                                            .setId(c.getId())
                                            .setDestinationCavId(c.getDestinationCavId())
                                            .setSource(CcfSource.newBuilder()
                                                               .setCavId(c.getCCFSource().getCavId())
                                                               .setType(toEnum(SourceType.class,c.getCCFSource().getType()))
                                                               .setConstantValue(c.getCCFSource().getConstantValue())
                                                               .build())
                                            .build())
                .collect(Collectors.toList());
    }

    /**
     * Each user key becomes a NamedReference whose id is the key id passed through String.valueOf,
     * so an id of 42 becomes the string "42".
     */
    private List<NamedReference> toUsers(UserKeyValue[] userKeys) {
        return Arrays.stream(userKeys).map(u -> NamedReference.newBuilder()
                                            .setId(String.valueOf(u.getId()))
                                            .setName(u.getName())
                                            .build())
                .collect(Collectors.toList());
    }

    /**
     * A disposition without FTP credentials gets a null recordingFtp rather than an UNKNOWN
     * record. Only present credentials reach Converters.toRecordingFtp.
     */
    private RecordingFtp toRecordingFtp(PDDispositionFullValue dispositionFullValue) {
        return dispositionFullValue.getFtCredentials() != null
                ? Converters.toRecordingFtp(dispositionFullValue.getFtCredentials())
                : null;
    }
}
