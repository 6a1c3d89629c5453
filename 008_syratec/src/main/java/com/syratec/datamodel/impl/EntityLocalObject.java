/*
 * Represents one entity by partition id and primary key, exposed through a dynamic proxy of the
 * local interface. The constructor reads the entity and local-interface classes from the
 * subclass's generic type arguments. Each proxied call sets the thread's partition id, joins a
 * transaction, runs the method on this object and commits when it began the transaction. getEntity
 * loads the entity lazily into a thread-local cache that the handler clears after every call. The
 * static factories create the implementation, in one case verify the row exists, and wrap it in a
 * proxy.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.EntityLocal;
import com.syratec.datamodel.EntityUtils;
import com.syratec.util.Pair;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.ObjectNotFoundException;
import javax.transaction.UserTransaction;

import org.hibernate.UnresolvableObjectException;
import org.jboss.logging.Logger;

/**
 * EJB3 local object
 * Its inner InvocationHandler backs runtime-created EJB3-compatible local proxies
 */
public class EntityLocalObject<POJO, LOCAL extends EntityLocal<ID>, ID extends Serializable>
	extends EntityObject<ID>
	implements EntityLocal<ID>
{
	private static final Logger log = Logger.getLogger(EntityHomeObject.class);
		
	/**
	 * Per-thread cache so repeated getEntity calls inside one proxied call load the entity once.
	 */
	private ThreadLocal<Object> currentEntity = new ThreadLocal<Object>();
	final Class<POJO> entityClass;
	final Class<LOCAL> localClass;
	
	private ID primaryKey = null;
	
    public EntityLocalObject() {
	    // Requires a direct subclass with concrete type arguments: index 0 is POJO and index 1 is
	    // LOCAL.
	    Type[] types = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments();
	    entityClass = (Class<POJO>)types[0];
	    localClass = (Class<LOCAL>)types[1];
	}
    
	@Override
	protected Logger getLogger() {
	    return log;
	}
    
    protected final POJO getEntity() throws NoSuchEntityException {
    	POJO entity = (POJO)currentEntity.get();
    	if (entity == null) {
    	    try {
                // Loaded by the key from getRealPrimaryKey; a missing row reported as
                // UnresolvableObjectException becomes NoSuchEntityException.
                entity = loadEntity(entityClass, getRealPrimaryKey(primaryKey));
    	    } catch (UnresolvableObjectException e) {
    	        throw new NoSuchEntityException(e);
    	    }
    		currentEntity.set(entity);
    	}
    	return entity;
    }

	@Override
	final public ID getPrimaryKey() {
		return primaryKey;
	}

	final void setPrimaryKey(ID primaryKey) {
		this.primaryKey = primaryKey;
	}
    
	final Handler createHandler() {
    	return new Handler();
    }
    
	/**
	 * InvocationHandler implement logic of method calls on the object
	 */
	private class Handler implements InvocationHandler {
		/**
		 * For example partition 3 and key 42 give "3/", the class name, then "[42]"; equality and
		 * hashing of proxies derive from this string.
		 */
		private final String asString() {
            return String.valueOf(getPartitionId())+'/'
                    +EntityLocalObject.this.getClass().getName()+'['+getPrimaryKey()+']';
        }
        
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		    String methodName = method.getName();
		    
		    // Answered without a transaction or partition switch, as are the Object methods below.
		    if (methodName.equals("getPrimaryKey")) {
		        return getPrimaryKey();
		    }
		    if (methodName.equals("toString")) {
		        return asString();
		    }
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
			// Unlike the home handler, the partition id is set on every call, then restored in the
			// finally block.
			Long oldPartitionId = EntityUtils.setPartitionIdLocal(getPartitionId());
			try {
	    
    		    // join transaction
    		    Pair<UserTransaction,Boolean> txPair = joinTransaction();
    		    UserTransaction tx = txPair.first;
    		    boolean managedTx = txPair.second;
    		    
    			try {
    		    	returnValue = method.invoke(EntityLocalObject.this, args);
    			} catch (Throwable e) {
    		    	throw processException(e, method, tx, managedTx);
    			} finally {
    			    // drop the cached entity as it could be changed
    			    currentEntity.set(null);
    			}
    			
    			// commit transaction if needed
    			if (managedTx) {
    			    commitTransaction(tx);
    			}
			} finally {
			    EntityUtils.setPartitionIdLocal(oldPartitionId);
			}
			return returnValue;
	    }	    
	}

	@SuppressWarnings("unchecked")
	public static 
		<POJO, IMPL extends EntityLocalObject<POJO, LOCAL, ID>,
		LOCAL extends EntityLocal<ID>, ID extends Serializable>
	IMPL getLocalImplByPrimaryKey(
			Class<IMPL> implClass, Long partitionId, ID primaryKey
	) throws FinderException {
	    IMPL impl;
	    try {
	    	// Unlike createLocalObjectImpl, this checks through the session that the entity
	    	// exists, using the caller's key as given, and throws ObjectNotFoundException when it
	    	// does not.
	    	impl = implClass.newInstance();
	    } catch (Exception e) {
	    	throw new EJBException("Unable to create local object impl " + implClass.getName(), e);
	    }
    	impl.setPartitionId(partitionId);
    	impl.setPrimaryKey(primaryKey);
        POJO entity = (POJO)impl.getCurrentSession().get(impl.entityClass, primaryKey);
        if (entity == null) {
            throw new ObjectNotFoundException("Unable to find entity " + 
                impl.entityClass.getSimpleName() + " by primary key " + primaryKey);
        }
        return impl;
	}

    @SuppressWarnings("unchecked")
	public static <POJO, IMPL extends EntityLocalObject<POJO, LOCAL, ID>,
		LOCAL extends EntityLocal<ID>, ID extends Serializable>
    IMPL createLocalObjectImpl(
            Class<IMPL> implClass, Long partitionId, ID primaryKey) {
        try {
            // No existence check; a missing entity surfaces later as NoSuchEntityException from
            // getEntity.
            IMPL impl = implClass.newInstance();
            impl.setPartitionId(partitionId);
            impl.setPrimaryKey(primaryKey);
            return impl;
        } catch (Exception e) {
            throw new EJBException("Unable to create local object impl " + implClass.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <POJO, IMPL extends EntityLocalObject<POJO, LOCAL, ID>,
        LOCAL extends EntityLocal<ID>, ID extends Serializable>
    LOCAL createLocalObject(IMPL impl) throws EJBException {
        // The proxy implements only localClass and uses its class loader.
        return (LOCAL)Proxy.newProxyInstance(
                impl.localClass.getClassLoader(),
                new Class[] {impl.localClass},
                impl.createHandler());
    }

    public static <POJO, IMPL extends EntityLocalObject<POJO, LOCAL, ID>,
        LOCAL extends EntityLocal<ID>, ID extends Serializable>
    LOCAL createLocalObject(Class<IMPL> implClass, Long partitionId, ID primaryKey) throws EJBException {
        return createLocalObject(createLocalObjectImpl(implClass, partitionId, primaryKey));
    }
    
	@Override
	public boolean isIdentical(EntityLocal<ID> obj) {
		// Compares primary keys only, with equals; partition ids are not compared.
		return getPrimaryKey().equals(obj.getPrimaryKey());
	}

	@Override
	public void remove(){
		// Loads the entity first, so a missing row fails with NoSuchEntityException.
		removeEntity(getEntity());
	}
}
