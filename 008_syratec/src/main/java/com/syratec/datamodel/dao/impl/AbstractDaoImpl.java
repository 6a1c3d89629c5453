package com.syratec.datamodel.dao.impl;

import com.syratec.datamodel.EntityUtils;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.RequiresTransaction;
import com.syratec.helper.CheckedSupplier;
import com.google.common.annotations.VisibleForTesting;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.jboss.logging.Logger;

public abstract class AbstractDaoImpl<POJO, ID extends Serializable> implements AbstractDao<POJO, ID> {

    protected static Logger log = Logger.getLogger(AbstractDaoImpl.class);

    /**
     * Set only by create; a null value makes getSession throw, so a DAO built directly with new
     * cannot reach the database.
     */
    Long partitionId;
    protected final Class<POJO> pojoClass;

    /**
     * Reads POJO from the subclass's generic superclass, so only a direct subclass with a concrete
     * type argument works; otherwise the cast or index fails.
     */
    public AbstractDaoImpl() {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        pojoClass = (Class<POJO>) type.getActualTypeArguments()[0];
    }

    @VisibleForTesting
    public AbstractDaoImpl(Class<POJO> pojoClass) {
        this.pojoClass = pojoClass;
    }

    @Override
    public POJO findById(ID id) throws ObjectNotFoundException {
        POJO result = null;
        // Uses the simple class name as the entity name in HQL, so the entity must be mapped under
        // that name; a missing row gives null, turned into the exception below.
        result = (POJO) getSession()
                .createQuery("SELECT o FROM " + pojoClass.getSimpleName() + " o WHERE id = :id")
                .setParameter("id", id)
                .uniqueResult();
        if (result == null) {
            throw new ObjectNotFoundException("Could not find " + pojoClass.getCanonicalName() + " with id = " + id);
        }
        return result;
    }

    @Override
    public POJO fetchById(ID id) throws ObjectNotFoundException {
        POJO result = null;
        // Unlike findById, this uses Criteria so that association fetch modes can be applied
        // before the query runs.
        Criteria criteria = getSession().createCriteria(pojoClass).add(Restrictions.idEq(id));
        setJoinFetchMode(criteria);

        result = (POJO) criteria.uniqueResult();

        if (result == null) {
            throw new ObjectNotFoundException("Could not find " + pojoClass.getCanonicalName() + " with id = " + id);
        }
        return result;
    }

    @Override
    public List<POJO> fetchAll() {
        Criteria criteria = getSession().createCriteria(pojoClass);
        setJoinFetchMode(criteria);
        return criteria.list();
    }

    /**
     * Switches every association reached through an annotated public getter to JOIN fetch, so one
     * query loads the entity with its relations.
     */
    private void setJoinFetchMode(Criteria criteria) {
        Map<String, String> propsByGetter = new HashMap<>();
        String propertyName;

        try {
            PropertyDescriptor[] beanProps =
                    Introspector.getBeanInfo(pojoClass).getPropertyDescriptors();
            for(PropertyDescriptor prop : beanProps) {
                // write-only properties have no getter
                if (prop.getReadMethod() != null) {
                    propsByGetter.put(prop.getReadMethod().getName(), prop.getName());
                }
            }
        } catch (IntrospectionException e) {
            // On introspection failure the map stays empty and no fetch mode is set; the query
            // still runs with the mapped defaults.
            log.warn("Cannot parse " + pojoClass.getSimpleName() + ": " + e.getMessage());
        }

        for (Method m : pojoClass.getMethods()) {
            // The getter name must also be a bean read method, because setFetchMode needs the
            // property name rather than the method name.
            if (m.getName().startsWith("get")
                    && (m.isAnnotationPresent(OneToMany.class)
                           || m.isAnnotationPresent(ManyToMany.class)
                           || m.isAnnotationPresent(ManyToOne.class)
                           || m.isAnnotationPresent(OneToOne.class))
                    && propsByGetter.containsKey(m.getName())) {
                propertyName = propsByGetter.get(m.getName());
                criteria.setFetchMode(propertyName, FetchMode.JOIN);

                if (log.isTraceEnabled()) {
                    log.trace("Setting JOIN fetch mode for " + propertyName);
                }
            }
        }
    }

    @Override
    public List<POJO> findAll() {
        return getSession()
                .createQuery("SELECT o FROM " + pojoClass.getSimpleName() + " o")
                .list();
    }

    @Override
    public void delete(POJO entity) {
        getSession().delete(entity);
    }

    @Override
    public void saveOrUpdate(POJO entity) {
        getSession().saveOrUpdate(entity);
    }

    @Override
    public ID save(POJO entity) {
        return (ID) getSession().save(entity);
    }

    @Override
    public void update(POJO entity) {
        getSession().update(entity);
    }

    protected Session getSession() {
        // Every session call goes through here, so any DAO method fails fast when no partition was
        // given at creation.
        if (partitionId == null) {
            throw new EJBException("AbstractDaoImpl: No partition specified");
        }
        return EntityUtils.getCurrentSession(partitionId);
    }

