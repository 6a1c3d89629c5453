/*
 * Checks that SFTP_JSch.getKey reads an RFC 4716 key block the same way as the one-line form of
 * the same key. The block has begin and end markers, a Comment header and wrapped base64 lines;
 * the one-line form has a type prefix, the base64 body and a trailing comment. Both must give the
 * same byte array.
 */
package com.syratec.inf.fileTransfer.protocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class SFTP_JSchTest {

	/**
	 * The base64 body is split over three lines; the one-line form below joins them by removing
	 * the newlines.
	 */
	private static final String KEY = "AAAAB3NzaC1yc2EAAAABIwAAAIEA1on8gxCGJJWSRT4uOrR13mUaUk0hRf4RzxSZ1zRb\n"
			+ "YYFw8pfGesIFoEuVth4HKyF8k1y4mRUnYHP1XNMNMJl1JcEArC2asV8sHf6zSPVffozZ\n"
			+ "5TT4SfsUu/iKy9lUcCfXzwre4WWZSXXcPff+EHtWshahu3WzBdnGxm5Xoi89zcE=";

	@Test
	void aKeyWithHeaderLinesIsRead() throws Exception {
		String rfc4716 = "---- BEGIN SSH2 PUBLIC KEY ----\n"
				+ "Comment: \"1024-bit RSA, converted from OpenSSH by me@example.com\"\n"
				+ KEY + "\n"
				+ "---- END SSH2 PUBLIC KEY ----\n";

		assertArrayEquals(SFTP_JSch.getKey("ssh-rsa " + KEY.replace("\n", "") + " me@example.com"),
				SFTP_JSch.getKey(rfc4716));
	}
}
