/*
 * Meta field that also carries the identifier of the flag it stands for.
 */
package com.syratec.logging;

public interface FlagMetaField<T, TFlagId> extends MetaField<T> {

    TFlagId getFlagId();

}
