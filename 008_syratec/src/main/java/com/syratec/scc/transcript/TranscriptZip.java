/*
 * Builds a zip archive of one session's transcript. The transcript bytes are fetched once per
 * session GUID and cached. A media-type converter renders them into an index.html entry. Each
 * attachment the converter reports is looked up in file storage, added under a unique entry name,
 * and either linked in the HTML or left as plain text when its content can't be fetched. For email
 * converters, the session's inbound files and the converter's file uploads become further entries.
 * toZip calls prepare itself, so callers don't have to.
 */
package com.syratec.scc.transcript;

import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.media.interfaces.RemoteFileException;
import com.syratec.inf.utils.RemoteBlockFileUtil;
import com.syratec.storage.impl.FileUtil;
import com.syratec.storage.interfaces.FileServiceAttachment;
import com.syratec.storage.interfaces.FileStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class TranscriptZip {

	private final long domainId;

	private FileStorage fileStorage = null;

	private TimeZone timeZone = null;

	private byte[] transcriptBytes = null;

	private String cachedSessionGuid = null;

	public TranscriptZip(long tenantId, long domainId, FileStorage fileStorage, TimeZone timeZone) {
		this.domainId = domainId;
		this.fileStorage = fileStorage;
		this.timeZone = timeZone;
	}

	protected byte[] getTranscript(String sessionGuid) throws IOException {
		try (RemoteBlockFile inDiskTranscript = fileStorage.getTranscript(domainId, sessionGuid, null);
				ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			RemoteBlockFileUtil.copyRemoteBlockFile(inDiskTranscript, baos);
			return baos.toByteArray();
		}
	}

	/**
	 * The transcript is fetched again only when the GUID differs from the cached one. Repeated
	 * calls for the same session reuse the bytes already held.
	 */
	public void prepare(String sessionGuid) throws IOException {
		if (cachedSessionGuid == null || !cachedSessionGuid.equals(sessionGuid)) {
			transcriptBytes = getTranscript(sessionGuid);
			cachedSessionGuid = sessionGuid;
		}
	}

	public void toZip(Integer mediaTypeId, String sessionGuid, OutputStream os) throws IOException {
		toZip(String.valueOf(mediaTypeId), sessionGuid, os);
	}

	public void toZip(String mediaTypeStr, String sessionGuid, OutputStream os) throws IOException {
		prepare(sessionGuid);
		Collection<String> fileUploads = null;
		Collection<String> inboundFiles = null;
		try (ByteArrayInputStream inputStream = new ByteArrayInputStream(transcriptBytes);
				InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8")) {
			SccMediaConverter converter = SccMediaConverterFactory.getConverter(mediaTypeStr, reader, timeZone);
			try (ZipOutputStream zos = new ZipOutputStream(os)) {
				String htmlContent = converter.toHtml();

				Collection<String> attachments = converter.getAttachments();
				// used to track and ensure name uniqueness of every file added to zip archive
				Set<String> fileNames = new HashSet<>();
				// index.html is reserved first, so an attachment or upload with that name gets a
				// different unique name and can't collide with the HTML entry.
				fileNames.add("index.html");
				if(attachments != null) {
					for (String attachment : attachments) {
							FileServiceAttachment fileInformation = fileStorage.getFileServiceFileInformation(domainId, attachment);
							if (fileInformation != null && !StringUtils.isEmpty(fileInformation.getFileName())) {
								String fileName = FileUtil.generateFileWithUniqueName(fileInformation.getFileName(), fileNames::contains);
								fileNames.add(fileName);
								// The file-name placeholder is always replaced with the escaped
								// entry name, even if the content later turns out to be
								// unavailable.
								htmlContent = htmlContent.replace(converter.getAttachmentFileNamePlaceholder(attachment), StringEscapeUtils.escapeHtml(fileName));
								// addAttachmentEntry always creates the entry, which may be empty.
								// The URL placeholder is filled only when content was actually
								// copied; otherwise the link is stripped.
								if (addAttachmentEntry(zos, fileInformation, fileName)) {
									htmlContent = htmlContent.replace(converter.getAttachmentUrlPlaceholder(attachment), StringEscapeUtils.escapeHtml(fileName));
								} else {
									htmlContent = removeAttachmentLink(htmlContent, converter, attachment);
								}
							} else {
								// With no file information or no file name, the raw attachment
								// identifier is shown and the link is removed.
								htmlContent = htmlContent.replace(converter.getAttachmentFileNamePlaceholder(attachment), StringEscapeUtils.escapeHtml(attachment));
								htmlContent = removeAttachmentLink(htmlContent, converter, attachment);
							}
					}
				}
				// index.html is written after the attachment loop because every placeholder must
				// be substituted first. As a result, attachment entries come before it in the
				// archive.
				zos.putNextEntry(new ZipEntry("index.html"));
				zos.write(htmlContent.getBytes("UTF-8"));
				zos.closeEntry();

				// tenantId stays 0 for non-email converters. In that case fileUploads and
				// inboundFiles both stay null, so neither loop below runs.
				Long tenantId = 0L;
				if (converter instanceof SccEmailConverter) {
					tenantId = ((SccEmailConverter) converter).getTenantId();
					fileUploads = ((SccEmailConverter) converter).getFileUploads();
					inboundFiles = fileStorage.getAttachmentList(sessionGuid, tenantId, domainId);
				}

				if (inboundFiles != null) {
					for (String file : inboundFiles) {
							// Inbound entries are named sessionGuid + File.separator + file and
							// are not tracked in fileNames. If the remote file is null, the entry
							// is left empty.
							zos.putNextEntry(new ZipEntry(sessionGuid + File.separator + file));
							try(RemoteBlockFile remoteBlockFile = fileStorage.getOutboundAttachment(tenantId, sessionGuid + File.separator + file, domainId)) {
								if (remoteBlockFile != null) {
									RemoteBlockFileUtil.copyRemoteBlockFile(remoteBlockFile, zos);
								}
							}
							zos.closeEntry();
					}
				}

				if (fileUploads != null) {
					for (String file : fileUploads) {
							// Upload names share the fileNames set with index.html and the
							// attachments, so duplicates get distinct entry names. The fetch,
							// however, still uses the original name.
							String entryName = FileUtil.generateFileWithUniqueName(file, fileNames::contains);
							fileNames.add(entryName);
							zos.putNextEntry(new ZipEntry(entryName));
							try(RemoteBlockFile remoteBlockFile = fileStorage.getOutboundAttachment(tenantId, file, domainId)) {
								if (remoteBlockFile != null) {
									RemoteBlockFileUtil.copyRemoteBlockFile(remoteBlockFile, zos);
								}
							}
							zos.closeEntry();
					}
				}

				zos.flush();
			} catch (IOException ioe) {
				// IOExceptions pass through unchanged. Any other exception is wrapped, so callers
				// only ever see IOException.
				throw ioe;
			} catch (Exception e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}

	private String removeAttachmentLink(String htmlContent, SccMediaConverter converter, String attachment) {
		// Only the exact form ` href="<placeholder>"` is removed, which leaves the anchor and its
		// text in place.
		return htmlContent.replace(" href=\"" + converter.getAttachmentUrlPlaceholder(attachment) + "\"", "");
	}

	/**
	 * Returns true only when the file is marked available and storage returns a non-null file
	 * whose content was copied. The entry is opened and closed either way unless something throws.
	 */
	private boolean addAttachmentEntry(ZipOutputStream zos, FileServiceAttachment fileInformation, String fileName) throws IOException, RemoteFileException, RemoteException {
		boolean result = false;
		zos.putNextEntry(new ZipEntry(fileName));
		if (fileInformation.isAvailable()) {
			try (RemoteBlockFile remoteBlockFile = fileStorage.getFileServiceFile(domainId, fileInformation.getFileDownloadId())) {
				if (remoteBlockFile != null) {
					RemoteBlockFileUtil.copyRemoteBlockFile(remoteBlockFile, zos);
					result = true;
				}
			}
		}
		zos.closeEntry();
		return result;
	}
}
