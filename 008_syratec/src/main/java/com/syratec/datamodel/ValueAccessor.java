package com.syratec.datamodel;

import org.hibernate.Session;

/**
 * facade providing simle uniform way to get and manage value objects.
 * Provides bridging between value objects made by data access layer as proxies 
 * for simpler business logic objects (POJO).
 * 
 * You may need to provide your ownIValueAccessor implementation to enable compatibility
 * between proxy generator and your existing POJOs. 
 */
public interface ValueAccessor<POJO, Value> {
    /**
     * The value class is the data-access-layer type standing in for the POJO.
     */
    Class<Value> getValueClass();
    Class<POJO> getPojoClass();

    /**
     * Loads the value object for the POJO key through the given Hibernate session.
     */
    Value getValue(Session session, Object pojoPk);
    void setValue(Session session, Object pojoPk, Object valuePk);
    
    Object getPojoPk(POJO pojo);
    Object getValuePk(Value value);
    
    void setPojoPk(POJO pojo, Object pk);
    void setValuePk(Value value, Object pk);
    
    Value createValue();
    POJO createPojo();
    
    /**
     * Called before use so implementations can prepare lookups; may do nothing.
     */
    void init();
    
    boolean isReadOnly();
}
