/*
 * Deletes IvrScriptIcon rows by id with a bulk HQL delete, and upserts an icon by checking whether
 * a row with its id already exists before choosing update or save.
 */
package com.syratec.datamodel.dao.impl.customer;

import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.interfaces.customer.IvrScriptIconDao;
import com.syratec.datamodel.entities.customer.IvrScriptIcon;

import org.hibernate.Query;

public class IvrScriptIconDaoImpl extends AbstractDaoImpl<IvrScriptIcon, Long> implements IvrScriptIconDao {

    @Override
    public void deleteById(final long id) {
        final Query query = getSession().createQuery("delete IvrScriptIcon where id = :ID");
        query.setParameter("ID", id);
        query.executeUpdate();
    }

    @Override
    public void saveOrUpdate(final IvrScriptIcon entity) {
        final Query query = getSession().createQuery("select 1 from IvrScriptIcon t where t.id = :ID");
        query.setLong("ID", entity.getId());
        // A non-null result means the row exists, so the entity is updated; otherwise it is
        // inserted with save.
        if (query.uniqueResult() != null) {
            update(entity);
        } else {
            save(entity);
        }
    }
}
