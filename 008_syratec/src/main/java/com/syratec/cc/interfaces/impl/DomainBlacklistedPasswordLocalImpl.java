/*
 * Exposes one blacklisted password entry as a value object and forwards reads and writes of that
 * value to the entity.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.DomainBlacklistedPasswordLocal;
import com.syratec.datamodel.entities.customer.DomainBlacklistedPassword;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;

public class DomainBlacklistedPasswordLocalImpl
    extends EntityLocalObject<DomainBlacklistedPassword, DomainBlacklistedPasswordLocal, Long>
    implements DomainBlacklistedPasswordLocal
{

    @Override
    public Long getId() {
        // The id comes from the primary key this object was built with, not from getEntity().
        return getPrimaryKey();
    }

    @Override
    public BlacklistedPasswordValue getValue() {
        return getEntity().getValue();
    }

    @Override
    public void setValue(BlacklistedPasswordValue value) {
        getEntity().setValue(value);
    }

}
