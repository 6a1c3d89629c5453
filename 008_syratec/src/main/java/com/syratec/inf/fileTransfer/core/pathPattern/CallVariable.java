/*
 * Base for path variables whose getTables returns the Tables_R_CDRSESS handler list; subclasses
 * inherit that list unless they override it, as CRMVariable does.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

import java.util.List;

public abstract class CallVariable extends RecordingPathMatterCommonImpl {
	public CallVariable(final RecordingPathMatterId matterId) {
		super(matterId);
	}

	@Override
	public List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> getTables() {
		return Tables_R_CDRSESS;
	}

}
