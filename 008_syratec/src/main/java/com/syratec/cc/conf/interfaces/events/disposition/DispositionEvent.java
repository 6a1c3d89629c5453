/*
 * Wraps one disposition; Lombok supplies a getter, equality, hashCode and toString over it, with
 * no null check.
 */
package com.syratec.cc.conf.interfaces.events.disposition;

import com.syratec.cc.interfaces.PDDispositionFullValue;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class DispositionEvent {

    private final PDDispositionFullValue disposition;

}
