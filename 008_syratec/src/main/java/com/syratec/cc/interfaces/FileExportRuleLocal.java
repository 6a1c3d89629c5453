/*
 * Local view of a file export rule entity: its id, and the whole rule read or replaced as one
 * value, where replacing declares create, finder and remove failures.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.inf.interfaces.FileExportRuleValue;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface FileExportRuleLocal extends EntityLocal<Long> {


    Long getId();

    
    FileExportRuleValue getFileExportRuleValue();

    void setFileExportRuleValue(FileExportRuleValue rule) throws CreateException, FinderException, RemoveException;
    
}
