/*
 * Static factory helpers that return domain-scoped data access objects for IVR scripts. One is an
 * IvrScriptLocalHome backed by IvrScriptLocalHomeImpl, the other an IvrScriptIconDao backed by
 * IvrScriptIconDaoImpl, each created for the given domain id.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.IvrScriptLocalHomeImpl;
import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.impl.customer.IvrScriptIconDaoImpl;
import com.syratec.datamodel.dao.interfaces.customer.IvrScriptIconDao;
import com.syratec.datamodel.impl.EntityHomeObject;

public class IvrScriptUtil {
    public static IvrScriptLocalHome getLocalHome(Long domainId) {
        return EntityHomeObject.createHomeObject(IvrScriptLocalHomeImpl.class, IvrScriptLocalHome.class, domainId);
    }

    public static IvrScriptIconDao getIvrIconDao(Long domainId) {
        return AbstractDaoImpl.create(IvrScriptIconDao.class, IvrScriptIconDaoImpl.class, domainId);
    }
}
