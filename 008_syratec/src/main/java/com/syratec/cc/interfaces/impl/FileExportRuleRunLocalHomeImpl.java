/*
 * Creates export runs for a rule and finds runs by rule, or by state and age, returning handles
 * keyed by run id. A new run starts in state NEW with both record counters at zero, processed set
 * to false and its created timestamp taken from the clock. The finders read only ids from named
 * queries and wrap each one in a FileExportRuleRunLocalImpl for this home's partition.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FileExportRuleRunLocal;
import com.syratec.cc.interfaces.FileExportRuleRunLocalHome;
import com.syratec.datamodel.entities.customer.FileExportRuleRun;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.FileExportRuleRunValue;

import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class FileExportRuleRunLocalHomeImpl extends EntityHomeObject<FileExportRuleRun, FileExportRuleRunLocal,
        FileExportRuleRunLocalImpl, Long> implements FileExportRuleRunLocalHome {

    private FileExportRuleRunLocal createLocalObject(Long id) {
        return EntityLocalObject.createLocalObject(FileExportRuleRunLocalImpl.class,
                getPartitionId(), id);
    }

    @Override
    public FileExportRuleRunLocal findLatestByRuleIdDomainId(Long ruleId, Long domainId) throws FinderException {
        // setMaxResults(1) keeps uniqueResult from failing when a rule has several runs, so the
        // first row in the query's order is taken; no row gives ObjectNotFoundException.
        Long id = (Long) getNamedQuery("FileExportRuleRun.findLatestByRuleIdDomainId")
                .setParameter("ruleId", ruleId)
                .setParameter("domainId", domainId)
                .setMaxResults(1)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find FileExportRuleRun by ruleId " + ruleId +
                    " and domainId " +
                    domainId);
        }
        return createLocalObject(id);
    }

    @Override
    public List<FileExportRuleRunLocal> findFindInStateNotUpdatedSince(long domainId, int stateValue,
                                                                       long sinceTimeStamp) {
        final List<?> results = getNamedQuery("FileExportRuleRun.findInStateNotUpdatedSince")
                .setParameter("stateValue", stateValue)
                .setParameter("domainId", domainId)
                .setParameter("sinceTimeStamp", sinceTimeStamp)
                .list();

        // Each row is cast to Long, so the query must select ids; an empty result gives an empty
        // list.
        return results.stream()
                .map(result -> (Long) result)
                .map(this::createLocalObject)
                .collect(Collectors.toList());
    }

    @Override
    public FileExportRuleRunLocal create(long domainId, long fromTimestamp, long toTimestamp, long ruleId) {
        final Session session = getCurrentSession();

        FileExportRuleRun fileExportRuleRun = new FileExportRuleRun();
        fileExportRuleRun.setCreatedTimestamp(System.currentTimeMillis());
        fileExportRuleRun.setDomainId(domainId);

        // The rule link is set with the session rather than as a plain field, so this step needs
        // the current session.
        fileExportRuleRun.setFileExportRuleId(ruleId, session);
        fileExportRuleRun.setFromTime(fromTimestamp);
        fileExportRuleRun.setToTime(toTimestamp);
        fileExportRuleRun.setRunState(FileExportRuleRunValue.FileExportRuleRunState.NEW.getStateValue());
        fileExportRuleRun.setRecordsToExport(0L);
        fileExportRuleRun.setExportedRecords(0L);
        fileExportRuleRun.setProcessed(false);

        session.persist(fileExportRuleRun);
        // The handle is keyed by the id read from the entity after persist.
        return createLocalObject(fileExportRuleRun.getId());
    }

}
