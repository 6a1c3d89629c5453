/*
 * Base for path variables that need CRM data: it returns the Tables_R_CDRSESS_CRM handler list
 * instead of the Tables_R_CDRSESS list inherited from CallVariable.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingPathMatterId;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;

import java.util.List;

public abstract class CRMVariable extends CallVariable {

	public CRMVariable(final RecordingPathMatterId matterId) {
		super(matterId);
	}

	@Override
	public List<PathsContext.PathsHandler<Long, RecordingValue, FTRemoteFile>> getTables() {
		return Tables_R_CDRSESS_CRM;
	}

}
