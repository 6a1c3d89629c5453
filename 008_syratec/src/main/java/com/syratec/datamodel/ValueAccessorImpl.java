/*
 * Maps persistent entity objects to value objects and back by reflection. addPropertyAccessors
 * pairs each getter on the value class with a getter and setter on the POJO class, and builds a
 * PropertyAccessor for the pair. That accessor is a plain copy, a nested-entity conversion or a
 * collection conversion. getValue runs every accessor's pojoToValue on a fresh value, and setValue
 * runs valueToPojo for each accessor that is not read-only. Nested conversions are looked up in a
 * static registry keyed by value class, which both constructors fill. Accessors should therefore
 * all be constructed before initRegisteredAccessors calls init on each.
 */
package com.syratec.datamodel;

import com.syratec.util.DiffCollection;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.persistence.CascadeType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.annotations.Cascade;
import org.jboss.logging.Logger;

/*
 * This class implements basic POJO to value conversion logic.
 * If you define a hand-written mapping, just inherit from this class and override the desired methods.
 */
public class ValueAccessorImpl<POJO, Value> extends ValueAccessorBase<POJO, Value> {

	/**
	 * Logs under the ValueAccessor category, shared by this class and all nested accessor classes.
	 */
	private final static Logger log = Logger.getLogger(ValueAccessor.class);


	/**
	 * Copies one property unchanged between POJO and value through the paired getter and setter; a
	 * missing POJO setter makes it read-only.
	 */
	public static class SimplePropertyAccessor implements PropertyAccessor {
		Method valueGetter, valueSetter;
		Method pojoGetter, pojoSetter;
		boolean isPrimaryKey;

		public
		SimplePropertyAccessor(Method valueGetter, Method valueSetter, Method pojoGetter, Method pojoSetter) {
			super();
			this.valueGetter = valueGetter;
			this.valueSetter = valueSetter;
			this.pojoGetter = pojoGetter;
			this.pojoSetter = pojoSetter;
			// Primary-key status is read from the POJO getter's annotations only, so an Id placed
			// on a field is not seen here.
			this.isPrimaryKey = pojoGetter.getAnnotation(Id.class) != null;
		}

		public
		void pojoToValue(Session session, Object pojo, Object value) {
			try {
				// Reflection failures and exceptions thrown inside the invoked getter or setter
				// are both rethrown wrapped in HibernateException.
				Object v = pojoGetter.invoke(pojo);
				valueSetter.invoke(value, v);
			} catch (IllegalAccessException e) {
				throw new HibernateException(e);
			} catch (InvocationTargetException e) {
				throw new HibernateException(e);
			}
		}

		public
		void valueToPojo(Session session, Object pojo, Object value) {
			if (!this.isReadOnly()) {
				try {
					// The key is never written back: a non-null old key that differs from the new
					// one logs an attempted change, any other non-null new key (including an equal
					// one) logs a skip, and only when both keys are null is nothing logged.
					if (isPrimaryKey()) {
						Object oldPk = pojoGetter.invoke(pojo);
						Object newPk = valueGetter.invoke(value);
						if (oldPk != null && !oldPk.equals(newPk)) {
							// primary key is correlated with POJO identity, so we won't/shouldn't change it
							log.warn("Attempting to change primary key of " + pojo.getClass() + " from " + oldPk + " to " + newPk);
						} else if (newPk != null) {
							log.warn("skipping setting of primary key for " + pojo.getClass());
						}
					} else {
						Object v = valueGetter.invoke(value);
						pojoSetter.invoke(pojo, v);
					}
				} catch (IllegalAccessException e) {
					throw new HibernateException(e);
				} catch (InvocationTargetException e) {
					throw new HibernateException(e);
				}
			}
		}

		public
		boolean isReadOnly() {
			// Read-only exactly when no POJO setter was found; setValue skips such accessors
			// entirely.
			return pojoSetter == null;
		}

		public 
		boolean isPrimaryKey() {
			return isPrimaryKey;
		}
	}
	