    /**
     * Create a transactional invoker wrapper for interface {@code daoInterface} around
     * a new instance of {@code daoClass}. Methods of {@code daoInterface} interface annotated with
     * RequiresTransaction will be wrapped into transactions. If {@code partitionId} is
     * specified, then all methods will be executed using the specified {@code partitionId}.
     *
     * @param daoInterface the interface required to get access to the POJO
     * @param daoClass the class that implements all requirements of {@code  daoInterface}
     * @param partitionId the partitionId required for the work of the dao instance.
     * @param <POJO> the POJO that represents the mapped DB entity
     * @param <DAO_IMPL> reference to the {@code daoClass}
     * @param <DAO_IFC> reference to the {@code daoInterface}
     * @return returns the transaction wrapper.
     */
    public static <
            POJO,
            ID extends Serializable,
            DAO_IMPL extends AbstractDaoImpl<POJO, ID>,
            DAO_IFC extends AbstractDao<POJO, ID>
            >
    DAO_IFC create(Class<DAO_IFC> daoInterface, Class<DAO_IMPL> daoClass, Long partitionId) {
        return create(daoInterface, daoClass, partitionId, daoClass::newInstance);
    }

    /**
     * Create a transactional invoker wrapper for interface {@code daoInterface} around
     * the instance returned by {@code instanceSupplier}. Methods of {@code daoInterface} interface annotated with
     * RequiresTransaction will be wrapped into transactions. If {@code partitionId} is
     * specified, then all methods will be executed using the specified {@code partitionId}.
     *
     * @param daoInterface the interface required to get access to the POJO
     * @param daoClass the class that implements all requirements of {@code  daoInterface}
     * @param partitionId the partitionId required for the work of the dao instance.
     * @param instanceSupplier supplies the dao instance to wrap
     * @param <POJO> the POJO that represents the mapped DB entity
     * @param <DAO_IMPL> reference to the {@code daoClass}
     * @param <DAO_IFC> reference to the {@code daoInterface}
     * @return returns the transaction wrapper.
     */
    public static <
            POJO,
            ID extends Serializable,
            DAO_IMPL extends AbstractDaoImpl<POJO, ID>,
            DAO_IFC extends AbstractDao<POJO, ID>
            >
    DAO_IFC create(
            Class<DAO_IFC> daoInterface,
            Class<DAO_IMPL> daoClass,
            Long partitionId,
            CheckedSupplier<DAO_IMPL, Exception> instanceSupplier
    ) {
        try {
            // The instance is built before partitionId is set; constructors must not touch the
            // session.
            final DAO_IMPL daoInstance = instanceSupplier.get();
            daoInstance.partitionId = partitionId;

            return (DAO_IFC) Proxy.newProxyInstance(
                    daoClass.getClassLoader(),
                    new Class[]{daoInterface},
                    daoInstance.createInvocationHandler()
            );
        } catch (Throwable t) {
            // Any failure, including one from the supplier or a checked exception, is wrapped so
            // callers need not declare it.
            throw new DaoRuntimeException(t);
        }
    }

    InvocationHandler createInvocationHandler() {
        return new TransactionalInvoker();
    }

    private class TransactionalInvoker implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object returnValue = null;
            // Only methods annotated on the proxied interface get a transaction; the annotation is
            // read from the interface method passed to the proxy.
            if (method.getAnnotation(RequiresTransaction.class) == null) {
                if (log.isTraceEnabled()) {
                    log.trace("Non-transactional call to "
                            + AbstractDaoImpl.this.getClass().getSimpleName() + "."
                            + method.getName() + " via "
                            + method.getDeclaringClass().getSimpleName()
                    );
                }
                try {
                    returnValue = method.invoke(AbstractDaoImpl.this, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException() != null ? e.getTargetException() : e;
                }
            } else {
                if (log.isTraceEnabled()) {
                    log.trace("Transactional call to "
                            + AbstractDaoImpl.this.getClass().getSimpleName() + "."
                            + method.getName() + " via "
                            + method.getDeclaringClass().getSimpleName()
                    );
                }
                // Switches the thread to this DAO's partition just for the call when one was
                // given; otherwise the current thread value is left untouched.
                final Long oldPartitionId = (partitionId != null)
                        ? EntityUtils.setPartitionIdLocal(partitionId)
                        : null;

                try {
                    final Transaction tx = TransactionUtils.beginJoinableTransaction();
                    try {
                        returnValue = method.invoke(AbstractDaoImpl.this, args);
                        tx.commit();
                    } catch (Throwable e) {
                        Throwable t = e;
                        // Reflection wraps what the DAO method threw; unwrapping lets the real
                        // exception be classified.
                        if (t instanceof InvocationTargetException) {
                            InvocationTargetException ite = (InvocationTargetException) t;
                            if (ite.getTargetException() != null) {
                                t = ite.getTargetException();
                            }
                        }
                        // A DaoException counts as an expected business outcome, so work done so
                        // far is committed and the exception is rethrown unchanged; anything else
                        // is wrapped and not committed.
                        if (t instanceof DaoException) {
                            tx.commit();
                            throw t;
                        } else {
                            throw new DaoRuntimeException(t);
                        }
                    } finally {
                        // Ends the transaction on every path, after commit or after an error
                        // without commit.
                        tx.end();
                    }
                } finally {
                    // Restores the earlier partition only if this call changed it, keeping nested
                    // DAO calls on their own partition.
                    if (partitionId != null) {
                        EntityUtils.setPartitionIdLocal(oldPartitionId);
                    }
                }
            }
            return returnValue;
        }
    }

    @Override
    public Long getPartitionId() {
        return partitionId;
    }

}
