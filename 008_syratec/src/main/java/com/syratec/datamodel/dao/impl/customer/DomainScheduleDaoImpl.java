/*
 * Manages DomainScheduleEntity rows for one partition and keeps schedule names unique by looking
 * up any entity with the same name before create and update. Both copy the name, description,
 * schedule data and script id onto an entity and persist it. Deletes either load one entity by id
 * or run a bulk named query over a set of ids. Script ids can be mapped back to the ids of the
 * schedules that use them.
 */
package com.syratec.datamodel.dao.impl.customer;

import com.syratec.datamodel.dao.impl.AbstractDaoImpl;
import com.syratec.datamodel.dao.interfaces.customer.DomainScheduleDao;
import com.syratec.datamodel.entities.customer.DomainScheduleEntity;
import com.syratec.util.CastUtils;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DomainScheduleDaoImpl extends AbstractDaoImpl<DomainScheduleEntity, Long> implements DomainScheduleDao {

    public DomainScheduleDaoImpl() {
        super(DomainScheduleEntity.class);
    }

    /**
     * No null check here; a null partition surfaces only later, when getSession throws an
     * EJBException.
     */
    public static DomainScheduleDao create (final Long partitionId) {
        return AbstractDaoImpl.create(DomainScheduleDao.class, DomainScheduleDaoImpl.class, partitionId);
    }

    @Override
    public Long create(String name, String description, String data, Long scriptId)
            throws DomainScheduleNameNotUniqueException {
        // Any existing entity with this name rejects the create, whatever its other fields hold.
        DomainScheduleEntity validNameEntity = findByName(name);
        if (validNameEntity != null) {
            throw new DomainScheduleNameNotUniqueException();
        }
        final DomainScheduleEntity entity = new DomainScheduleEntity();
        entity.setName(name);
        entity.setDescription(description);
        entity.setSchedule(data);
        entity.setScriptId(scriptId);
        save(entity);
        // The generated id is read back from the entity, which save has populated.
        return entity.getId();
    }

    @Override
    public void deleteById(final long id) throws ObjectNotFoundException {
        final DomainScheduleEntity toDelete = findById(id);

        delete(toDelete);
    }

    @Override
    public void updateById(long id, String name, String description, String data, Long scriptId)
            throws ObjectNotFoundException, DomainScheduleNameNotUniqueException {
        DomainScheduleEntity entityByName = findByName(name);
        // For example, renaming entity 5 to a name held by entity 7 throws, while keeping entity
        // 5's own name passes.
        if (entityByName != null && !entityByName.getId().equals(id)) {
            throw new DomainScheduleNameNotUniqueException();
        }
        // When the name lookup already returned the target entity, it is reused and the second
        // lookup by id is skipped.
        final DomainScheduleEntity entity = (entityByName != null && entityByName.getId().equals(id))
                ? entityByName
                : findById(id);

        entity.setName(name);
        entity.setDescription(description);
        entity.setSchedule(data);
        entity.setScriptId(scriptId);
        update(entity);
    }

    @Override
    public int deleteByIds(Set<Long> ids) {
        return getSession()
                .getNamedQuery("DomainScheduleEntity.deleteByIds")
                .setParameterList("ids", ids)
                .executeUpdate();
    }

    @Override
    public Set<Long> findIdByScriptId(final long scriptId) {
        final List<?> results = getSession()
                .getNamedQuery("DomainScheduleEntity.findIdByScriptId")
                .setParameter("scriptId", scriptId)
                .list();
        // Duplicate ids from the query collapse into one set entry, and no matches give an empty
        // set.
        return CastUtils.cast(results.stream().collect(Collectors.toSet()));
    }

    private DomainScheduleEntity findByName(String name) {
        return CastUtils.cast(
                getSession()
                        .getNamedQuery("DomainScheduleEntity.findByName")
                        .setString("name", name)
                        .uniqueResult()
        );
    }

    /**
     * This extends DaoException, so if it is raised from a RequiresTransaction method, the invoker
     * commits and rethrows it unwrapped instead of wrapping it.
     */
    public static class DomainScheduleNameNotUniqueException extends DaoException {}
}
