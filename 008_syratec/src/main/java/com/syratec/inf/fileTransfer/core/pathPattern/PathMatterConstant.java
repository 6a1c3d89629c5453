/*
 * Path part holding fixed text that is emitted unchanged for every recording.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingFileNameItem;
import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

import java.util.List;
import java.util.TimeZone;

public class PathMatterConstant extends RecordingPathMatterCommonImpl {
	private final String constantValue;

	@Override
	public RecordingFileNameItem getUIInstance(TimeZone timezone) {
		// The UI item carries the same text, together with the given timezone.
		return new RecordingFileNameItem(getId(), constantValue, timezone);
	}

	public PathMatterConstant(final String constantValue) {
		super(RecordingPathMatterId.Constant);
		this.constantValue = constantValue;
	}

	@Override
	public Object fetch(final PathsContext<Long, RecordingValue, FTRemoteFile> context,
			final PathContext<Long, RecordingValue, FTRemoteFile> recContext) {
		// Ignores both contexts; the same text is returned for every recording.
		return constantValue;
	}

	@Override
	public String getArgument() {
		// Also exposed as the argument, which CustomizablePathXMLConfig writes as the literal
		// element's value attribute.
		return constantValue;
	}

	@Override
	public List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> getTables() {
		// No handler list is needed because the text depends on no recording data.
		return NoneTables;
	}
}
