/*
 * Checks that getFileHandle returns the File for a 100-byte file, smaller than one kilobyte,
 * written to a JUnit temporary directory.
 */
package com.syratec.upload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.syratec.upload.interfaces.UploadDetails;

class UploadProcessTest {

	@Test
	void fileSmallerThanOneKilobyteIsUploaded(@TempDir Path dir) throws Exception {
		Path small = Files.write(dir.resolve("small.wav"), new byte[100]);
		UploadProcess process = new UploadProcess(new UploadDetails(), null, null, null);

		assertEquals(small.toFile(), process.getFileHandle(small.toString()));
	}
}
