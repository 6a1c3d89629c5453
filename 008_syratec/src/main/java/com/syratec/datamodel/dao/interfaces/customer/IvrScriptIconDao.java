/*
 * Adds deletion by a primitive id to the generic IVR script icon DAO; no checked exception is
 * declared.
 */
package com.syratec.datamodel.dao.interfaces.customer;

import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.RequiresTransaction;
import com.syratec.datamodel.entities.customer.IvrScriptIcon;

public interface IvrScriptIconDao extends AbstractDao<IvrScriptIcon, Long>
{
    @RequiresTransaction
    void deleteById(long id);
}
