/*
 * Hands out the file export pattern entity home for one domain id; the shared home factory builds
 * it from the implementation class and home interface.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.FileExportPatternLocalHome;
import com.syratec.cc.interfaces.impl.FileExportPatternLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class FileExportPatternUtil {

    private FileExportPatternUtil() {

    }

    public static FileExportPatternLocalHome getLocalHome(Long domainId) {
        return EntityHomeObject.createHomeObject(FileExportPatternLocalHomeImpl.class, FileExportPatternLocalHome.class, domainId);
    }

}
