/*
 * Bridges POJOs and their value objects by reflection. The two classes come either from the
 * concrete subclass's generic type arguments or from explicit constructor arguments. Both
 * constructors cache the public no-argument constructors and find the POJO primary key getter
 * through a JPA @Id annotation on a public method. They then derive the matching setter and look
 * up same-named key methods on the value class. Any lookup failure throws HibernateException
 * during construction, so later calls only invoke the cached Method and Constructor objects and
 * wrap reflective failures in HibernateException.
 */
package com.syratec.datamodel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.persistence.Id;

import org.hibernate.HibernateException;

/**
 * Left abstract because getValue and setValue, which need a Hibernate Session, are not implemented
 * here and must come from subclasses.
 */
public abstract class ValueAccessorBase<POJO, Value> implements ValueAccessor<POJO, Value> {
    
    protected final Class<POJO> pojoClass;
    protected final Class<Value> valueClass;
    
    protected final Constructor<POJO> pojoConstructor;
    protected final Constructor<Value> valueConstructor;
    
    /**
     * Has the same name as pojoPkGetter, so both classes must expose the key property under one
     * name.
     */
    protected final Method valuePkGetter;
    protected final Method pojoPkGetter;
    
    protected final Method valuePkSetter;
    protected final Method pojoPkSetter;

    @SuppressWarnings("unchecked")
    public ValueAccessorBase() {
        // This works only when the runtime class directly extends ValueAccessorBase with concrete
        // arguments, e.g. FooAccessor extends ValueAccessorBase<Foo, FooValue> gives types[0] =
        // Foo and types[1] = FooValue. If the direct superclass is not parameterized, or an
        // argument is a type variable, the casts fail with ClassCastException.
        Type[] types = ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments();
        this.pojoClass = (Class<POJO>) types[0];
        this.valueClass = (Class<Value>) types[1];
        try {
            this.pojoConstructor = pojoClass.getConstructor();
        }
        catch (SecurityException e) {
            throw new HibernateException("Cannot find default constructor for " + this.pojoClass);
        }
        catch (NoSuchMethodException e) {
            throw new HibernateException("Cannot find default constructor for " + this.pojoClass);
        }
        try {
            this.valueConstructor = valueClass.getConstructor();
        }
        catch (SecurityException e) {
            throw new HibernateException("Cannot find default constructor for " + this.valueClass);
        }
        catch (NoSuchMethodException e) {
            throw new HibernateException("Cannot find default constructor for " + this.valueClass);
        }
        
        // Order matters: the setter is found from the getter's name, and the value-class lookups
        // reuse the POJO getter's name and the POJO setter's parameter types.
        this.pojoPkGetter = findPojoPkGetter(this.pojoClass);
        this.pojoPkSetter = findPojoPkSetter(this.pojoClass, this.pojoPkGetter);
        this.valuePkGetter = findValuePkGetter(this.valueClass, this.pojoPkGetter);
        this.valuePkSetter = findValuePkSetter(this.valueClass, this.pojoPkSetter);
        // These checks can run after all four lookups because each find method swallows the
        // NullPointerException caused by a null input and returns null. As a result, a missing
        // POJO getter is reported first.
        if (this.pojoPkGetter == null) 
            throw new HibernateException("Primary key getter not found in " + pojoClass);
        if (this.pojoPkSetter == null)
            throw new HibernateException("Primary key setter not found in " + pojoClass);
        if (this.valuePkGetter == null)
            throw new HibernateException("Primary key getter not found in " + valueClass);
        if (this.valuePkSetter == null)
            throw new HibernateException("Primary key setter not found in " + valueClass);
    }
    

    /**
     * Use this when the type arguments cannot be read from the subclass declaration; it resolves
     * constructors and key methods in the same order as the no-argument constructor.
     */
    public ValueAccessorBase(Class<POJO> pojoClass, Class<Value> valueClass) {
        this.pojoClass = pojoClass;
        this.valueClass = valueClass;
        
        try {
            this.pojoConstructor = pojoClass.getConstructor();
        }
        catch (SecurityException e) {
            throw new HibernateException("Cannot find default constructor for " + pojoClass);
        }
        catch (NoSuchMethodException e) {
            throw new HibernateException("Cannot find default constructor for " + pojoClass);
        }
        try {
            this.valueConstructor = valueClass.getConstructor();
        }
        catch (SecurityException e) {
            throw new HibernateException("Cannot find default constructor for " + valueClass);
        }
        catch (NoSuchMethodException e) {
            throw new HibernateException("Cannot find default constructor for " + valueClass);
        }
        
        this.pojoPkGetter = findPojoPkGetter(this.pojoClass);
        this.pojoPkSetter = findPojoPkSetter(this.pojoClass, this.pojoPkGetter);
        this.valuePkGetter = findValuePkGetter(this.valueClass, this.pojoPkGetter);
        this.valuePkSetter = findValuePkSetter(this.valueClass, this.pojoPkSetter);
        if (this.pojoPkGetter == null) 
            throw new HibernateException("Primary key getter not found in " + pojoClass);
        if (this.pojoPkSetter == null)
            throw new HibernateException("Primary key setter not found in " + pojoClass);
        if (this.valuePkGetter == null)
            throw new HibernateException("Primary key getter not found in " + valueClass);
        if (this.valuePkSetter == null)
            throw new HibernateException("Primary key setter not found in " + valueClass);
    }
    
   
    /**
     * Accessors are writable unless a subclass overrides this.
     */
    @Override
    public boolean isReadOnly() {
        return false;
    }



