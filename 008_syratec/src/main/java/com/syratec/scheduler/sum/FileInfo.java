/*
 * Mutable record of a file step's success flag, file size, approximate line count and exception
 * text; toString uses a StringFrom that Holder builds on first use.
 */
package com.syratec.scheduler.sum;

import com.syratec.scheduler.info.StringFrom;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter @Setter @AllArgsConstructor @NoArgsConstructor
class FileInfo {
	boolean success;
	Long fileSize;
	Integer approxLinesCount;
	String exception;

	@Override
	public String toString() {
		return Holder.instance.toString(this);
	}

	private static class Holder { // 'on demand' idiom of initialization
		private static final StringFrom<FileInfo> instance = new StringFrom<>(FileInfo.class);
	}
}
