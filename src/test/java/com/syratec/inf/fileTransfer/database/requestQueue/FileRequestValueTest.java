/*
 * Checks that a FileRequestValue built from server, user and password strings equals one built
 * from an FTCredentials holding the same three values.
 */
package com.syratec.inf.fileTransfer.database.requestQueue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue.FileRequestState;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue.FileType;

import org.junit.jupiter.api.Test;

class FileRequestValueTest {

	@Test
	void theServerUserAndPasswordGivenToTheConstructorAreTheRequestsCredentials() {
		// Every other argument is the same in both constructions, so only the way the credentials
		// are given differs.
		FileRequestValue byServer = new FileRequestValue(7, "ftp.example.com", "rec", "secret", "/tmp/a.wav", "/in/", "a.wav",
				0, 1, 1000, 0, 0, 42, true, FileRequestState.WAIT_FOR_TRANSFER, FileType.RECORDING);
		FileRequestValue byCredentials = new FileRequestValue(7, new FTCredentials("ftp.example.com", "rec", "secret"), "/tmp/a.wav",
				"/in/", "a.wav", 0, 1, 1000, 0, 0, 42, true, FileRequestState.WAIT_FOR_TRANSFER, FileType.RECORDING);

		// Equal results mean the string constructor builds credentials that equals treats as the
		// same as the FTCredentials passed in directly.
		assertEquals(byCredentials, byServer);
	}
}
