/*
 * Keeps a per-name cache of configuration property values for reads through management operations
 * and for updates pushed as config-changed messages. A property missing from the cache is loaded
 * once through a lookup function, and the result is stored even when it is absent. Each change
 * message overwrites the cached entry. Entries can be dropped one at a time or all at once so that
 * the next read loads them again. The listener is registered after construction and removed before
 * destruction.
 */
package com.syratec.inf.service;

import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.VccConfigChangedMessage;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.VccConfigUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService(name = VccConfigService.SERVICE_NAME, dependsOn = {"EJB", "DCComRmq"})
@MBean(objectName = VccConfigService.OBJECT_NAME, description = "Configuration service ")
public class VccConfigService implements DCComMessageListener {

	public static final String OBJECT_NAME = "five9.inf:service=VccConfig";
	public static final String SERVICE_NAME = "VccConfigService";

	private static final Logger LOG = LoggerFactory.getLogger(VccConfigService.class.getName());

	// An empty Optional records that a property has no value, so later reads return the caller's
	// default without calling the lookup again.
	private final Map<String, Optional<String>> propertiesMap = new ConcurrentHashMap<>();

	private final DCComProvider dccomProvider;

	// Looks up a property value by name on a cache miss; the injected constructor uses
	// VccConfigUtils::getPropertyValue, and the two-argument constructor accepts any function.
	private final Function<String, String> getProperty;

	@Inject
	public VccConfigService(DCComProvider dccomProvider) {
		this(dccomProvider, VccConfigUtils::getPropertyValue);
	}

	public VccConfigService(DCComProvider dccomProvider, Function<String, String> getProperty) {
		this.dccomProvider = dccomProvider;
		this.getProperty = getProperty;
	}

	@PostConstruct
	void initializeService() {
		LOG.info("initializeService");
		dccomProvider.addListener(this);
	}

	@PreDestroy
	void destoryService() {
		LOG.info("Destroy Service");
		dccomProvider.removeListener(this);
	}

	@Override
	public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
		// is this message relevant for our case?
		if (message instanceof VccConfigChangedMessage) {
			VccConfigChangedMessage msg = (VccConfigChangedMessage) message;
			LOG.debug("on VccConfigChangedMessage msg = " + msg);
			VccConfigChangedMessage.VccConfigProperty oldValue = msg.getOldValue();
			VccConfigChangedMessage.VccConfigProperty newValue = msg.getNewValue();
			// The name comes from the old value when there is one, otherwise from the new value; a
			// message with neither is ignored.
			String propertyName = oldValue == null ? (newValue == null ? null : newValue.getName()) : oldValue.getName();
			// A message with no new value stores an empty Optional, so reads then return the
			// default rather than loading the property again.
			Optional<String> newOptValue = Optional.ofNullable(newValue == null ? null : newValue.getValue());
			if (propertyName != null) {
				Optional<String> oldOptValue = propertiesMap.put(propertyName, newOptValue);
				LOG.debug("on VccConfigChangedMessage msg=" + msg + ", newOptValue=" + newOptValue + ", oldOptValue="
						+ oldOptValue);
			}
		}
	}

	@MBeanOperation(description = "getProperty", impactType = MBeanOperation.ImpactType.INFO)
	public boolean getProperty(
			@MBeanParameter(name = "propertyName", description = "property name") String propertyName,
			@MBeanParameter(name = "defaultProperty", description = "default property") boolean defaultProperty) {
		// compute calls the lookup only when the name has no entry, and it caches the result.
		Optional<String> property = propertiesMap.compute(propertyName,
				(k, v) -> v == null ? Optional.ofNullable(getProperty.apply(k)) : v);
		// Boolean.valueOf returns true only for "true" in any letter case, so a stored "yes" gives
		// false rather than the default.
		return property.isPresent() ? Boolean.valueOf(property.get()) : defaultProperty;
	}

	@MBeanOperation(description = "getProperty", impactType = MBeanOperation.ImpactType.INFO)
	public long getProperty(@MBeanParameter(name = "propertyName", description = "property name") String propertyName,
			@MBeanParameter(name = "defaultProperty", description = "default property") long defaultProperty) {
		Optional<String> property = propertiesMap.compute(propertyName,
				(k, v) -> v == null ? Optional.ofNullable(getProperty.apply(k)) : v);
		if (property.isPresent()) {
			try {
				// A stored "abc" logs a warning and returns the default; the bad value stays
				// cached, so each later read warns again.
				return Long.valueOf(property.get());
			}
			catch (NumberFormatException e) {
				LOG.warn("Can not parse property " + propertyName + " invalid value " + property.get(), e);
			}
		}
		return defaultProperty;
	}

	@MBeanOperation(description = "clearProperty", impactType = MBeanOperation.ImpactType.ACTION)
	public void clearProperty(
			@MBeanParameter(name = "propertyName", description = "property name") String propertyName) {
		// After removal, the next read loads the property again through the lookup function.
		Optional<String> oldValue = propertiesMap.remove(propertyName);
		LOG.debug("clearProperty propertyName=" + propertyName + ", oldValue=" + oldValue);
	}

	@MBeanOperation(description = "clearAll", impactType = MBeanOperation.ImpactType.ACTION)
	public void clearAll() {
		LOG.debug("clearAll");
		// Every property is loaded again on its next read.
		propertiesMap.clear();
	}
}
