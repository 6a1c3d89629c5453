/*
 * Records a hangup: it adds a disposition id and name to the module id, variables and page index.
 * equals and hashCode also cover the parent's fields, because callSuper is true.
 */
package com.syratec.cc.interaction;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class VisualIvrHangup extends VisualIvrModule {
	private final long dispositionID;

	private final String dispositionName;

	public VisualIvrHangup(ModuleId theModuleId, Map<VariableId, String> theVariableMap, int thePageIdx, long dispositionID, String dispositionName) {
		super(theModuleId, theVariableMap, thePageIdx);
		this.dispositionID = dispositionID;
		this.dispositionName = dispositionName;
	}

	@Override
	public String toString() {
		final StringBuffer result = new StringBuffer(super.toString());
		result.append("\ndispositionID=").append(dispositionID).append("\ndispositionName=").append(dispositionName);
		return result.toString();
	}
}
