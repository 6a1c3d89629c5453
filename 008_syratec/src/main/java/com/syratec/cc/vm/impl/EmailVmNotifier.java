/*
 * Sends voicemail notifications by email. For a received or transferred voicemail it looks up the
 * recipient user, may gather labelled field values from a CRM record and call-attached variables,
 * and builds a multipart message: a plain-text part followed by the recording files as
 * attachments. A recording whose local file is empty is fetched from file storage into a temp
 * file, with sleeps between retries, and the temp file names listed by content generation are
 * deleted once the send returns or throws. The field layout comes from the campaign's dial
 * profile, the user's profile, or a default list of visible CRM fields. The reply-to address and
 * the attachment size limit live in a replaceable config, and revocation does nothing.
 */
package com.syratec.cc.vm.impl;

import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileLocalHome;
import com.syratec.cc.interfaces.DomainVM2EmailValue;
import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.RelatedField;
import com.syratec.cc.interfaces.RelatedFieldType;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.UserProfileKeyValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldType;
import com.syratec.inf.interfaces.CRMFieldViewType;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.storage.FileStorageClient;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.time.SystemTime;
import com.syratec.util.EmailUtils;
import com.syratec.util.FileUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.sun.mail.smtp.SMTPMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.ejb.FinderException;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Plain text + attached recordings
 */
class EmailVmNotifier implements VoicemailNotifier {

    /**
     * Markers that enclose the field list in the message text; the end marker also carries the
     * blank line that separates the fields from the closing signature.
     */
    static final String FIELD_SECTION_START = "$FIELDS: START\n";
    static final String FIELD_SECTION_END = "$FIELDS: END\n\n";

    /**
     * These system properties are read each time a missing recording is fetched, so a change
     * applies to the next message; with the defaults a single recording can hold a send for up to
     * 5 x 60000 ms = 300 s of sleeping.
     */
    public static final String WAIT_NAS_SYNC_TIMEOUT_MS_PROPERTY = "com.syratec.cc.vm.impl.EmailVmNotifier.waitNasSyncTimeoutMs";
    public static final long WAIT_NAS_SYNC_TIMEOUT_MS_DEFAULT = 60000L; // 60 seconds
    public static final String WAIT_NAS_SYNC_RETRY_PROPERTY = "com.syratec.cc.vm.impl.EmailVmNotifier.waitNasSyncRetry";
    public static final int WAIT_NAS_SYNC_RETRY_DEFAULT = 5;

    /**
     * Display titles for system CRM fields, keyed in systemCRMTitles by field name; in the default
     * layout a system field whose name is not a key gets a null title.
     */
    private static final String TEXT_NUMBER1 = "Primary";
    private static final String TEXT_NUMBER2 = "Alternate 1";
    private static final String TEXT_NUMBER3 = "Alternate 2";
    private static final String TEXT_FIRST_NAME = "First Name";
    private static final String TEXT_LAST_NAME = "Last Name";
    private static final String TEXT_COMPANY_NAME = "Company Name";
    private static final String TEXT_STREET = "Street";
    private static final String TEXT_CITY = "City";
    private static final String TEXT_STATE = "State";
    private static final String TEXT_ZIP = "Zip";

    @NotNull private final Long domainId;
    @NotNull private final Session emailSession;
    @NotNull private final CCObjectsCache objectsCache;
    @NotNull private final DialProfileLocalHome campaignProfileHome;
    @NotNull private final Logger log;
    /**
     * Volatile so that a config set through setEmailConfig on another thread is seen by the next
     * notification, which reads the field again at each use.
     */
    @NotNull private volatile DomainVM2EmailValue emailConfig;
    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final Map<String, String> systemCRMTitles = new HashMap<>();

