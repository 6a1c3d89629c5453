/*
 * Creates file export rules within a domain and finds them by name or id plus domain, by primary
 * key alone, or as a list of all values in one domain, which declares no finder failure.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.inf.interfaces.FileExportRuleValue;

import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface FileExportRuleLocalHome extends EntityHome<Long>{

    FileExportRuleLocal create(Long domainId, FileExportRuleValue rule) throws CreateException;

    FileExportRuleLocal findByNameDomainId(String ruleName, Long domainId) throws FinderException;

    FileExportRuleLocal findByIdDomainId(Long ruleId, Long domainId) throws FinderException;
    
    FileExportRuleLocal findByPrimaryKey(Long id)throws FinderException;

	List<FileExportRuleValue> findValuesByDomainId(Long domainId);

}
