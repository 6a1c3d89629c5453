/*
 * Creates and looks up export rules within a domain and hands them out as local handles keyed by
 * rule id. create copies fields from a FileExportRuleValue into a new entity and persists it. It
 * then creates each attached pattern through the pattern home of the same partition, linking each
 * one by the new id. The two finders read only the id from a named query and turn a missing row
 * into ObjectNotFoundException, while findValuesByDomainId loads whole entities and converts each
 * to a value object.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FileExportRuleLocal;
import com.syratec.cc.interfaces.FileExportRuleLocalHome;
import com.syratec.datamodel.entities.customer.FileExportRule;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.FileExportPatternValue;
import com.syratec.inf.interfaces.FileExportRuleValue;
import com.syratec.util.CustomerLocalHomes;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class FileExportRuleLocalHomeImpl extends EntityHomeObject<FileExportRule, FileExportRuleLocal,
        FileExportRuleLocalImpl, Long> implements FileExportRuleLocalHome {

    /**
     * Wraps a primary key in a FileExportRuleLocalImpl handle bound to this home's partition, so
     * create and both finders return the same kind of handle.
     */
    private FileExportRuleLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(FileExportRuleLocalImpl.class,
                getPartitionId(), primaryKey);
    }

    @Override
    public FileExportRuleLocal create(final Long domainId, final FileExportRuleValue value) throws CreateException {

        FileExportRule entity = new FileExportRule();
        entity.setFlags(value.getFlags());
        entity.setName(value.getName());
        entity.setFilterXml(value.getFilterXml());
        entity.setDomainId(domainId);
        final Session session = getCurrentSession();
        // Persist comes before the pattern loop because each pattern is given entity.getId(), read
        // from the persisted entity.
        session.persist(entity);
        // A null pattern list means no patterns, and an empty list skips the loop body.
        if (value.getPatterns() != null) {
            FileExportPatternLocalHome fileExportPatternLocalHome =
                    CustomerLocalHomes.getFileExportPatternLocalHome(getPartitionId());
            for (FileExportPatternValue patternValue : value.getPatterns()) {
                // This writes the rule id into the caller's own pattern value objects, so they
                // still carry it after create returns.
                patternValue.setFileExportRuleId(entity.getId());
                fileExportPatternLocalHome.create(patternValue);
            }
        }
        return createLocalObject(entity.getId());
    }

    @Override
    public FileExportRuleLocal findByNameDomainId(String name, Long domainId) throws FinderException {
        // uniqueResult returns null when no row matches, and the next check turns that into
        // ObjectNotFoundException; more than one match makes Hibernate throw instead.
        Long id = (Long) getNamedQuery("FileExportRule.findIdByNameDomainId")
                .setParameter("name", name)
                .setParameter("domainId", domainId)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find FileExportRule by name '" + name + "' and domainId " +
                    domainId);
        }
        return createLocalObject(id);
    }

    @Override
    public FileExportRuleLocal findByIdDomainId(Long ruleId, Long domainId) throws FinderException {
        Long id = (Long) getNamedQuery("FileExportRule.findIdByIdDomainId")
                .setParameter("id", ruleId)
                .setParameter("domainId", domainId)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find FileExportRule by ID " + ruleId +
                    " and domainId " +
                    domainId);
        }
        return createLocalObject(id);
    }

    @Override
    public List<FileExportRuleValue> findValuesByDomainId(Long domainId) {
        // Each row is cast to FileExportRule, so this query must return entities, not ids as the
        // finders above do.
        List<?> results = getNamedQuery("FileExportRule.findByDomainId")
                .setParameter("domainId", domainId)
                .list();
        List<FileExportRuleValue> values = new ArrayList<>(results.size());
        for (Object name : results) {
            values.add(((FileExportRule) name).getFileExportRuleValue());
        }
        return values;
    }
}