    public EmailVmNotifier(@NotNull Long domainId,
                           @NotNull Session emailSession,
                           @NotNull String replyTo,
                           int maxAttachmentSize,
                           @NotNull CCObjectsCache objectsCache,
                           @NotNull DialProfileLocalHome campaignProfileHome,
                           @NotNull Logger log) {
        this.domainId = domainId;
        this.emailSession = emailSession;
        this.objectsCache = objectsCache;
        this.campaignProfileHome = campaignProfileHome;
        this.log = log;
        // Built from the constructor's reply-to and attachment size limit, and used until
        // setEmailConfig replaces it.
        emailConfig = new DomainVM2EmailValue(replyTo, maxAttachmentSize);

        systemCRMTitles.put("number1", TEXT_NUMBER1);
        systemCRMTitles.put("number2", TEXT_NUMBER2);
        systemCRMTitles.put("number3", TEXT_NUMBER3);
        systemCRMTitles.put("first_name", TEXT_FIRST_NAME);
        systemCRMTitles.put("last_name", TEXT_LAST_NAME);
        systemCRMTitles.put("company", TEXT_COMPANY_NAME);
        systemCRMTitles.put("street", TEXT_STREET);
        systemCRMTitles.put("city", TEXT_CITY);
        systemCRMTitles.put("state", TEXT_STATE);
        systemCRMTitles.put("zip", TEXT_ZIP);
    }

    /**
     * @return guaranteed non null
     */
    @NotNull
    public DomainVM2EmailValue getEmailConfig() {
        return emailConfig;
    }

    /**
     * @param emailConfig voicemail-to-email settings of the domain, non null
     */
    public void setEmailConfig(@NotNull DomainVM2EmailValue emailConfig) {
        this.emailConfig = emailConfig;
    }

    /**
     * Protected so that tests can substitute the storage; getRemoteFile treats a null result as a
     * failed fetch.
     */
    protected FileStorage getFileStorage() {
        return FileStorageClient.connect(domainId);
    }

    /**
     * Local path of the recording; generateContent treats a length below 1, which covers a missing
     * file as well as an empty one, as "not synced yet".
     */
    protected File getFile(@NotNull RecordingValue recording) {
        return recording.getNasFile().getFile();
    }

    /**
     * Joins the parts by plain concatenation, so fileExt must bring its own dot: prefix "a-b.wav"
     * with ext ".vm0042" gives <tmp dir>/a-b.wav.vm0042.
     */
    protected String getTempFilename(String prefixName, String fileExt) {
        return FileUtils.getVccTempDir().toString() + File.separatorChar + prefixName + fileExt;
    }

    @Override
    public void notifyVoicemailReceived(@NotNull VoicemailValue voicemail,
                                        @NotNull Map<Long, SecureValue> attachedVars,
                                        @Nullable CRMRecordValue crm) {
        // Any failure, whether a user lookup or the SMTP send, is logged at debug level and
        // swallowed, so the caller never learns that no email went out.
        try {
            UserValue recipient = resolveUser(voicemail.getUserId());
            // Fields are resolved before the send and stay empty unless the recipient has flag 63
            // set.
            List<Pair<String, String>> fields = resolveFields(recipient, voicemail.getCampaignId(), attachedVars, crm);

            String subject = "Five9 Voicemail Alert";
            String body = "You have received a new voicemail from " + voicemail.getNumber() + " at " +
                    new Date(voicemail.getCreated());
            notifyViaEmail(recipient, subject, body, voicemail.getRecordings(), fields);
        } catch (Exception e) {
            log.debug("Unexpected exception", e);
        }
    }

    @Override
    public void notifyVoicemailTransferred(@NotNull VoicemailValue voicemail, long transfererId) {
        try {
            UserValue recipient = resolveUser(voicemail.getUserId());
            // A transfer notice lists no fields; both users must resolve, or the catch below drops
            // the notice.
            UserValue transferer = resolveUser(transfererId);
            String subject = "Five9 Voicemail Transfer Alert";
            String body = "A voicemail was transferred to you by " + transferer.getFullName() +
                    " at " + SystemTime.asDate() + ". It was initially received from " +
                    voicemail.getNumber() + " at " + new Date(voicemail.getCreated());
            notifyViaEmail(recipient, subject, body, voicemail.getRecordings(), ImmutableList.<Pair<String, String>>of());
        } catch (Exception e) {
            log.debug("Unexpected exception", e);
        }
    }

