/*
 * Observes changes to the user object storage and only logs them at debug level, once per value in
 * the event. UPDATE gets its own message, and every other action falls into one shared message. No
 * state is kept beyond the optional logger.
 */
package com.syratec.gast;

import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.inf.interfaces.UserValue;

import java.util.Collection;

import org.slf4j.Logger;

public class UsersCacheAdapter implements ObjectStorageChangeListener<UserValue> {

	public UsersCacheAdapter(Logger logger) {
		super();
		this.logger = logger;
	}

	public UsersCacheAdapter() {
		this(null);
	}

	private void logDebug_(String message) {
		if(null != logger)
			logger.debug(message);
	}

	private void logError_(String message, Exception e) {
		if(null != logger)
			logger.error(message, e);
	}

	private Logger logger = null;


	@Override
	public void onObjectStorageChanged(ObjectStorageChangeEvent<UserValue> event) {
		Collection<UserValue> values = event.getValues();

		for(UserValue value: values) {
			try {
				// The action is the same for the whole event but is read for each value. An
				// exception while logging one value is logged, and the loop goes on with the next
				// value.
				switch (event.getAction()) {
					default:
						logDebug_("onObjectStorageChanged(REMOVE|CLEAR|default " + value + ")");
						break;
					case UPDATE:
						logDebug_("onObjectStorageChanged(UPDATE " + value + ")");
						break;
				}
			} catch (Exception e) {
				logError_("error", e);
			}
		}
	}
}
