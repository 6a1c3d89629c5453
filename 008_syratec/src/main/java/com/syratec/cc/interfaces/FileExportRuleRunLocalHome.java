/*
 * Creates runs for a domain and rule, and finds them by primary key, as the latest run of a rule
 * in a domain, or as runs in a given state and reason not updated since a timestamp.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public interface FileExportRuleRunLocalHome extends EntityHome<Long>{

    FileExportRuleRunLocal findLatestByRuleIdDomainId(Long ruleId, Long domainId) throws FinderException;
    
    List<FileExportRuleRunLocal> findFindInStateNotUpdatedSince(long state, int reason, long timestamp);

    FileExportRuleRunLocal create(long domainId, long ruleId, long currentTimeSec, long currentTimeSec2);

    FileExportRuleRunLocal findByPrimaryKey(Long id)
            throws ObjectNotFoundException;
}
