/*
 * Converts one local entity object into its value-object form.
 */
package com.syratec.inf.interfaces;

public interface ValueObjectExtractor<TLocalObject, TValueObject> {

	TValueObject getValueObject(TLocalObject localObject);
}
