/*
 * Loads a session transcript from file storage, converts it to HTML and writes it as UTF-8 to the
 * caller's stream, inlining attachments as base64 data URIs. toHtmlData first replaces each
 * converter attachment's url placeholder with data or strips the link, then fills in file names.
 * For email it also embeds the inbound files listed by storage and the outbound files collected by
 * SccEmailConverter, matching their escaped paths in the HTML. Unavailable files and files at or
 * above the size limit get a text notice placed before the closing body and html tags.
 * processAttachment reports success through the attachmentAdded field, which toHtmlData reads
 * right after the call.
 */
package com.syratec.scc.transcript;

import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.utils.RemoteBlockFileUtil;
import com.syratec.storage.interfaces.FileServiceAttachment;
import com.syratec.storage.interfaces.FileStorage;
import com.syratec.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collection;
import java.util.TimeZone;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Class to centralize the generation of the transcript html data,
 * embedding attachments into the html where they fit the allowed size.
 */
public class TranscriptHtmlData {
    /**
     * System property read on every toHtmlData call through Integer.getInteger; a missing or
     * non-numeric value falls back to the default.
     */
    public static final String MAX_DATA_SIZE_PROPERTY = "com.syratec.scc.transcript.TranscriptHtmlData.maxDataSize";
    /**
     * Limit in bytes: a file is embedded only when its size is strictly below it, so a file of
     * exactly 10000000 bytes is reported as too big.
     */
    public static final int MAX_DATA_SIZE_DEFAULT = 10000000;
    // base domain id
    private final long domainId;
    // file storage class
    private FileStorage fileStorage = null;
    private TimeZone timeZone = null;
    // post-processing helpers
    private boolean attachmentAdded = false;
    public TranscriptHtmlData(long tenantId, long domainId, FileStorage fileStorage, TimeZone timeZone) {
        this.domainId = domainId;
        this.fileStorage = fileStorage;
        this.timeZone = timeZone;
    }

    public void toHtmlData(Integer mediaTypeId, String sessionGuid, OutputStream os) throws IOException {
        // A null id turns into the string "null", which the factory rejects with
        // IllegalArgumentException after the transcript has been read.
        toHtmlData(String.valueOf(mediaTypeId), sessionGuid, os);
    }

