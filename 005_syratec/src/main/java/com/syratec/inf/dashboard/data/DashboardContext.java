/*
 * Looks up dashboard entities by id and sums disposition statistics selected either by a flag mask
 * or by a system result.
 */
package com.syratec.inf.dashboard.data;

import com.syratec.util.LongIntMap;

public interface DashboardContext {
	int sumUpDispositionsByFlag(LongIntMap stats, int flagMask);

	int sumUpDispositionsBySysResult(LongIntMap stats, long result);

	AgentGroupEntityValue agentGroupById(Long id);

	SkillEntityValue skillById(Long id);

	ReasonCodeEntityValue reasonCodeById(Long id);

	DispositionEntityValue dispositionById(Long id);

}