    @Override
    public Class<Value> getValueClass() {
        return valueClass;
    }

    @Override
    public Class<POJO> getPojoClass() {
        return pojoClass;
    }

    @Override
    public Object getPojoPk(POJO pojo) {
        try {
            // Exceptions thrown by the getter itself arrive as InvocationTargetException and are
            // rewrapped with that cause.
            return pojoPkGetter.invoke(pojo);
        }
        catch (Exception e) {
            throw new HibernateException("Cannot invoke primary key getter for " + pojo.getClass(), e);
        }
    }

    @Override
    public void setPojoPk(POJO pojo, Object pk) {
        try {
            pojoPkSetter.invoke(pojo, pk);
        }
        catch (Exception e) {
            throw new HibernateException("Cannot invoke primary key setter for " + pojo.getClass(), e);
        }
    }

    @Override
    public Object getValuePk(Value value) {
        try {
            return valuePkGetter.invoke(value);
        }
        catch (Exception e) {
            throw new HibernateException("Cannot invoke primary key getter for " + value.getClass(), e);
        }
    }

    @Override
    public void setValuePk(Value value, Object pk) {
        try {
            // pk must fit the setter's parameter type, otherwise invoke throws
            // IllegalArgumentException, which is wrapped.
            valuePkSetter.invoke(value, pk);
        }
        catch (Exception e) {
            throw new HibernateException("Cannot invoke primary key setter for " + value.getClass(), e);
        }
    }
    
    @Override
    public Value createValue() {
        try {
            // Exceptions thrown inside the value class's constructor are wrapped as well.
            return valueConstructor.newInstance();
        }
        catch (Exception e) {
            throw new HibernateException("cannot create value object instance", e);
        }
    }

    @Override
    public POJO createPojo() {
        try {
            return pojoConstructor.newInstance();
        }
        catch (Exception e) {
            throw new HibernateException("cannot create pojo object instance", e);
        }
    }

    /**
     * No-op hook that subclasses may override.
     */
    @Override
    public void init() {
    };
    

    /**
     * Matches by name only and ignores the return type; it returns null instead of throwing so the
     * constructor can report which class lacks the getter.
     */
    public static Method findValuePkGetter(Class<?> valueClass, Method pojoPkGetter) {
        Method res = null;
        try {
            res = valueClass.getMethod(pojoPkGetter.getName());
        }
        catch (Exception ignored) {
        }
        return res;
    }

    /**
     * Needs the same name and exactly the same parameter types, so setId(Long) on the POJO does
     * not match setId(long) on the value class.
     */
    public static Method findValuePkSetter(Class<?> valueClass, Method pojoPkSetter) {
        Method res = null;
        try {
            res = valueClass.getMethod(pojoPkSetter.getName(), pojoPkSetter.getParameterTypes());
        }
        catch (Exception ignored) {
        }
        return res;
    }

    public static Method findPojoPkGetter(Class<?> pojoClass) {
        try {
            for (Method m : pojoClass.getMethods()) {
                if (m.getAnnotation(Id.class) != null) {
                    // An @Id method named isActive, for example, is skipped here.
                    if (m.getName().startsWith("get"))
                        return m;
                }
            }
            
            return null;
        }
        catch (Exception e) {
        }
        return null;
    }

    public static Method findPojoPkSetter(Class<?> pojoClass, Method pojoPkGetter) {
        try {
            // Strips "get", so getId gives "Id" and matches the first one-argument setId. The
            // setter's parameter type is not compared with the getter's return type.
            String propertyName = pojoPkGetter.getName().substring(3);
            for (Method m : pojoClass.getMethods()) {
                String name = m.getName();
                if (!name.startsWith("set"))
                    continue;
                if (!name.substring(3).equals(propertyName))
                    continue;
                if (m.getParameterTypes().length != 1)
                    continue;
                return m;
            }
            return null;
        }
        catch (Exception ignored) {
        }
        return null;
    }
}
