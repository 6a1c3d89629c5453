package com.syratec.filetransfer.common;

/**
 * Unchecked failure of a file transfer client: checked setup and I/O errors are rethrown as this.
 */
public class FileTransferException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FileTransferException(String message) {
		super(message);
	}

	/**
	 * The checked setup or I/O error is kept as the cause.
	 */
	public FileTransferException(String message, Throwable cause) {
		super(message, cause);
	}

}
