package com.syratec.cc.geo.validation;

import com.google.common.collect.Interner;

/**
 * No methods interface provides an extension point for interning cause instances.
 * It is added to {@link com.syratec.cc.geo.validation.ColumnValidator}s which are responsible for
 * interning causes discovered during validation in order to reduce generated garbage
 * during validation of millions of rows.
 */
public interface CauseInterner extends Interner<Cause> {
}
