/*
 * Hibernate id generator that asks the current unit's customer-database IdGen for an id keyed by a
 * name.
 */
package com.syratec.datamodel;

import com.syratec.datamodel.entities.IdEntity;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.IdentifierGenerator;

public class EntityIdentifierGenerator implements IdentifierGenerator {

    @Override
    public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
        // The key is the IdEntity's identity name when the object is one, otherwise the entity's
        // simple class name.
        String name = object instanceof IdEntity ? ((IdEntity) object).getIdentityName() : object.getClass().getSimpleName();
        return EntityUtils.getCurrentUnit().custInfo.getCustomerDBIdFactory().getIdFor(name);
    }

}
