/*
 * Contract for creating, finding and listing file export patterns keyed by Long ids. create and
 * the two single finders return local wrappers and can throw CreateException or FinderException.
 * The three list methods return FileExportPatternValue snapshots, either all of them or those for
 * one rule or one FTP destination.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FileExportPatternLocal;
import com.syratec.datamodel.EntityHome;
import com.syratec.inf.interfaces.FileExportPatternValue;

import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface FileExportPatternLocalHome extends EntityHome< Long >
{
    public FileExportPatternLocal create( FileExportPatternValue value ) throws CreateException;
    public FileExportPatternLocal findByPrimaryKey( Long id ) throws FinderException;
    public FileExportPatternLocal findById( Long id ) throws FinderException;

    public List< FileExportPatternValue > findValues();
    public List< FileExportPatternValue > findValuesByRuleId( Long fileExportRuleId );
    public List< FileExportPatternValue > findValuesByFTPDestinationId( Long ftpDestinationId );
}
