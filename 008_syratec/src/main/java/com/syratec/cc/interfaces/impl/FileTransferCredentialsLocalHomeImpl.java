/*
 * Stores file-transfer credentials for a domain and looks them up again. Before the entity is
 * built, create writes each user key that has no database id into the current secret store. It
 * records the returned secret id in a new security key row and puts that row's key back on the key
 * object. The entity is then built from the credentials and the session, persisted, and its id
 * written back into the caller's FTCredentials. findById returns the credentials object itself
 * rather than a local handle.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FileTransferCredentialsLocal;
import com.syratec.cc.interfaces.FileTransferCredentialsLocalHome;
import com.syratec.cc.interfaces.SecurityKeyLocalHome;
import com.syratec.cc.interfaces.SecurityKeyUtil;
import com.syratec.datamodel.entities.customer.FileTransferCredentials;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.SecretStore;
import com.syratec.inf.utils.CustomerVaultUtils;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public class FileTransferCredentialsLocalHomeImpl
        extends EntityHomeObject<FileTransferCredentials, FileTransferCredentialsLocal,
        FileTransferCredentialsLocalImpl, Long>
        implements FileTransferCredentialsLocalHome {


    private FileTransferCredentialsLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(
                FileTransferCredentialsLocalImpl.class, getPartitionId(), primaryKey
        );
    }

    @Override
    public FileTransferCredentialsLocal create(Long domainId, FTCredentials ftCredentials) throws CreateException {
        // getUserKeys must not return null; with an empty list no key home or secret store is
        // obtained.
        if (ftCredentials.getUserKeys().size() > 0) {
            SecurityKeyLocalHome skLH = SecurityKeyUtil.getLocalHome(getPartitionId());
            SecretStore store = CustomerVaultUtils.createCurrentSecretStore();
            for (FTCredentials.Key key : ftCredentials.getUserKeys()) {
                // Keys that already carry a database id are left as they are, so calling create
                // again with the same object does not write their secrets again.
                if (key.getDbId() == null) {
                    Long keySecretId = store.writeSecret(key.getTextRepresentation(), null);
                    key.setDbId(skLH.create(keySecretId).getPrimaryKey());
                }
            }
        }

        // remote filenames are stored as given, without translation
        ftCredentials.setNotTranslateRemoteFilename(true);

        FileTransferCredentials entity = new FileTransferCredentials(domainId, ftCredentials, getCurrentSession());
        getCurrentSession().persist(entity);
        ftCredentials.setId(entity.getId());
        return createLocalObject(entity.getId());
    }

    @Override
    public FTCredentials findById(Long domainId, Long id) throws FinderException {
        // The query filters on both domain and id, so an id that belongs to another domain also
        // ends in ObjectNotFoundException.
        FileTransferCredentials foundObj = (FileTransferCredentials) getNamedQuery("FileTransferCredentials.findByIdDomainId")
                .setParameter("domainId", domainId)
                .setParameter("id", id)
                .uniqueResult();
        if (foundObj == null) {
            throw new ObjectNotFoundException(
                    "Unable to find FileTransferCredentials by domainId " + domainId + " and ID " + id
            );
        }
        return foundObj.getCredentials();
    }

}
