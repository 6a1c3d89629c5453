/*
 * Per-field change tracking contract: doSnapshot records the state before a change, and fixChange
 * reports the differences afterwards.
 */
package com.syratec.logging.fieldlogger;

import com.syratec.logging.ObjectChangesCollector;

public interface FieldLogger<T> {

    public void doSnapshot(T objBeforeChange);

    public void fixChange(T objAfterChange, ObjectChangesCollector objectChangesCollector);

}
