/*
 * Reads and writes one property of a POJO by reflection, choosing the property by its type. The
 * getter is a public no-argument get method whose return type is exactly the value class. The
 * setter is the set method with the same suffix that takes exactly that class. A missing getter
 * makes construction throw EJBException, and a missing setter makes the accessor read-only.
 * Reflection failures during get or set are rethrown as EJBException, and the Session argument is
 * not used.
 */
package com.syratec.datamodel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBException;

import org.hibernate.Session;

public class PojoMethodValueAccessor<POJO, Value> extends ValueAccessorBase<POJO, Value> {
	
	protected final Method pojoValueGetter;
	protected final Method pojoValueSetter;
	protected final boolean isReadOnly;
	
	public PojoMethodValueAccessor() {
		// pojoClass and valueClass come from the base class, whose implicit constructor runs
		// before these lines.
		this.pojoValueGetter = findPojoValueGetter(this.pojoClass, this.valueClass);
		this.pojoValueSetter = findPojoValueSetter(this.pojoClass, this.valueClass, this.pojoValueGetter);
		this.isReadOnly = (this.pojoValueSetter == null);
		if (this.pojoValueGetter == null)
			throw new EJBException("PojoMethodValueAccessor: Cannot find getter for "+this.valueClass);
	}
	
	public PojoMethodValueAccessor(Class<POJO> pojoClass, Class<Value> valueClass) {
		super(pojoClass, valueClass);
		this.pojoValueGetter = findPojoValueGetter(pojoClass, valueClass);
		this.pojoValueSetter = findPojoValueSetter(pojoClass, valueClass, this.pojoValueGetter);
		this.isReadOnly = (this.pojoValueSetter == null);
		if (this.pojoValueGetter == null)
			throw new EJBException("PojoMethodValueAccessor: Cannot find getter for "+valueClass);
	}
	
	@Override
	public boolean isReadOnly() {
		return isReadOnly;
	}
	
	
	/**
	 * Returns null instead of throwing when no getter matches, or when construction fails for any
	 * other reason.
	 */
	public static PojoMethodValueAccessor<?,?> create(Class<?> pojoClass, Class<?> valueClass) {
		try {
			return new PojoMethodValueAccessor<>(pojoClass, valueClass);
		}
		catch (Exception x) {
			return null;
		}
	}
	
	/**
	 * Matching is by exact type, so a getter returning int does not match Integer.class. If
	 * several getters match, the first in getMethods order wins, and Java does not specify that
	 * order. Example: for String, a class with getId():Long and getName():String yields getName.
	 */
	public static Method findPojoValueGetter(Class<?> pojoClass, Class<?> valueClass) {
		try {
			Method[] methods = pojoClass.getMethods();
			for (Method m : methods) {
				if (!m.getName().startsWith("get")) continue;
				if (m.getReturnType()!= valueClass) continue;
				if (m.getParameterTypes().length != 0) continue;
				return m;
			}
			return null;
		}
		catch (Exception x) {
			return null;
		}
	}

	public static Method findPojoValueSetter(Class<?> pojoClass, Class<?> valueClass, Method pojoValueGetter) {
		try {
			if (pojoValueGetter==null) return null;
			// The suffix is the getter name minus get, so getName gives Name and only a
			// one-parameter setName taking exactly the value class can match; the setter's return
			// type is not checked.
			String propertyName = pojoValueGetter.getName().substring(3);
			Method[] methods = pojoClass.getMethods();
			for (Method m : methods) {
				String name = m.getName();
				if (!name.startsWith("set")) continue;
				if (!name.substring(3).equals(propertyName)) continue;
				if (m.getParameterTypes().length != 1) continue;
				if (m.getParameterTypes()[0] != valueClass) continue;
				return m;
			}
			return null;
		}
		catch (Exception x) {
			return null;
		}
	}
	

	@Override
	@SuppressWarnings("unchecked")
	public Value getValue(Session session, Object pojo) {
		try {
			return (Value) pojoValueGetter.invoke(pojo);
		} catch (IllegalAccessException e) {
			throw new EJBException(e);
		} catch (InvocationTargetException e) {
			throw new EJBException(e);
		}
	}

	@Override
	public void setValue(Session session, Object pojo, Object value) {
		if (isReadOnly())
			throw new EJBException("Cannot set value "+this.valueClass.getSimpleName()+" to pojo "+this.pojoClass.getSimpleName()+", read only mode");
		try {
			pojoValueSetter.invoke(pojo, value);
		} catch (IllegalAccessException e) {
			throw new EJBException(e);
		} catch (InvocationTargetException e) {
			throw new EJBException(e);
		}
	}

}
