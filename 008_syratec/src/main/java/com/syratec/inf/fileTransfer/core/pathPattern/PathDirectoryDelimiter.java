/*
 * Path part that emits the platform's file separator between directory levels.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

import java.io.File;
import java.util.List;

public class PathDirectoryDelimiter extends RecordingPathMatterCommonImpl {

	public PathDirectoryDelimiter() {
		super(RecordingPathMatterId.DirectoryDelimiter);
	}

	@Override
	public Object fetch(PathsContext<Long, RecordingValue, FTRemoteFile> context,
			PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
		// Returns File.separator of the running JVM, which is "/" on Unix-like systems and "\" on
		// Windows.
		return File.separator;
	}

	@Override
	public List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> getTables() {
		// Uses the NoneTables handler list because its output depends on no record data.
		return NoneTables;
	}

}
