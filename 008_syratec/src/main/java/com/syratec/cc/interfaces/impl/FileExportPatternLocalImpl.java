/*
 * Wraps one file export pattern by primary key and exposes it as a FileExportPatternValue. The
 * setter passes the current session first so the entity can resolve the rule and destination ids
 * inside the value.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FileExportPatternLocal;
import com.syratec.datamodel.entities.customer.FileExportPattern;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.FileExportPatternValue;

public class FileExportPatternLocalImpl
	extends EntityLocalObject< FileExportPattern, FileExportPatternLocal, Long >
	implements FileExportPatternLocal
{
    @Override
    public Long getId()
    {
        // Answers from the wrapper's primary key rather than reading the id from the entity.
        return getPrimaryKey();
    }
    
	@Override
	public FileExportPatternValue getFileExportPatternValue() {
		return getEntity().getFileExportPatternValue();
	}
	
	@Override
	public void setFileExportPatternValue( FileExportPatternValue fileExportPatternValue ) {
		getEntity().setFileExportPatternValue( getCurrentSession(), fileExportPatternValue );
	}
}
