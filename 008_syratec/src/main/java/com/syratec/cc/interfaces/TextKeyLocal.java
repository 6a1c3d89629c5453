/*
 * Entity view of one text key, keyed by a Long id.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface TextKeyLocal extends EntityLocal<Long> {
}
