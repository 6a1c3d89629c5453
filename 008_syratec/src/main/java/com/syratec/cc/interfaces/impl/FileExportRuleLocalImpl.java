/*
 * Handle for one export rule identified by its primary key, with reads and writes going through
 * the entity that getEntity returns. setFileExportRuleValue also passes the current session and
 * the partition id along with the value.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FileExportRuleLocal;
import com.syratec.datamodel.entities.customer.FileExportRule;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.FileExportRuleValue;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class FileExportRuleLocalImpl extends EntityLocalObject<FileExportRule, FileExportRuleLocal, Long>
        implements FileExportRuleLocal {

    @Override
    public Long getId() {
        // The id comes from the handle's own key, not from the loaded entity.
        return getPrimaryKey();
    }

    @Override
    public FileExportRuleValue getFileExportRuleValue() {
        return getEntity().getFileExportRuleValue();
    }

    @Override
    public void setFileExportRuleValue(final FileExportRuleValue value)
            throws CreateException, FinderException, RemoveException {
        getEntity().setFileExportRuleValue(getCurrentSession(), getPartitionId(), value);
    }

}
