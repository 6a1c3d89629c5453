/*
 * Checked exception for an alarm file that cannot be used, carrying the file and a row number
 * along with the message.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import java.io.File;

public class UnsupportedAlarmFileException extends Exception {
	private File file;
	private int row;
	
	public UnsupportedAlarmFileException(String msg, File file, int row) {
		super(msg);
		this.file = file;
		this.row = row;
	}
	
	public File getFile() {
		return file;
	}

	public int getRow() {
		return row;
	}
}
