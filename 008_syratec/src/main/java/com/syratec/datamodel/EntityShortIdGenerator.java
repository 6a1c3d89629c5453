/*
 * Hibernate generator for short ids. Entities whose class name contains ".main." draw from the
 * static IdFactory along with their table name; all others draw from the current unit's
 * customer-database IdGen.
 */
package com.syratec.datamodel;

import com.syratec.datamodel.entities.ShortIdEntity;
import com.syratec.inf.interfaces.IdFactory;

import java.io.Serializable;

import javax.persistence.Table;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.IdentifierGenerator;

public class EntityShortIdGenerator implements IdentifierGenerator {

    @Override
    public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
        String name = object instanceof ShortIdEntity ? ((ShortIdEntity) object).getIdentityName() : object.getClass().getSimpleName();
        // The class must carry @Table, because its name is read without a null check even on the
        // customer-database path, which then passes 0L instead.
        Table table = object.getClass().getAnnotation(Table.class);
        String tableName = table.name();

        // special handling for objects managed in main database
        if (object.getClass().getCanonicalName().contains(".main.")) {
            return IdFactory.getShortIdFor(name, tableName);
        }

        return EntityUtils.getCurrentUnit().custInfo.getCustomerDBIdFactory().getShortIdFor(name, 0L);
    }

}
