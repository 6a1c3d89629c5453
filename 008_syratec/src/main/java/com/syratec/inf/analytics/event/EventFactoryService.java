package com.syratec.inf.analytics.event;

/**
 * Event factory service allows to:
 * 
 * <ul>
 * <li>register EventFactory</li>
 * <li>unregister EventFactory</li>
 * <li>get EventFactory</li>
 * </ul>
 * 
 *
 */
public interface EventFactoryService extends EventFactory {
	
	/**
	 * Register {@link EventFactory} for particular {@link Event} type.
	 * @param factory non null instance of {@link EventFactory}
	 * @param clazz {@link Event} Type. 
	 * @return Previous {@link EventFactory} for eventType or null. 
	 * @throws NullPointerException factory is null or eventType is null
	 */
	public <E extends Event> EventFactory register(EventFactory factory, Class<E> clazz);
	
	/**
	 * Unregister {@link EventFactory} for particular {@link Event} type.
	 * @param eventType {@link Event} Type. 
	 * @return Previous {@link EventFactory} for eventType or null. 
	 * @throws NullPointerException eventType is null
	 */
	public <E extends Event> EventFactory unregister(Class<E> eventType);
		
	/**
	 * Gets registered {@link EventFactory}.
	 * @param eventType {@link Event} Type. 
	 * @return {@link EventFactory} or null. 
	 * @throws NullPointerException eventType is null
	 */
	public <E extends Event> EventFactory get(Class<E> eventType);

}
