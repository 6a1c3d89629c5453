/*
 * Checks that an email transcript whose two messages carry the same attachment still yields an
 * archive with three entry names, instead of stopping when the attachment repeats.
 */
package com.syratec.scc.transcript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;

import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.storage.interfaces.FileStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class TranscriptZipTest {

	@Test
	void uploadSentInTwoEmailsDoesNotAbortTheArchive() throws Exception {
		// Each message points to the same disk file, outbound/7/report.pdf, under the same
		// original name.
		String message = "{\"textBodyPart\":\"hi\",\"attachments\":[{\"diskFileName\":\"outbound/7/report.pdf\","
				+ "\"isInline\":false,\"origFileName\":\"report.pdf\"}]}";
		byte[] json = ("{\"tenantId\":5,\"messages\":[" + message + "," + message + "]}").getBytes(StandardCharsets.UTF_8);
		// getTranscript is overridden to return the prepared JSON, and the file storage is a mock.
		TranscriptZip zip = new TranscriptZip(5L, 7L, mock(FileStorage.class), TimeZone.getTimeZone("UTC")) {
			@Override
			protected byte[] getTranscript(String sessionGuid) {
				return json;
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// The media type is passed as the email type's id in text form.
		zip.toZip(String.valueOf(MediaType.EMAIL.getId()), "guid", out);

		Set<String> names = new HashSet<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
			// Reads back every entry name; the set keeps each name once.
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				names.add(entry.getName());
			}
		}
		assertEquals(3, names.size());
	}
}
