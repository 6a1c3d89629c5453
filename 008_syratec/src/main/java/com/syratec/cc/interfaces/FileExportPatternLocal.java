/*
 * Local view of a file export pattern entity, read and replaced as one whole value object.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.inf.interfaces.FileExportPatternValue;

public interface FileExportPatternLocal extends EntityLocal<Long> {


    Long getId();

    
	FileExportPatternValue getFileExportPatternValue();

	void setFileExportPatternValue(FileExportPatternValue pattern);

}
