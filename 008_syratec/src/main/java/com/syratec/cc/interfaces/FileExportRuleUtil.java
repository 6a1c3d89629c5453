/*
 * Hands out the file export rule entity home for one domain id, built by the shared home factory
 * from the implementation class.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.FileExportRuleLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class FileExportRuleUtil {

    private FileExportRuleUtil() {

    }

    public static FileExportRuleLocalHome getLocalHome(Long domainId) {
        return EntityHomeObject.createHomeObject(FileExportRuleLocalHomeImpl.class, FileExportRuleLocalHome.class, domainId);
    }

}