    @Override
    public void notifyVoicemailRevoked(@NotNull VoicemailValue voicemail) {
        // a sent email message is not revoked
    }

    private void notifyViaEmail(@NotNull UserValue recipient, @NotNull String subject, @NotNull String body,
                                @NotNull List<RecordingValue> recordings,
                                @NotNull List<Pair<String, String>> fields) throws MessagingException, InterruptedException {
        // A missing reply-to stops the send before anything else, because that address fills both
        // the Reply-To header and the SMTP envelope sender.
        if ((emailConfig.getReplyTo() == null) || (emailConfig.getReplyTo().isEmpty())) {
            log.debug("Can not send Email notification. Reply-To address is empty.");
            return;
        }

        // A recipient without flag 34 gets no email; flag 35, checked below, decides whether
        // recordings are attached.
        if (FlagsUtil.isNotSet(recipient.getFlags(), 34)) {
            return;
        }

        SMTPMessage smtpMessage = new SMTPMessage(emailSession);
        smtpMessage.setHeader("X-Mailer", "Five9 Virtual Contact Center");
        smtpMessage.setFrom(new InternetAddress("\"Five9 VCC Notification\" <voicemail-noreply@mail.example>"));
        smtpMessage.setReplyTo(new Address[]{new InternetAddress(emailConfig.getReplyTo())});
        // The envelope sender is the configured reply-to rather than the fixed From address.
        smtpMessage.setEnvelopeFrom(emailConfig.getReplyTo());
        smtpMessage.setRecipients(Message.RecipientType.TO, recipient.getEMail());
        String ccEmails = recipient.getVmCcEmail();
        // The CC string is split with both ',' and ';' as separators, and each piece is added as a
        // CC recipient of its own.
        if (ccEmails != null && !StringUtils.isBlank(ccEmails)) {
            for (String ccEmail : EmailUtils.splitEmails(ccEmails, ",;")) {
                smtpMessage.addRecipients(Message.RecipientType.CC, ccEmail);
            }
        }
        smtpMessage.setSubject(subject);
        smtpMessage.setSentDate(SystemTime.asDate());
        boolean attachRecordings = FlagsUtil.isSet(recipient.getFlags(), 35);
        // generateContent sets the whole message body and returns every temp file name it
        // reserved, including names whose download failed.
        ArrayList<String> tmpFiles = generateContent(smtpMessage, recipient.getFullName(), body, attachRecordings,
                recordings, fields);

        try {
            Transport.send(smtpMessage);
            log.info("notifyViaEmail() sent to " + recipient.getEMail()+ ", messageId=" + smtpMessage.getMessageID());
        } finally {
            // Runs whether or not the send succeeded; a name that was never written just logs a
            // delete result of false.
            for (String s : tmpFiles) {
                log.debug("File " + s + " delete result " + (new File(s)).delete());
            }
        }
    }

