/*
 * Provides the home-side operations for one entity type and exposes them through a dynamic proxy.
 * The constructor reads the entity and local-implementation classes from the subclass's generic
 * type arguments and finds the entity's @Id getter. createHomeObject instantiates a subclass, sets
 * its partition id when isCustomer holds, and wraps it in a proxy. That proxy's Handler sets the
 * thread's partition id, joins a transaction, calls the real method on this object and commits
 * when it began the transaction. Queries built by createQuery run on the current Hibernate
 * session, and their entity results become local proxies by primary key or values through an
 * accessor or a reflective getter.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.EntityLocal;
import com.syratec.datamodel.EntityUtils;
import com.syratec.datamodel.ExtendedEntityHome;
import com.syratec.datamodel.ValueAccessor;
import com.syratec.datamodel.ValueAccessorImpl;
import com.syratec.inf.interfaces.QLExecutor;
import com.syratec.util.Executable;
import com.syratec.util.Pair;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.persistence.Id;
import javax.transaction.UserTransaction;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.jboss.logging.Logger;

/**
 * EJB3 home object
 * Its inner InvocationHandler backs runtime-created EJB3-compatible home proxies
 */
public class EntityHomeObject<POJO,LOCAL extends EntityLocal<ID>, LOCAL_IMPL extends EntityLocalObject<POJO, LOCAL, ID>, ID extends Serializable>
	extends EntityObject<ID>
	implements ExtendedEntityHome<POJO, LOCAL, ID>, QLExecutor {
    
    private static final Logger log = Logger.getLogger(EntityHomeObject.class);

	/**
	 * Entity class taken from the first type argument; its simple name is used as the entity name
	 * in every HQL string built here.
	 */
	final private Class<POJO> entityClass;
	final private Method primaryKeyGetter;
	final private Class<LOCAL_IMPL> localImplClass;
	/**
	 * True when the entity's canonical name lacks ".main."; it decides whether a partition id is
	 * stored, set on the thread around proxied calls and included in the proxy's string form.
	 */
	final boolean isCustomer;
	
	public EntityHomeObject() {
	    // Works only when the runtime class directly extends EntityHomeObject with concrete type
	    // arguments; otherwise the cast to ParameterizedType or to Class fails. Index 0 is POJO
	    // and index 2 is LOCAL_IMPL.
	    Type[] types = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments();
	    entityClass = (Class<POJO>)types[0];
	    localImplClass = (Class<LOCAL_IMPL>)types[2];
	    isCustomer = !entityClass.getCanonicalName().contains(".main.");
	    
	    Method pk = null;
	    // Only public no-argument methods whose names start with "get" and that carry @Id qualify;
	    // if several do, the last one returned by getMethods is kept.
	    for (Method method: entityClass.getMethods()) {
	    	if (method.getName().startsWith("get") && method.getParameterTypes().length == 0) {
	    		Annotation idAnnotation = method.getAnnotation(Id.class);
	    		if (idAnnotation != null) {
	    			pk = method;
	    		}
	    	}

	    }
	    if (pk == null) {
	    	log.warn("No primary key getter for entity " + entityClass.getCanonicalName());
	    } else {
	        if (log.isDebugEnabled())
	            log.debug("Primary key getter " + pk.getName() + " is found for class " + entityClass.getCanonicalName());
	    }
	    if (log.isDebugEnabled()) {
	        log.debug("EntityHomeObject created: entityClass="+entityClass.getCanonicalName()
	            +", localImplClass="+localImplClass.getCanonicalName()+", isCustomer="+isCustomer);
	    }
	    
	    primaryKeyGetter = pk;
	}
	
	@Override
	protected Logger getLogger() {
	    return log;
	}
	

    
    /**
     * Each call gives a new Handler bound to this instance, so every proxy built from it shares
     * this object's partition id.
     */
    final Handler createHandler() {
    	return new Handler();
    }
    
	/**
	 * InvocationHandler implement logic of method calls on the object
	 */
	private class Handler implements InvocationHandler
	{	   
		/**
		 * String identity of the proxy: with isCustomer and partition 7 it is "7/" followed by the
		 * class name, otherwise just the class name. toString, equals and hashCode all derive from
		 * it.
		 */
		private final String asString() {
		    return (isCustomer? String.valueOf(getPartitionId())+'/': "")
		            +EntityHomeObject.this.getClass().getName();
		}
		
	    @Override
	    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	    {	
		    String methodName = method.getName();
		    
		    // Object methods are answered here without switching partition or touching a
		    // transaction.
		    if (methodName.equals("toString")) {
		    	return asString();
		    }
		    // Equality compares string forms, so two home proxies of the same implementation class
		    // and partition are equal even when backed by different instances.
		    if (methodName.equals("equals") && args.length == 1) {
		        String thisString = asString();
		        String otherString = args[0].toString();
		        return new Boolean(thisString.equals(otherString));
		    }
		    if (methodName.equals("hashCode")) {
		        return asString().hashCode();
		    }
	    	
		    // execute actual method
			Object returnValue;
			// Keeps the thread's previous partition id so the finally block can restore it, and
			// this home's partition does not outlast the call.
			Long oldPartitionId = isCustomer? EntityUtils.setPartitionIdLocal(getPartitionId()): null;
			try {
    		    if (!isCustomer)
    		        log.debug("invocation of method " + method.getName());

    		    // join transaction
    		    Pair<UserTransaction,Boolean> txPair = joinTransaction();
    		    UserTransaction tx = txPair.first;
    		    boolean managedTx = txPair.second;
    	    
    		    try {
    		    	// Reflective call on the outer instance; any failure, including
    		    	// InvocationTargetException, goes to processException, and the throwable it
    		    	// returns is thrown instead.
    		    	returnValue = method.invoke(EntityHomeObject.this, args);
    		    } catch (Throwable e) {
    		    	throw processException(e, method, tx, managedTx);
    		    }
    		    
        		// commit transaction if needed
        		if (managedTx) {
        			commitTransaction(tx);
        		}
	    	} finally {
	    	    if (isCustomer)
	    	        EntityUtils.setPartitionIdLocal(oldPartitionId);
	    	}
			return returnValue;
	    }
	    
	}

    
	/**
	 * Create EJBHome object as a dynamic proxy to EJBHome object implementation
	 * @param <IMPL> EJBHome object implementation
	 * @param <POJO> POJO entity
	 * @param <LOCAL> interface for EJB local 
	 * @param <HOME> interface for EJBHome object
	 * @param implClass concrete EJBHome implementation class
	 * @param iface EJBHome interface
	 * @param partitionId partition id, if not applicable, pass null
	 * @return dynamic proxy to EJBHome object implementation
	 * @throws EJBException
	 */
	public static <POJO, ID extends Serializable, IMPL extends EntityHomeObject<POJO, LOCAL, LOCAL_IMPL, ID>, 
		LOCAL extends EntityLocal<ID>, LOCAL_IMPL extends EntityLocalObject<POJO, LOCAL, ID>,
		HOME> HOME createHomeObject(Class<IMPL> implClass, Class<HOME> iface, Long partitionId) throws EJBException 
	{
	    // The proxy implements only iface and uses iface's class loader; since the handler invokes
	    // iface's Method objects on the implementation, iface must be a type the implementation
	    // implements. Any failure is wrapped in EJBException.
	    try {
	    	IMPL impl = createHomeImpl(implClass, partitionId);

	    	return (HOME)Proxy.newProxyInstance(
	    			iface.getClassLoader(),
	    			new Class[] {iface},
	    			impl.createHandler());
	    } catch (Exception e) {
	    	throw new EJBException("Unable to create home object " + implClass.getName(), e);
	    }
	}
	
	public static <POJO, ID extends Serializable, 
		IMPL extends EntityHomeObject<POJO, LOCAL, LOCAL_IMPL, ID>, LOCAL extends EntityLocal<ID>, LOCAL_IMPL extends EntityLocalObject<POJO, LOCAL, ID>> 
	IMPL createHomeImpl(Class<IMPL> implClass, Long partitionId) 
	{
	    try {
	    	// Needs an accessible no-argument constructor on implClass; partitionId is ignored
	    	// when isCustomer is false.
	    	IMPL impl = implClass.newInstance();
	    	if (impl.isCustomer) {
	    		impl.setPartitionId(partitionId);
	    	}
	    	return impl;
	    } catch (Exception e) {
	    	throw new EJBException("Unable to create home object impl " + implClass.getName(), e);
	    }
	}

	/**
	 * Find entity by primary key and convert result to LOCAL implementation object (not dynamic proxy) 
	 * @param primaryKey
	 * @return entity found
	 * @throws ObjectNotFoundException
	 */
	public LOCAL_IMPL findByPrimaryKeyImpl(ID primaryKey) throws ObjectNotFoundException
	{
		// Only checks that a row exists by selecting its id; the entity itself is not loaded here.
		// No row gives null, which becomes ObjectNotFoundException.
		Object pk = getCurrentSession().createQuery(
			"SELECT id FROM " + entityClass.getSimpleName() + " WHERE id=:id").
			setParameter("id", getRealPrimaryKey(primaryKey)).uniqueResult();
		if (pk == null) {
			throw new ObjectNotFoundException("Unable to find entity " + 
				entityClass.getSimpleName() + " by primary key " + primaryKey);
		}
		// The returned object keeps the caller's primaryKey, not the value from getRealPrimaryKey.
		return EntityLocalObject.createLocalObjectImpl(localImplClass, getPartitionId(), primaryKey);
	}

	/**
	 * Find entity by primary key and convert result to LOCAL object (dynamic proxy) 
	 * @param primaryKey
	 * @return entity found
	 * @throws ObjectNotFoundException
	 */
	@Override
	public LOCAL findByPrimaryKey(ID primaryKey) throws ObjectNotFoundException
	{
		// Same existence check, then the implementation is wrapped in a local proxy.
		return EntityLocalObject.createLocalObject(findByPrimaryKeyImpl(primaryKey));
	}
	
	@Override
	public void remove(final ID primaryKey) throws RemoveException {
		try {
			// Loads the entity before removing it; Hibernate failures become RemoveException
			// carrying only the message.
			removeEntity(loadEntity(entityClass, getRealPrimaryKey(primaryKey)));
		} catch (HibernateException e) {
			throw new RemoveException(e.getMessage());
		}
	}

	public <TResult, E extends Exception> TResult execute(Executable<TResult, EntityContext, E> action) throws E {
		// The action runs directly on the caller's thread with a null EntityContext.
		return action.execute(null);
	}
	 
    public Query createQuery(String query, Object[] params)
    {
        // extract mysql limit params if exist
        log.debug("createQuery " + query);
        // A trailing " mysqllimit N" or " mysqllimit FROM, COUNT" is cut off the query and applied
        // as setFirstResult and setMaxResults. The marker is matched case-insensitively and counts
        // only when it starts within the last 31 characters: 12 for the marker plus room for two
        // 9-digit numbers and a comma. For example "SELECT o FROM Foo o mysqllimit 20, 10" skips
        // 20 rows and returns at most 10, and "... mysqllimit 5" returns at most 5.
        final String LIMIT_STR = " mysqllimit ";
        int limitFrom = -1;
        int limitCount = -1;

        int limitPos = query.toLowerCase().lastIndexOf(LIMIT_STR);
        if (limitPos >= 0 && limitPos > query.length() - (LIMIT_STR.length()+9+1+9)) {
            String limitParams = null;
            try {
                limitParams = query.substring(limitPos + LIMIT_STR.length()).trim();
                query = query.substring(0,limitPos);
                int p = limitParams.indexOf(",");
                if (p >= 0) {
                    final String p1 = limitParams.substring(0, p).trim(),
                            p2 = limitParams.substring(p + 1).trim();
                    final int n1 = Integer.valueOf(p1), n2 = Integer.valueOf(p2);
                    limitFrom = n1;
                    limitCount = n2;
                } else
                    limitCount = Integer.valueOf(limitParams);
            } catch (NumberFormatException e) {
                // Non-numeric limit text fails the whole query with EJBException.
                log.error("Cannot parse " + limitParams + " from query " + query);
                throw new EJBException("Error while parsing limit in query " + query);
            }
        }
        
        // substitute parameters in query
        if (params != null && params.length > 0) {
        	// Positional markers ?1, ?2 and so on become named :param1, :param2 and so on; with
        	// params {a, b}, a is bound to :param1 and b to :param2 below.
        	for (int i=1; i<=params.length; i++) {
        		query = query.replace("?"+i, ":param"+i);
        	}
        }

        // Hibernate parses the query with the limit clause already removed; a value of -1 means
        // that bound was not given.
        Query q = getCurrentSession().createQuery(query);
        if (limitFrom >= 0)
            q.setFirstResult(limitFrom);
        if (limitCount >= 0)
            q.setMaxResults(limitCount);
        if (params != null && params.length > 0) {
        	for (int i=1; i<=params.length; i++) {
                // placeholders are 1-based, the array is 0-based
                q.setParameter("param"+i,params[i-1]);
        	}
        }
        return q;
    }
    
    public Collection<LOCAL> toLocalCollection(final Collection<POJO> src) {
    	// Items of another class are logged and skipped, so the result can be shorter than src.
    	List<LOCAL> locals = new ArrayList<LOCAL>(src.size());
    	try {
            log.debug("toLocalCollection() is called for "+src.size()+" items");
    		for (Iterator<POJO> it = src.iterator(); it.hasNext(); ) {
    			POJO obj = it.next();
                if (! entityClass.isInstance(obj)) {
                    log.error("Unexpected item type: " + obj.getClass().getCanonicalName() + " (" + obj.toString()+
                            ") instead of " + entityClass.getCanonicalName());
                    continue;
                }
                log.debug("calling primaryKeyGetter " + primaryKeyGetter.getName() + " for " + obj.getClass().getCanonicalName());
    			// Each local proxy carries only this key and the partition id; the entity is
    			// loaded later, on use.
    			ID pk = (ID)primaryKeyGetter.invoke(obj, (Object[])null);
    			locals.add(EntityLocalObject.createLocalObject(localImplClass, getPartitionId(), pk));
    		}
		} catch (InvocationTargetException e) {
			throw new EJBException("Unable to get primary key from entity " + entityClass.getName());
		} catch (IllegalAccessException e) {
			throw new EJBException("Unable to get primary key from entity " + entityClass.getName());
		}
    	return locals;
    }
    
	public <VALUE_TYPE> Collection<VALUE_TYPE> toValueCollection(final Collection<POJO> src, final Class<VALUE_TYPE> valueType)
	{
		final List<VALUE_TYPE> values = new ArrayList<VALUE_TYPE>(src.size());

		// The early return also keeps the reflective branch from calling next() on an empty
		// collection.
		if (src.size() == 0) {
			return values;
		}

		// A registered accessor for this entity and value type takes precedence over the
		// reflective lookup.
		ValueAccessor<POJO, VALUE_TYPE> accessor =
			(ValueAccessor<POJO, VALUE_TYPE>) ValueAccessorImpl.findAccessor(entityClass, valueType);
		if (accessor != null) {
			for (Iterator<POJO> it = src.iterator(); it.hasNext(); ) {
				POJO obj = it.next();
    			values.add(accessor.getValue(null, obj));
			}
			return values;
		}

		// The getter is chosen from the first item's runtime class only: a public no-argument
		// method named get...Value whose return type equals valueType exactly, the last match
		// winning. Later items are expected to share that class.
		POJO firstItem = src.iterator().next();
		Method valueGetter = null;
		for (Method method: firstItem.getClass().getMethods()) {
	    	if (method.getName().startsWith("get") && method.getName().endsWith("Value") &&
	    			method.getParameterTypes().length == 0 && method.getReturnType().equals(valueType)) {
	    		valueGetter = method;
	    	}
	    }
		if (valueGetter == null) {
    		throw new EJBException("No getter found for value type " + valueType.getName());
		}

		try {
    		for (Iterator<POJO> it = src.iterator(); it.hasNext(); ) {
    			POJO obj = it.next();
    			values.add((VALUE_TYPE)valueGetter.invoke(obj, (Object[])null));
    		}
		} catch (InvocationTargetException e) {
			throw new EJBException("InvocationTargetException: Unable to get entity value " +
					valueType.getName() + " from entity " + entityClass.getName());
		} catch (IllegalAccessException e) {
			throw new EJBException("IllegalAccessException: Unable to get entity value " +
					valueType.getName() + " from entity " + entityClass.getName());
		}
		return values;
	}

	@Override
	public Collection<LOCAL> executeLocalQL(String query, Object[] params) throws FinderException {
        return executeQL(query, params);
	}

	@Override
	public Collection<LOCAL> executeLocalsQuery(Query query) throws FinderException {
		// Results are cast as entity instances; the returned collection is read-only.
		final List<POJO> results = query.list();
		Collection<LOCAL> locals = toLocalCollection(results);
		return Collections.unmodifiableCollection(locals);
	}

    @Override
    public LOCAL executeSingleLocalQuery(final Query query) throws FinderException {
        final Collection<LOCAL> list = executeLocalsQuery(query);
        // Zero rows give ObjectNotFoundException and more than one give FinderException; a caller
        // catching FinderException sees both, since the former extends it.
        if (list.size() == 0) {
            throw new ObjectNotFoundException("Query " + query.getQueryString() + " returned no rows");
        }
        if (list.size() > 1) {
            throw new FinderException("Query " + query.getQueryString() +
                                      " is expected to return single row, but " + list.size() + " rows are found!"
                    );
        }
        return list.iterator().next();
    }

	@Override
	public Collection<LOCAL> executeQL(final String query, final Object[] params) throws FinderException {
        Query q = createQuery(query, params);
        return executeLocalsQuery(q);
	}

	@Override
	public Collection<LOCAL> findAllLocals() throws FinderException {
		// Loads every entity of this type; the simple class name must serve as the HQL entity
		// name.
		final String query = "SELECT o FROM " + entityClass.getSimpleName() + " o";
		return executeQL(query, null);
	}

	@Override
	public <VALUE_TYPE> Collection<VALUE_TYPE> findAllValues(Class<VALUE_TYPE> valueType) throws FinderException {
		final String query = "SELECT o FROM " + entityClass.getSimpleName() + " o";
		// Selects whole entities and converts each one to valueType via toValueCollection.
		return executeValueQL(query, valueType, null);
	}

	@Override
	public <VALUE_TYPE> Collection<VALUE_TYPE> executeValueQL(final String query, final Class<VALUE_TYPE> valueType,
	        final Object[] params) throws FinderException {
        final Query q = createQuery(query, params);

        return executeValuesQuery(q, valueType);
	}

    @Override
    public <VALUE_TYPE> Collection<VALUE_TYPE> executeValuesQuery(final Query q, final Class<VALUE_TYPE> valueType) {
		final List<POJO> results = q.list();
		return toValueCollection(results, valueType);
	}

    @Override
    public <VALUE_TYPE> VALUE_TYPE executeSingleValueQuery(final Query query, final Class<VALUE_TYPE> valueType) throws FinderException {
        // Same zero, one or many rule as executeSingleLocalQuery.
        final Collection<VALUE_TYPE> values = executeValuesQuery(query, valueType);
        if (values.size() == 0) {
            throw new ObjectNotFoundException("Query " + query.getQueryString() + " returned no rows");
        }
        if (values.size() > 1) {
            throw new FinderException("Query " + query.getQueryString() +
                                      " is expected to return single row, but " + values.size() + " rows are found!"
                    );
        }
        return values.iterator().next();
    }


	
}
