package com.syratec.upload;

/**
 * Outcome of a file transfer. Each status names a bit of the recording flags: the transfer result of
 * a recording is stored there (see RecordingValue.getStatusByFlags). The bits continue the result
 * codes of TransferConstants (0x1f for success to 0x27), kept apart from the flag values 0x10 to
 * 0x12 and the media bits 26 and 27; statuses of one kind share a bit (an unknown host and an
 * unreachable one are both a bad connection).
 */
public enum TransferStatus {
	OK(0x1f, "transfer successful"),
	LACK_OF_RESOURCES(0x20, "lack of resources"),
	CANT_LOGIN(0x21, "can't login"),
	HOST_UNREACHABLE(0x22, "host unreachable"),
	/**
	 * Shares bit 0x22 with HOST_UNREACHABLE, so the recording flags cannot tell the two apart.
	 */
	NO_SUCH_HOST(0x22, "no such host"),
	FILE_DOES_NOT_EXIST(0x23, "file does not exist"),
	UNABLE_TO_CREATE_DIR(0x24, "unable to create directory"),
	UNABLE_TO_CHANGE_DIR(0x25, "unable to change directory"),
	REMOTE_FILE_IOERROR(0x26, "remote file I/O error"),
	BAD_CONFIGURATION(0x27, "bad configuration"),
	FAIL(0x28, "transfer failed"),
	EXPIRED(0x29, "expired"),
	LOCAL_FILE_IOERROR(0x2a, "local file I/O error"),
	SERVER_DOESNT_SUPPORT_OP(0x2b, "server doesn't support the operation"),
	/**
	 * Shares bit 0x2b with SERVER_DOESNT_SUPPORT_OP; the flags hold one bit for both.
	 */
	UNSUPPORTED_FTP_COMMAND(0x2b, "unsupported FTP command"),
	PATH_ERROR(0x2c, "path error");

	private final int bit;
	private final String message;

	private TransferStatus(int bit, String message) {
		this.bit = bit;
		this.message = message;
	}

	/**
	 * @return index of this status's bit in the recording flags
	 */
	public int getBit() {
		return bit;
	}

	public String getMessage() {
		return message;
	}
}
