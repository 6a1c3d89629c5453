/*
 * Mutable record of an import's line, success, error and trim counts, exception text and batch
 * details, with Lombok accessors and constructors; toString uses a StringFrom that Holder builds
 * on first use.
 */
package com.syratec.scheduler.sum;

import com.syratec.scheduler.info.StringFrom;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter @Setter @AllArgsConstructor @NoArgsConstructor
class DataInfo {
	Integer linesCount;
	Integer successCount;
	Integer errorsCount;
	Integer trimCount;
	String exception;
	boolean multiBatch;
	Integer importedBatchLines;

	@Override
	public String toString() {
		return Holder.instance.toString(this);
	}

	private static class Holder { // 'on demand' idiom of initialization
		private static final StringFrom<DataInfo> instance = new StringFrom<>(DataInfo.class);
	}
}
