/*
 * Base for path parts whose getTables returns the Tables_R handler list; subclasses supply the id
 * through either constructor and inherit that list.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

import java.util.List;

public abstract class PathMatterCalculable extends RecordingPathMatterCommonImpl {

	protected PathMatterCalculable(final RecordingPathMatterId matterId) {
		super(matterId);
	}

	protected PathMatterCalculable(final RecordingPathMatterId matterId, final long cavId) {
		super(matterId);
	}

	@Override
	public List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> getTables() {
		return Tables_R;
	}
}