    /**
     * Downloads a recording from the file storage into a temp file.
     * @return downloaded temp file, or null if it could not be fetched
     */
    private File getRemoteFile(Long recordingId, String tmpFilename) {
        // Never throws: it returns null on a null id, a null storage, a remote size of 0 or less,
        // or an I/O error, and generateContent takes any null as a reason to retry.
        if (recordingId == null) {
            return null;
        }
        FileStorage fileStorage = getFileStorage();
        if (fileStorage == null) {
            return null;
        }
        File tmpFile = null;
        try (RemoteBlockFile srcBlockFile = fileStorage.getRecording(domainId, recordingId, null)) {
            long size = srcBlockFile.getFileSize();
            if (size > 0) {
                tmpFile = new File(tmpFilename);
                try (OutputStream outputStream = new FileOutputStream(tmpFile)) {
                    long offset = 0L;
                    // Advances by the length of each block actually returned, so the storage
                    // decides the block size; for example, a 250000-byte file served in
                    // 100000-byte blocks takes three reads.
                    while (offset < size) {
                        byte[] b = srcBlockFile.getBlock(offset);
                        offset += b.length;
                        outputStream.write(b);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // The partial temp file is deleted while the log message is built, and null is
            // returned; the next attempt opens the same name with FileOutputStream, which starts
            // it over.
            log.error("FileNotFoundException in getRemoteFile(" + recordingId + "," + tmpFilename + ")" +
                    " tmp del " + ((tmpFile != null) && tmpFile.delete()), e);
            tmpFile = null;
        } catch (IOException e) {
            log.error("IOException in getRemoteFile(" + recordingId + "," + tmpFilename + " )" +
                    " tmp del " + ((tmpFile != null) && tmpFile.delete()), e);
            tmpFile = null;
        }
        return tmpFile;
    }

    /**
     * @return attached file name without path
     */
    @VisibleForTesting
    String getAttachedFilename(RecordingValue recording) {
        // Keeps only the last path element, so a recording stored as dir/sub/msg.wav is attached
        // as msg.wav.
        return FilenameUtils.getName(recording.getFilename());
    }

    @VisibleForTesting
    protected void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    @VisibleForTesting
    ArrayList<String> generateContent(@NotNull SMTPMessage smtpMessage,
                                      @NotNull String recipientName,
                                      @NotNull String body,
                                      boolean attachRecordings,
                                      @NotNull List<RecordingValue> recordings,
                                      @NotNull List<Pair<String, String>> fields)
        throws MessagingException, InterruptedException {

        ArrayList<String> tmpFiles = new ArrayList<>();
        Multipart content = new MimeMultipart();

        MimeBodyPart textPart = new MimeBodyPart();
        // Added first so that the text stays the first body part, even though its text is set
        // last.
        content.addBodyPart(textPart);

        StringBuilder textBuilder = new StringBuilder();

        textBuilder.append("Dear ").append(recipientName).append(",\n\n");
        textBuilder.append(body).append("\n\n");

        if (attachRecordings) {
            // The running sum of all attached file sizes, not a per-file value.
            int totalSize = 0;
            String attachedFilename = null;
            for (RecordingValue recording : recordings) {
                File f = getFile(recording);
                attachedFilename = getAttachedFilename(recording);

                // A missing or empty local file starts a fetch from file storage instead.
                if (f.length() < 1) {

                    // the NAS recording file may not be synced yet: fetch it from the file storage, with retries
                    int waitNasSyncRetry = Integer.getInteger(WAIT_NAS_SYNC_RETRY_PROPERTY, WAIT_NAS_SYNC_RETRY_DEFAULT);
                    long waitNasSyncTimeoutMs = Long.getLong(WAIT_NAS_SYNC_TIMEOUT_MS_PROPERTY, WAIT_NAS_SYNC_TIMEOUT_MS_DEFAULT);

                    log.warn("generateContent() File " + f.toString() + " not exists or empty");
                    // Temp name: the recording filename with separators replaced by '-', then
                    // ".vm" and a random four-digit suffix from 0000 to 9998, e.g. "a/b.wav"
                    // becomes "a-b.wav.vm0042".
                    String tmpFilename = getTempFilename(
                            recording.getFilename().replace(File.separatorChar, '-'),
                            ".vm" + String.format("%04d", (new Random()).nextInt(9999))
                    );
                    // Registered before the download so that it is deleted later even if every
                    // fetch fails.
                    tmpFiles.add(tmpFilename);
                    File tmpFile = getRemoteFile(recording.getId(), tmpFilename);

                    // Up to waitNasSyncRetry more attempts, each after a full sleep; with the
                    // defaults that is at most 6 fetches and 300 s of waiting.
                    for (int i = 0; i < waitNasSyncRetry && tmpFile == null; i++) {
                        log.info(attachedFilename + " DE33751 sleep " + waitNasSyncTimeoutMs + " ms ");
                        sleep(waitNasSyncTimeoutMs);
                        tmpFile = getRemoteFile(recording.getId(), tmpFilename);
                    }
                    // Once the retries run out, the text notes that this recording is not attached
                    // and the loop moves on to the next recording.
                    if (tmpFile == null) {
                        log.warn(attachedFilename + " DE33751 timeout waiting "+attachedFilename);
                        textBuilder.append("Voicemail file ").append(attachedFilename).append(" is not attached, ").
                                append("please use your Five9 application to retrieve it.\n\n");
                        continue;
                    }
                    f = tmpFile;
                }

                FileDataSource fileDataSource = new FileDataSource(f);
                // Sizes add up across recordings; the recording that pushes the total past
                // getMaxVMSize and every one after it are skipped with a single note, e.g. with a
                // limit of 1000 and sizes 600 and 500, the first is attached and the second brings
                // the total to 1100 and ends the loop.
                totalSize += fileDataSource.getFile().length();
                if (totalSize > emailConfig.getMaxVMSize()) {
                    textBuilder.append("Some voicemail recordings were not attached, ").
                        append("please use your Five9 application to retrieve them.\n\n");
                    break;
                }
                MimeBodyPart attachedRecording = new MimeBodyPart();
                attachedRecording.setDataHandler(new DataHandler(fileDataSource));
                attachedRecording.setDisposition(Part.ATTACHMENT);
                // Shown under the bare original filename, not the temp name, so a fetched copy
                // keeps the recording's own name.
                attachedRecording.setFileName(attachedFilename);
                content.addBodyPart(attachedRecording);
            }
        } else {
            // Without attachments, the text only points the reader to the application.
            textBuilder.append("Please use your Five9 application to retrieve it.\n\n");
        }

        // Each field becomes a line "name: value" between the markers, e.g. "$FIELDS: START\nCity:
        // Austin\n$FIELDS: END\n\n"; an empty list leaves out the whole section.
        if (!fields.isEmpty()) {
            textBuilder.append(FIELD_SECTION_START);
            for (Pair<String, String> field : fields) {
                textBuilder.append(field.first).append(": ").append(field.second).append('\n');
            }
            textBuilder.append(FIELD_SECTION_END);
        }

        textBuilder.append("VCC Email Robot\n");

        textPart.setText(textBuilder.toString());
        // Replaces any earlier content of the message with the multipart built here.
        smtpMessage.setContent(content);
        return tmpFiles;
    }

    private UserValue resolveUser(long id) throws FinderException {
        // The declared FinderException passes to the notify methods, which log it and give up.
        return objectsCache.getUsers().findById(id);
    }

    @NotNull
    private List<Pair<String, String>> resolveFields(@NotNull UserValue user,
                                                     @Nullable Long campaignId,
                                                     @NotNull Map<Long, SecureValue> attachedVars,
                                                     @Nullable CRMRecordValue crm) {
        // Without flag 63 no layout is looked up and no fields are listed.
        if (!FlagsUtil.isSet(user.getFlags(), 63)) {
            return ImmutableList.of();
        }

        UserProfileKeyValue userProfileKey = user.getUserProfileKey();
        Long userProfileId = userProfileKey != null? userProfileKey.getId() : null;
        Collection<FieldView> fieldViews = getFieldViews(campaignId, userProfileId);
        List<Pair<String, String>> fields = Lists.newArrayList();
        for (FieldView fieldView : fieldViews) {
            RelatedField relatedField = fieldView.getRelatedField();
            String value = null;
            // A CRM-bound field reads the matching named field of the CRM record and is skipped
            // when no record was given; any other type is looked up by its related-field id among
            // the call-attached variables.
            if (relatedField.getType() == RelatedFieldType.CRM) {
                if (crm == null) {
                    continue;
                }
                CRMFieldInfoLight crmFieldInfo = objectsCache.getCRMFields().findById(relatedField.getId());
                if (crmFieldInfo != null) {
                    value = crm.getField(crmFieldInfo.getName());
                }
            } else {
                value = SecureValue.extract(attachedVars.get(relatedField.getId()));
            }
            // Fields without a value are dropped, so the list can be shorter than the layout;
            // order follows the layout.
            if (value != null) {
                fields.add(Pair.make(fieldView.getName(), value));
            }
        }
        return fields;
    }

    @NotNull
    private Collection<FieldView> getFieldViews(@Nullable Long campaignId, @Nullable Long userProfileId) {
        try {
            // Falls back to the default layout when the campaign is not found, the view mode is
            // some other value, the user profile is absent or does not use field views, or
            // anything throws.
            PDCampaignValue campaign = objectsCache.getCampaigns().findById(campaignId);
            if (campaign == null) { // no campaign: default layout
                return getDefaultFieldViews();
            }

            Long campaignProfileId = campaign.getProfileId();
            DialProfileFullValue campaignProfile = campaignProfileHome.findById(domainId, campaignProfileId).getDialProfileFullValue();

            // AGENT_CONFIG takes the recipient's user-profile field views and DIAL_PROFILE_CONFIG
            // takes the campaign dial profile's; both are ordered by CCUtilsLight and then
            // converted.
            switch (campaignProfile.getDialProfileFieldViewMode()) {
                case AGENT_CONFIG:
                    UserProfileFullValue userProfile = objectsCache.getUserProfiles().findById(userProfileId);
                    if (userProfile == null || !userProfile.getUseFieldViews()) {
                        return getDefaultFieldViews();
                    }
                    Collection<FieldViewFullValue> fieldViews = CCUtilsLight.getOrderedFieldViews(userProfile.getFieldViews());
                    return convert(fieldViews);
                case DIAL_PROFILE_CONFIG:
                    fieldViews = CCUtilsLight.getOrderedFieldViews(campaignProfile.getFieldViews());
                    return convert(fieldViews);
                default:
                    return getDefaultFieldViews();
            }
        } catch (Exception e) {
            log.warn("Failed to obtain field layout: campaignId=" + campaignId + ", userProfileId=" + userProfileId, e);
            return getDefaultFieldViews();
        }
    }

    @NotNull
    private Collection<FieldView> getDefaultFieldViews() {
        Collection<FieldView> fieldViews = new ArrayList<>();

        // Lists every cached CRM field not marked INVISIBLE, in the cache's value order.
        for (CRMFieldInfoLight crmField : objectsCache.getCRMFields().getValues()) {

            // inactive CRM fields are not filtered out here

            if (crmField.getViewType() == CRMFieldViewType.INVISIBLE) {
                continue;
            }
            RelatedField relatedField = new RelatedField(RelatedFieldType.CRM, crmField.getId());
            // System fields use the fixed titles from systemCRMTitles; other fields show their own
            // name.
            String name = crmField.getFieldType() == CRMFieldType.SYSTEM ?
                    systemCRMTitles.get(crmField.getName()) : crmField.getName();
            fieldViews.add(new FieldView(name, relatedField));
        }
        return fieldViews;
    }

    private static Collection<FieldView> convert(Collection<FieldViewFullValue> values) {
        // Null input gives null; otherwise each value maps to one FieldView, in the same order.
        if (values == null) {
            return null;
        }
        Collection<FieldView> result = new ArrayList<>();
        for (FieldViewFullValue value : values) {
            result.add(new FieldView(value));
        }
        return result;
    }

    /**
     * A display label paired with the field it reads, so that profile layouts and the default
     * layout share one shape.
     */
    private static final class FieldView {
        private final String name;
        private final RelatedField relatedField;

        public FieldView(FieldViewFullValue value) {
            this(value.getName(), value.getRelatedField());
        }

        public FieldView(String name, RelatedField relatedField) {
            this.name = name;
            this.relatedField = relatedField;
        }

        public String getName() {
            return name;
        }

        public RelatedField getRelatedField() {
            return relatedField;
        }
    }
}
