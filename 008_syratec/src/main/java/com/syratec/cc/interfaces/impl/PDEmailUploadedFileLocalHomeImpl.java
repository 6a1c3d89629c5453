/*
 * Manages uploaded email files for a partition. It covers creation, lookup by ID, name or flags,
 * listing, full-value update, total storage size and removal of a whole partition. Single lookups
 * resolve an ID and wrap it in a local object bound to this home's partition. Collection lookups
 * return either value objects or local objects. A lookup that finds nothing throws
 * ObjectNotFoundException.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDEmailUploadedFileFullValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocal;
import com.syratec.cc.interfaces.PDEmailUploadedFileLocalHome;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.datamodel.entities.customer.PDEmailUploadedFile;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class PDEmailUploadedFileLocalHomeImpl extends EntityHomeObject<PDEmailUploadedFile, PDEmailUploadedFileLocal, PDEmailUploadedFileLocalImpl, Long> implements PDEmailUploadedFileLocalHome {
    
    private PDEmailUploadedFileLocal createLocalObject(final Long primaryKey) {
        return EntityLocalObject.createLocalObject(
                PDEmailUploadedFileLocalImpl.class, getPartitionId(), primaryKey);
    }

    public PDEmailUploadedFileLocal create(Long partitionId, final PDEmailUploadedFileFullValue value) {
        PDEmailUploadedFile pdEmailUploadedFile = new PDEmailUploadedFile();
        // The value is copied before setPartitionId, so the partitionId argument overrides any
        // partition the value may set. This is the reverse of the disposition home's order.
        pdEmailUploadedFile.setPDEmailUploadedFileFullValue(null, value);
        pdEmailUploadedFile.setPartitionId(partitionId);
        // persist has to run first so that getId returns the ID it assigned.
        getCurrentSession().persist(pdEmailUploadedFile);
        return createLocalObject(pdEmailUploadedFile.getId());        
    }

    public Collection<PDEmailUploadedFileValue> findValuesByFlags(Long partitionId, Long flags) {
        // Rows are selected by both the partition and the flags argument and turned into short
        // value objects. No match gives an empty list.
        List<?> results = getNamedQuery("PDEmailUploadedFile.findByPartitionIdFlags")
                .setParameter("partitionId", partitionId).setParameter("flags", flags)
                .list();
        List<PDEmailUploadedFileValue> values = new ArrayList<>(results.size());
        Iterator<?> it = results.iterator();
        while(it.hasNext()) {
            PDEmailUploadedFile e = (PDEmailUploadedFile)it.next();
            values.add(e.getPDEmailUploadedFileValue());
        }
        return values;
    }

    public PDEmailUploadedFileLocal findById(Long partitionId, Long emailUploadedFileId) throws FinderException {
        Long id = (Long) getNamedQuery("PDEmailUploadedFile.findIdByIdPartitionId")
                .setParameter("partitionId", partitionId).setParameter("id", emailUploadedFileId)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find PDEmailUploadedFile by ID " +
                    emailUploadedFileId + " and partitionId " + partitionId);
        }
        return createLocalObject(id);
    }

    public Collection<PDEmailUploadedFileLocal> findAllByPartition(Long partitionId) {
        // The full entities are loaded only to read their IDs. Each ID is wrapped in a local
        // object bound to this home's partition.
        List<?> results = getNamedQuery("PDEmailUploadedFile.findByPartitionId")
                .setParameter("partitionId", partitionId)
                .list();
        List<PDEmailUploadedFileLocal> values = new ArrayList<>(results.size());
        Iterator<?> it = results.iterator();
        while(it.hasNext()) {
            PDEmailUploadedFile e = (PDEmailUploadedFile)it.next();
            values.add(createLocalObject(e.getId()));
        }
        return values;
    }

    public PDEmailUploadedFileLocal findByName(Long partitionId, String uploadedFileName) throws FinderException {
        // Despite its name, this named query returns an ID, and the result is cast to Long.
        Long id = (Long) getNamedQuery("PDEmailUploadedFile.findByPartitionIdName")
                .setParameter("partitionId", partitionId).setParameter("name", uploadedFileName)
                .uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find PDEmailUploadedFile by name '" +
                    uploadedFileName + "' AND partitionId " + partitionId);
        }
        return createLocalObject(id);        
    }
    
    public void update(Long partitionId, PDEmailUploadedFileFullValue value) throws FinderException {
        // Loads the attached entity for value's ID within the partition and copies value onto it
        // with the current session. An ID from another partition is treated as missing.
        PDEmailUploadedFile entity = (PDEmailUploadedFile) getNamedQuery("PDEmailUploadedFile.findByIdPartitionId")
                .setParameter("id", value.getId())
                .setParameter("partitionId", partitionId).uniqueResult();
        if (null == entity) {
            throw new ObjectNotFoundException("Unable to find PDEmailUploadedFile by ID " +
                    value.getId() + " and partitionId " + partitionId);
        }
        entity.setPDEmailUploadedFileFullValue(getCurrentSession(), value);
    }

    public Integer getStorageSize(Long partitionId) throws FinderException {
        // The Long result is narrowed with intValue. A null result raises ObjectNotFoundException
        // instead of returning zero.
        Long size = (Long) getNamedQuery("PDEmailUploadedFile.selectStorageSize")
                .setParameter("partitionId", partitionId)
                .uniqueResult();
        if (null == size) {
            throw new ObjectNotFoundException("Unable to get storage size by partitionId " +
                    partitionId);
        }
        return size.intValue();
    }    
        
    public void removeByPartitionId(Long partitionId) {
        // Each entity is deleted one by one through the session, as in the disposition home. An
        // empty partition does nothing.
        List<?> results = getNamedQuery("PDEmailUploadedFile.findByPartitionId")
                .setParameter("partitionId", partitionId)
                .list();
        Session session = getCurrentSession();
        Iterator<?> it = results.iterator();
        while(it.hasNext()) {
            PDEmailUploadedFile e = (PDEmailUploadedFile) it.next();
            session.delete(e);
        }
    }   
}
