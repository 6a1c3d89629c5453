/*
 * Entity view of one translation row, keyed by a Long id.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface TranslationLocal extends EntityLocal<Long> {
}