    public void toHtmlData(String mediaTypeStr, String sessionGuid, OutputStream os) throws IOException {
        int maxDataSize = Integer.getInteger(MAX_DATA_SIZE_PROPERTY, MAX_DATA_SIZE_DEFAULT);
        // read the transcript data from file storage
        byte[] buf;
        // The whole transcript is buffered in memory, and the storage handle is closed before
        // decoding starts.
        try (RemoteBlockFile remoteBlockFile = fileStorage.getTranscript(domainId, sessionGuid, null)) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                RemoteBlockFileUtil.copyRemoteBlockFile(remoteBlockFile, baos);
                buf = baos.toByteArray();
            }
        }

        Collection<String> fileUploads = null;
        Collection<String> inboundFiles = null;
        try (ByteArrayInputStream input = new ByteArrayInputStream(buf);
             InputStreamReader reader = new InputStreamReader(input, "UTF-8")) {
            // This call sits outside the inner try, so an unknown media type surfaces as
            // IllegalArgumentException rather than IOException.
            SccMediaConverter converter = SccMediaConverterFactory.getConverter(mediaTypeStr, reader, timeZone);
            try {
                String result = converter.toHtml();

                Collection<String> attachments = converter.getAttachments();

                // first substitute part of attachment's link - #url_*
                if (attachments != null) {
                    FileServiceAttachment fileInformation;
                    for (String attachment : attachments) {
                        // Looks up stored metadata by attachment id; when there is no record or no
                        // file name, the else branch shows the raw id as the name and removes the
                        // href.
                        fileInformation = fileStorage.getFileServiceFileInformation(domainId, attachment);

                        if (fileInformation != null && !StringUtils.isEmpty(fileInformation.getFileName())) {
                            String fileName = fileInformation.getFileName();

                            // Reset for each attachment, so an unavailable file, which never
                            // reaches processAttachment, still counts as not embedded.
                            attachmentAdded = false;

                            if (fileInformation.isAvailable()) {
                                try (RemoteBlockFile attachmentFile = fileStorage.getFileServiceFile(domainId, fileInformation.getFileDownloadId());) {
                                    if (attachmentFile != null) {
                                        // Searches for the escaped "#url_<id>" placeholder and
                                        // replaces it with a data URI when the file is small
                                        // enough.
                                        result = processAttachment(attachmentFile, fileName, converter.getAttachmentUrlPlaceholder(attachment), maxDataSize, result);
                                    }
                                }
                            } else {
                                // The notice lands just before the closing tags that toHtml
                                // appends, at the end of the document body.
                                result = result.replace("</body></html>",
                                        "\n<br>\n" + StringEscapeUtils.escapeHtml(fileName) + " - Attachment is not available" + "</body></html>");
                            }

                            // remove attachment link if the attachment wasn't embedded
                            if (!attachmentAdded) {
                                // Dropping the href attribute leaves the link text visible but not
                                // clickable.
                                result = removeAttachmentLink(result, converter, attachment);
                            }

                            // Name placeholders are filled only after the href step, using the
                            // stored file name escaped for HTML.
                            result = result.replace(converter.getAttachmentFileNamePlaceholder(attachment), StringEscapeUtils.escapeHtml(fileName));
                        } else {
                            result = result.replace(converter.getAttachmentFileNamePlaceholder(attachment), StringEscapeUtils.escapeHtml(attachment));
                            result = removeAttachmentLink(result, converter, attachment);
                        }
                    }

                }

                // handle attachments to email (inbound and outbound)
                Long jsonTenantId = 0L;
                // Only email transcripts supply a tenant id and outbound uploads; for chat both
                // lists stay null and the loops below are skipped.
                if (converter instanceof SccEmailConverter) {
                    jsonTenantId = ((SccEmailConverter) converter).getTenantId();
                    fileUploads = ((SccEmailConverter) converter).getFileUploads();
                    // The tenant id here is the one read from the JSON, which is 0 when the
                    // transcript is a bare array.
                    inboundFiles = fileStorage.getAttachmentList(sessionGuid, jsonTenantId, domainId);
                }

                // looks all attachment to the email - inbound attachments
                if (inboundFiles != null) {
                    for (String fileName : inboundFiles) {
                        // The escaped form of this session-relative path is the text
                        // processAttachment searches for in the HTML.
                        final String filePath = sessionGuid + File.separator + fileName;
                        try (RemoteBlockFile attachmentFile = fileStorage.getOutboundAttachment(jsonTenantId, filePath, domainId)) {
                            result = processAttachment(attachmentFile, fileName, StringEscapeUtils.escapeHtml(filePath), maxDataSize, result);
                        }
                    }
                }

                // outbound attachments uploaded with the email
                if (fileUploads != null) {
                    for (String fileName : fileUploads) {
                        // These are the disk names SccEmailConverter wrote into hrefs, escaped the
                        // same way, so the replacement finds those links.
                        try (RemoteBlockFile attachmentFile = fileStorage.getOutboundAttachment(jsonTenantId, fileName, domainId)) {
                            result = processAttachment(attachmentFile, fileName, StringEscapeUtils.escapeHtml(fileName), maxDataSize, result);
                        }
                    }
                }

                // Output is written only after every replacement has succeeded, so nothing reaches
                // the stream when conversion fails.
                os.write(result.getBytes("UTF-8"));
                os.flush();
            } catch (IOException ioe) {
                // IOExceptions pass through unchanged; any other exception, such as a parse or
                // cast error, is wrapped in an IOException that keeps the cause.
                throw ioe;
                // wrap any other exception
            } catch (Exception conversionError) {
                throw new IOException(conversionError.getMessage(), conversionError);

            }
        }
    }

    private String removeAttachmentLink(String result, SccMediaConverter converter, String attachment) {
        // Removes the attribute including its leading space, matching the exact form the converter
        // wrote, at every occurrence.
        return result
                .replace(" href=\"" + converter.getAttachmentUrlPlaceholder(attachment) + "\"", "");
    }

    private String processAttachment(RemoteBlockFile remoteBlockFile, String fileName, String filePath, int maxDataSize, String result) throws IOException {
        // Cleared first, so a null file or an oversized file leaves the flag false.
        attachmentAdded = false;
        if (remoteBlockFile != null) {
            // The size comes from the storage handle before any bytes are read, so oversized files
            // are never downloaded.
            if (remoteBlockFile.getFileSize() < maxDataSize) {
                byte[] base64data = null;
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    RemoteBlockFileUtil.copyRemoteBlockFile(remoteBlockFile, baos);
                    base64data = baos.toByteArray();
                }
                if (base64data != null) {
                    // Replaces every occurrence of filePath with a data URI whose type comes from
                    // getMimeType and whose body is the base64 form of the raw bytes.
                    result = result.replace(filePath, "data:" +
                            getMimeType(filePath) +
                            ";base64," +
                            Base64.encode(base64data, 8)
                    );
                    attachmentAdded = true;
                }
            } else {
                // Example: with the default limit, a 12000000-byte report.pdf adds "report.pdf -
                // 12000000 bytes is too big ..." before the closing tags, and the matching path
                // text is left unchanged.
                result = result.replace("</body></html>",
                        "\n<br>\n" + StringEscapeUtils.escapeHtml(fileName) + " - " + remoteBlockFile.getFileSize() + " bytes is too big (either switch to .zip format or download online)" + "</body></html>");
            }
        }
        return result;
    }

    /**
     * Receives the path or placeholder text that was passed to processAttachment, so the extension
     * is taken from that text after its last separator.
     */
    protected String getMimeType(String fileName) {
        String ext = null;
        fileName = fileName.contains(File.separator)
                ? StringUtils.substringAfterLast(fileName, File.separator) : fileName;
        // A dot at index 0, as in .png, or no dot at all gives no extension and therefore
        // application/octet-stream; matching is case-insensitive, so Photo.JPG maps to image/jpeg.
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0) {
            ext = fileName.substring(dotIndex).toLowerCase();
        }
        if (".gif".equals(ext)) {
            return "image/gif";
        }
        if (".jpeg".equals(ext)) {
            return "image/jpeg";
        }
        if (".jpg".equals(ext)) {
            return "image/jpeg";
        }
        if (".png".equals(ext)) {
            return "image/png";
        }
        if (".svg".equals(ext)) {
            return "image/svg+xml";
        }
        return "application/octet-stream";
    }	
}