	/**
	 * Returns true when a cascade listed on the method's OneToOne, ManyToOne, ManyToMany or
	 * Hibernate Cascade annotation is the same constant (==) as one of the arguments. No arguments
	 * or no such annotation gives false. Because constants are compared by reference, a JPA
	 * CascadeType argument can only match the three JPA annotations and a Hibernate one only
	 * Cascade.
	 */
	public static boolean hasCascadeType(Method method, Object... cascadeType) {
		OneToOne oneToOne = method.getAnnotation(OneToOne.class);
		ManyToOne manyToOne = method.getAnnotation(ManyToOne.class);
		ManyToMany manyToMany = method.getAnnotation(ManyToMany.class);
		Cascade cascade = method.getAnnotation(Cascade.class);
		
		if (oneToOne != null) {
			for (CascadeType t : oneToOne.cascade()) {
				for (Object t2 : cascadeType) {
					if (t == t2) {
						return true;
					}
				}
			}
		}
		if (manyToOne != null) {
			for (CascadeType t : manyToOne.cascade()) {
				for (Object t2 : cascadeType) {
					if (t == t2) {
						return true;
					}
				}
			}
		}
		if (manyToMany != null) {
			for (CascadeType t : manyToMany.cascade()) {
				for (Object t2 : cascadeType) {
					if (t == t2) {
						return true;
					}
				}
			}
		}
		if (cascade != null) {
			for (org.hibernate.annotations.CascadeType t : cascade.value()) {
				for (Object t2 : cascadeType) {
					if (t == t2) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Handles a property whose POJO side is another entity; the nested object is converted with
	 * the ValueAccessor for its pair of types, in both directions.
	 */
	public static class EntityPropertyAccessor extends SimplePropertyAccessor {
		protected final ValueAccessor<?, ?> valueAccessor;
		protected final boolean cascadePersist;

		public
		EntityPropertyAccessor(Method valueGetter, Method valueSetter, Method pojoGetter, Method pojoSetter, ValueAccessor<?, ?> valueAccessor) {
			super(valueGetter, valueSetter, pojoGetter, pojoSetter);
			this.valueAccessor = valueAccessor;
			this.cascadePersist = hasCascadeType(pojoGetter, CascadeType.PERSIST);  
		}

		/**
		 * Prefers an accessor from PojoMethodValueAccessor.create for the two return types, then
		 * falls back to the registry; a null result tells createPropertyAccessor to try the
		 * collection case.
		 */
		public static
		PropertyAccessor create(Method valueGetter, Method valueSetter, Method pojoGetter, Method pojoSetter) {
			Class<?> valueType = valueGetter.getReturnType();
			Class<?> pojoType = pojoGetter.getReturnType();

			ValueAccessor<?, ?> valueAccessor = null;
			valueAccessor = PojoMethodValueAccessor.create(pojoType, valueType);
			if (valueAccessor == null) {
				valueAccessor = findAccessor(pojoType, valueType);
			}

			if (valueAccessor != null) {
				return new EntityPropertyAccessor(valueGetter, valueSetter, pojoGetter, pojoSetter, valueAccessor);
			}

			return null;
		}
		
		public
		void pojoToValue(Session session, Object pojo, Object value) {
			try {
				Object v = pojoGetter.invoke(pojo);
				// A null nested entity is passed through, so the value property becomes null.
				if (v != null) {
					v = valueAccessor.getValue(session, v);
				}
				valueSetter.invoke(value, v);
			} catch (HibernateException e) {
				throw e;
			} catch (IllegalAccessException e) {
				throw new HibernateException(e);
			} catch (InvocationTargetException e) {
				throw new HibernateException(e);
			}
		}
	
		public
		void valueToPojo(Session session, Object pojo, Object value) {
			if (!this.isReadOnly()) {
				try {
					Object v = valueGetter.invoke(value);
					// A non-null value updates the POJO's existing nested entity in place, or a
					// new one from createPojo when there is none, and that entity is set back; a
					// null value clears the POJO property.
					if (v != null) {
						Object oldPojo = pojoGetter.invoke(pojo);
						if (oldPojo == null) {
							oldPojo = valueAccessor.createPojo();
						}
						valueAccessor.setValue(session, oldPojo, v);
						v = oldPojo;
					}
					pojoSetter.invoke(pojo, v);
				} catch (HibernateException e) {
					throw e;
				} catch (IllegalAccessException e) {
					throw new HibernateException(e);
				} catch (InvocationTargetException e) {
					throw new HibernateException(e);
				}
			}
		}
	}
	
	/**
	 * Converts a POJO collection of entities into a typed value array; changes are read back from
	 * separate added, updated and removed collections on the value, found by naming convention.
	 */
	public static class ValueCollectionPropertyAccessor extends EntityPropertyAccessor {
		protected final Method valueAddedGetter;
		protected final Method valueRemovedGetter;
		protected final Method valueUpdatedGetter;
		protected final Method valueClearMethod;
		protected final Method valueCleanMethod;
		private final boolean readOnly;
		
		/**
		 * Looks up a public no-argument method on the value class by name, retrying with an "s"
		 * appended, e.g. getAddedItem then getAddedItems; any failure yields null instead of an
		 * exception.
		 */
		private Method findMethod(String name) {
			try {
				return valueGetter.getDeclaringClass().getMethod(name);
			} catch (Exception e) {}
			try {
				return valueGetter.getDeclaringClass().getMethod(name + "s");
			} catch (Exception e) {}
			return null;			
		}
		
		public
		ValueCollectionPropertyAccessor(Method valueGetter, Method valueSetter, Method pojoGetter, Method pojoSetter, ValueAccessor<?, ?> valueAccessor) {
			super(valueGetter, valueSetter, pojoGetter, pojoSetter, valueAccessor);
			
			// Strips "get": for getItems the suffix is "Items", so getAddedItems, getRemovedItems,
			// getUpdatedItems and clearItems are sought, and cleanItem since one trailing "s" is
			// dropped.
			String suffix = valueGetter.getName().substring(3);
			
			valueAddedGetter = findMethod("getAdded" + suffix);
			valueRemovedGetter = findMethod("getRemoved" + suffix);
			valueUpdatedGetter = findMethod("getUpdated" + suffix);
			valueClearMethod = findMethod("clear" + suffix);
			valueCleanMethod = findMethod("clean" + (suffix.endsWith("s") ? suffix.substring(0, suffix.length() - 1) : suffix));
			
			// Read-only when the POJO setter or any of the three change getters is missing; the
			// clear and clean methods are optional.
			this.readOnly = super.isReadOnly() || valueAddedGetter == null || valueRemovedGetter == null || valueUpdatedGetter == null;
		}

		@Override
		public boolean isReadOnly() {
			return readOnly;
		}

		@SuppressWarnings({ "unchecked", "unused" })
		public
		void pojoToValue(Session session, Object pojo, Object value) {
			try {
				Object v = pojoGetter.invoke(pojo);
				Object[] array = null;
				// A null or non-collection POJO value leaves the array null. Otherwise each entity
				// is converted in iteration order; three entities give an array of length 3 typed
				// with the item accessor's value class.
				if (v != null && v instanceof Collection) {
					Collection<Object> entities = (Collection<Object>) v;
					Collection<Object> values = new ArrayList<Object>(entities.size());
					for (Object entity : entities) {
						values.add(valueAccessor.getValue(session, entity));
					}
					array = (Object[]) Array.newInstance(valueAccessor.getValueClass(), values.size());
					values.toArray(array);
				}
				// Cast to Object so the array is passed as the single setter argument rather than
				// spread as reflective varargs.
				valueSetter.invoke(value, (Object)array);
				// The clean method, when present, runs after the array has been set.
				if (valueCleanMethod != null) {
					valueCleanMethod.invoke(value);
				}
			} catch (IllegalAccessException e) {
				throw new HibernateException(e);
			} catch (InvocationTargetException e) {
				throw new HibernateException(e);
			}
		}
				
		public
		void valueToPojo(Session session, Object pojo, Collection<Object> added, Collection<Object> updated, Collection<Object> removed) {
			if (isReadOnly()) {
				return;
			}
			
			// Nothing to apply when all three change collections are empty.
			if (added.size() == 0 && removed.size() == 0 && updated.size() == 0) {
				return;
			}
			
			try {
				@SuppressWarnings("unchecked")
				Collection<Object> entities = (Collection<Object>)pojoGetter.invoke(pojo);
				
				
				log.warn("ValueCollectionPropertyAccessor.valueToPojo is not implemented for " + pojo);
			} catch (IllegalAccessException e) {
				throw new HibernateException(e);
			} catch (InvocationTargetException e) {
				throw new HibernateException(e);
			}			
		}
		
		public
		void valueToPojo(Session session, Object pojo, Object value) {
			try {
				// When reached through setValue this accessor is not read-only, so all three
				// change getters exist; the order added, updated, removed matches the overload's
				// parameters.
				valueToPojo(session, pojo, 
					(Collection)valueAddedGetter.invoke(value), 
					(Collection)valueUpdatedGetter.invoke(value), 
					(Collection)valueRemovedGetter.invoke(value));
			} catch (IllegalAccessException e) {
				throw new HibernateException(e);
			} catch (InvocationTargetException e) {
				throw new HibernateException(e);
			}			
		}
	}

	public
	ValueAccessorImpl() {
		// Registration throws HibernateException when another accessor for the same value class
		// maps a different POJO class; otherwise an earlier accessor keeps its registry slot.
		registerValueAccessor(this);
	}

	public
	ValueAccessorImpl(Class<POJO> pojoClass, Class<Value> valueClass) {
		super(pojoClass, valueClass);
		registerValueAccessor(this);
	}

	protected
	void addPropertyAccessor(PropertyAccessor accessor) {
		propertyAccessors.add(accessor);
	}

	/**
	 * List order is the order getValue and setValue apply properties; it follows
	 * valueClass.getMethods(), which the JDK does not order.
	 */
	private final ArrayList<PropertyAccessor> propertyAccessors = new ArrayList<PropertyAccessor>();

	/**
	 * Returns null instead of throwing when no public method matches the name and parameter types.
	 */
	protected static Method findMethod(Class<?> pojoClass, String name, Class<?>... parameterTypes) {
		Method res = null;
		try {
			res = pojoClass.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {		
		}
		return res;
	}

	/**
	 * Boxed types treated as simple alongside all primitives; arrays of them are handled
	 * separately in createPropertyAccessor.
	 */
	private static final Class<?>[] simpleClasses = {
		String.class,
		Integer.class, 
		Long.class, 
		Double.class,
		Boolean.class,
		Short.class,
		Byte.class
	};

	private static boolean isSimpleClass(Class<?> type) {
		if (type.isPrimitive()) {
			return true;
		}
	 
		for (Class<?> cl : simpleClasses) {
			if (cl == type) {
				return true;
			}
		}
	 
		return false;
	}

	/**
	 * Tries cases in order: identical simple, non-collection or array types get a plain copy; next
	 * a method-based or registered entity accessor; last, for POJO Set properties, a collection
	 * accessor chosen by both element types. Returns null when none applies.
	 */
	protected
	PropertyAccessor createPropertyAccessor(Method valueGetter, Method valueSetter, Method pojoGetter, Method pojoSetter) {
		boolean readOnly = pojoSetter == null;
		PropertyAccessor accessor, res = null;
		Class<?> valueType = valueGetter.getReturnType();
		Class<?> pojoType = pojoGetter.getReturnType();		
		
		// Example: String on both sides, or int[] on both sides, copies the reference as is; List
		// on both sides falls through to the entity and collection checks.
		if (valueType == pojoType) {
			boolean isSimpleType = isSimpleClass(valueType);
			
			if (isSimpleType || (!valueType.isArray() && !Collection.class.isAssignableFrom(valueType))) {
				accessor = new SimplePropertyAccessor(valueGetter, valueSetter, pojoGetter, pojoSetter);
				return accessor;
			} else if (valueType.isArray()) {
				accessor = new SimplePropertyAccessor(valueGetter, valueSetter, pojoGetter, pojoSetter);
				return accessor;
			}
		}
		
		res = EntityPropertyAccessor.create(valueGetter, valueSetter, pojoGetter, pojoSetter);
		if (res != null) {
			return res;
		}

			Class<?> returnType = pojoGetter.getReturnType();
			// True when the POJO getter's declared type is Set or a supertype of it such as
			// Collection.
			if (returnType.isAssignableFrom(Set.class)) {
				// Collection of entities (either array or List / DiffCollection)
				Method getter = null;
				try {
					// Re-reads the getter from its declaring class to get its generic return type;
					// a failed lookup means no mapping.
					getter = pojoGetter.getDeclaringClass().getDeclaredMethod(pojoGetter.getName());
				} catch (Exception e) {
					return null;
				}
				// Collection<POJO>
				ParameterizedType type = (ParameterizedType)getter.getGenericReturnType();
				if (type.getActualTypeArguments().length != 1) {
					return null;
				}
				Class<?> pojoItemType = (Class<?>)type.getActualTypeArguments()[0];

				Class<?> valueItemType = null;
				// The value element type comes from an array's component type or from the type
				// argument of DiffCollection or one of its supertypes; any other value type yields
				// null.
				if (valueType.isArray()) {
					valueItemType = valueType.getComponentType();
				} else if (valueType.isAssignableFrom(DiffCollection.class)) {
					Method vgetter = null;
					try {
						vgetter = valueGetter.getDeclaringClass().getDeclaredMethod(valueGetter.getName());
					} catch (Exception e) {
						return null;
					}
					// Collection<Value>
					ParameterizedType vtype = (ParameterizedType)vgetter.getGenericReturnType();
					if (vtype.getActualTypeArguments().length != 1) {
						return null;
					}
					valueItemType = (Class<?>)vtype.getActualTypeArguments()[0];
				}
				if (valueItemType == null) {
					return null;
				}
				
				// Same lookup order as EntityPropertyAccessor.create, applied to the element
				// types.
				ValueAccessor<?, ?> valueAccessor = PojoMethodValueAccessor.create(pojoItemType, valueItemType);
				if (valueAccessor == null) {
					valueAccessor = findAccessor(pojoItemType, valueItemType);
				}
				if (valueAccessor != null) {
					try {
						accessor = new ValueCollectionPropertyAccessor(valueGetter, valueSetter, pojoGetter, pojoSetter, valueAccessor);
						return accessor;
					} catch (Exception e) {
						return null;
					}
				} else {
					log.debug("accessor not found for " + valueItemType.getSimpleName() + " : " + pojoItemType.getSimpleName());
				}
			}

		return null;
	}

	/**
	 * Accepts only a no-argument getter and a one-argument setter whose parameter type is exactly
	 * the getter's return type, so a boxed/primitive or subtype mismatch is rejected.
	 */
	protected static boolean validateGetterAndSetter(Method getter, Method setter) {
		if (setter.getParameterTypes().length != 1 || getter.getParameterTypes().length != 0) {
			return false;
		}

		if (getter.getReturnType() != setter.getParameterTypes()[0]) {
			return false;
		}

		return true;
	}
	
	/**
	 * Element type of an array or of a generic Collection return type; null for other types or
	 * when the getter cannot be looked up again.
	 */
	public static Class<?> getItemType(Method getter) {
		if (getter.getReturnType().isArray()) {
			return getter.getReturnType().getComponentType();
		} else if (Collection.class.isAssignableFrom(getter.getReturnType())) {
			Method vgetter = null;
			try {
				vgetter = getter.getDeclaringClass().getDeclaredMethod(getter.getName());
			} catch (Exception e) {
				return null;
			}
			// Collection<POJO>
			ParameterizedType vtype = (ParameterizedType)vgetter.getGenericReturnType();
			if (vtype.getActualTypeArguments().length != 1) {
				return null;
			}

			return (Class<?>)vtype.getActualTypeArguments()[0];
		}
		return null;
	}

	protected
	void addPropertyAccessors() throws EJBException
	{
		log.debug("Adding properties for " + valueClass);
		
		for (Method m : valueClass.getMethods())
		{
			// getMethods includes inherited getters such as getClass; having no setClass on the
			// value class, it fails the setter lookup and is skipped by the outer catch.
			if ( (!m.getName().startsWith("get")) || m.getParameterTypes().length>0 ) {
				continue;
			}

			String propertyName = m.getName().substring(3);
			
			// Change-tracking getters are not properties themselves; the collection accessor reads
			// them.
			if ( propertyName.startsWith("Added") || propertyName.startsWith("OnceAdded") || propertyName.startsWith("Updated") || propertyName.startsWith("Removed") ) {
				continue;
			}
			
			String getterName = "get" + propertyName;
			String setterName = "set" + propertyName;
			
			Method valueGetter, valueSetter;
			Method pojoGetter, pojoSetter;
			PropertyAccessor accessor;

			try {
				valueGetter = m;
				
				if (valueGetter.getAnnotation(Transient.class) != null) {
					// Transient properties have no source in the POJO
					continue;
				}
				
				// A missing value setter throws NoSuchMethodException, which the outer catch
				// swallows, silently skipping the property.
				valueSetter = valueClass.getMethod(setterName, valueGetter.getReturnType());
				pojoGetter = null;
				pojoSetter = null;
				
				try {
					pojoGetter = pojoClass.getMethod(getterName);
				} catch (NoSuchMethodException e) {
					
				}
				
				// Fallback for value arrays and collections whose element type has a registered
				// accessor: if that accessor's POJO class is named Order, getOrders and
				// setOrders(Set) are used.
				if (pojoGetter == null) {
					if (valueGetter.getReturnType().isArray() || Collection.class.isAssignableFrom(valueGetter.getReturnType())) {
						// array can be assigned to corresponding Set
						Class<?> itemType = getItemType(valueGetter);
						ValueAccessor<?, ?> itemAccessor = accessorMap.get(itemType);
						if (itemAccessor != null) {
							try {
								pojoGetter = pojoClass.getMethod("get" + itemAccessor.getPojoClass().getSimpleName() + "s");
								pojoSetter = pojoClass.getMethod("set" + itemAccessor.getPojoClass().getSimpleName() + "s", Set.class);
							} catch (NoSuchMethodException e) {
								
							}
						}
					}
				}
				
				if (pojoGetter == null) {
					log.warn("Cannot find POJO getter for " + valueClass.getSimpleName() + "." + getterName + ", " + setterName + " : " + pojoClass.getSimpleName());
					continue;
				}
				
				// A missing POJO setter only logs; the accessor is then read-only.
				if (pojoSetter == null) {
					try {
						pojoSetter = pojoClass.getMethod(setterName, pojoGetter.getReturnType());
					} catch (NoSuchMethodException e) {
						log.warn("Cannot find POJO setter for " + valueClass.getSimpleName() + "." + getterName + ", " + setterName + " : " + pojoClass.getSimpleName() + " -- will be readonly");
					}
				}
				
				if (pojoGetter.getAnnotation(SkipValueMapping.class) != null) {
					continue;
				}

				if (!validateGetterAndSetter(valueGetter, valueSetter)) {
					continue;
				}
				
				// The POJO pair is validated only when a setter exists, so read-only properties
				// need just a getter.
				if (pojoSetter != null && !validateGetterAndSetter(pojoGetter, pojoSetter)) {
					continue;
				}

				accessor = null;
				try {
					// Any exception here aborts the whole initialization as EJBException, while a
					// null result only leaves this property unmapped.
					accessor = createPropertyAccessor(valueGetter, valueSetter, pojoGetter, pojoSetter);
				} catch (Exception e) {
					log.error("Exception while creation of accessor for property " + valueGetter.getName() + "() of " + valueClass.getCanonicalName());
					throw new EJBException(e);
				}
				if (accessor != null) {
					this.addPropertyAccessor(accessor);
					log.debug("Accessor assigned " + valueClass.getSimpleName() + "." + getterName + " : " + accessor.getClass().getSimpleName());
				} else {
					log.warn("Cannot create mapping for property " + valueClass.getSimpleName() + "." + getterName + " : " + pojoClass.getSimpleName());
				}
			} catch (NoSuchMethodException e) {
			}
		}
	}

	@Override
	public
	String toString() {
		return "ValueAccessorImpl [pojoClass=" + pojoClass + ", valueClass=" + valueClass + "]";
	};


	/**
	 * Builds a new value with createValue and fills it by applying each accessor in list order.
	 */
	public
	Value getValue(Session session, Object pojo) {
		Value value = createValue();
		for (PropertyAccessor accessor : propertyAccessors) {
			accessor.pojoToValue(session, pojo, value);
		}
		return value;
	}

	/**
	 * Read-only accessors are skipped, so primary keys without setters and incomplete collection
	 * mappings never touch the POJO.
	 */
	public
	void setValue(Session session, Object pojo, Object value) {
		for (PropertyAccessor accessor : propertyAccessors) {
			if (accessor.isReadOnly()) {
				continue;
			}
			accessor.valueToPojo(session, pojo, value);
		}
	}

	/**
	 * Registry keyed by value class. Writers copy the map, add an entry and swap the reference
	 * under mutex; readers use whatever map the field currently refers to without taking the lock.
	 */
	private static Map<Class<?>, ValueAccessor<?, ?>> accessorMap = new java.util.HashMap<Class<?>, ValueAccessor<?, ?>>();
	private static Object mutex = new Object();


	public static
	ValueAccessor<?, ?>
	registerValueAccessor(ValueAccessor<?, ?> accessor) {
		// Returns the existing accessor when it maps the same POJO class, leaving the new one
		// unregistered.
		synchronized (mutex) {
			ValueAccessor<?, ?> existingAccessor = accessorMap.get(accessor.getValueClass());
			if (existingAccessor != null) {
				if (existingAccessor.getPojoClass() != accessor.getPojoClass()) {
					throw new HibernateException("Value accessor already registered for " + accessor.getValueClass() + " : " + accessor.getClass());
				}
				return existingAccessor;
			} else {
				Map<Class<?>, ValueAccessor<?, ?>> map = new java.util.HashMap<Class<?>, ValueAccessor<?,?>>(accessorMap);
				map.put(accessor.getValueClass(), accessor);
				log.info("Registered ValueAccessor( " + accessor.getPojoClass().getSimpleName() + ", " + accessor.getValueClass().getSimpleName() + ")");
				accessorMap = map;
				return accessor;
			}
		}
	}

	public
	void init()
	{
		// Called once per registered accessor by initRegisteredAccessors.
		this.addPropertyAccessors();
	}

	public static
	void initRegisteredAccessors() {
		log.info("Initializing value object mappers...");
		// The first failure is logged and rethrown as EJBException, leaving accessors not yet
		// visited uninitialized; iteration order follows the HashMap.
		for (ValueAccessor<?, ?> item : accessorMap.values()) {
			try {
				item.init();
			} catch (Exception e) {
				log.error("Exception while initializing value accessor " + item, e);
				throw new EJBException(e);
			}
		}
		log.info("" + accessorMap.size() + " value object mappers were initialized successfully");
	}


	/**
	 * Returns null when nothing is registered for the value class or its POJO class differs;
	 * getAccessor is the throwing variant.
	 */
	public static
	ValueAccessor<?, ?>
	findAccessor(Class<?> pojoClass, Class<?> valueClass) {
		ValueAccessor<?, ?> existingAccessor = accessorMap.get(valueClass);
		if (existingAccessor == null) {
			return null;
		}
		if (existingAccessor.getPojoClass() != pojoClass) {
			return null;
		}

		return existingAccessor;
	}
	
	public static
	ValueAccessor<?, ?>
	getAccessor(Class<?> pojoClass, Class<?> valueClass) {
		ValueAccessor<?, ?> existingAccessor = accessorMap.get(valueClass);
		if (existingAccessor == null) {
			throw new HibernateException("ValueAccessor not found for valueClass " + valueClass);
		}
		if (existingAccessor.getPojoClass() != pojoClass) {
			throw new HibernateException("ValueAccessor for valueClass " + valueClass + " has unexpected pojoClass " + existingAccessor.getPojoClass() + " (expected: " + pojoClass + ")");
		}

		return existingAccessor;
	}

	/**
	 * One mapped property, converted in either direction between a POJO and a value object.
	 */
	public interface PropertyAccessor {
		void pojoToValue(Session session, Object pojo, Object value);

		void valueToPojo(Session session, Object pojo, Object value);

		boolean isReadOnly();

		boolean isPrimaryKey();
	}
}
